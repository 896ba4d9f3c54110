/*
 * Lists media grouped by date: each row shows one DateBean's date text above a three-column grid,
 * and a nested AlbumAdapter fills that grid with the date's files. The outer list of DateBean rows
 * is kept here. addDate keeps it newest-first, while addDates appends in the order given. The
 * click listener and select mode are passed down to each nested adapter during binding, and
 * setSelectable rebinds every row so the grids pick up the new mode. Adding or clearing does not
 * notify the view, so callers refresh it afterwards.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DateBean;
import com.ixdafen.rxdrone.bean.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DateSectionAdapter extends AbstractAdapter<DateSectionAdapter.HeaderHolder, DateSectionAdapter.DateViewHolder, DateSectionAdapter.FooterHolder> {

    /**
     * Rows in display order. getDates returns this same list, so changes made through it appear on
     * the next rebind.
     */
    private final List<DateBean> dates;
    private ItemActionListener<FileInfo> itemClickListener;
    private boolean selectable;

    public DateSectionAdapter(Context context) {
        this.context = context;
        this.dates = new ArrayList<>();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so any recycled row holder can be rebound to
        // any date.
        return 2;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    protected HeaderHolder createHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindHeaderViewHolder(HeaderHolder holder, int position) {

    }

    @Override
    protected DateViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_date_album, parent, false);
        return new DateViewHolder(v);
    }

    public void setOnItemClickListener(ItemActionListener<FileInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void bindItemViewHolder(DateViewHolder holder, int position) {
        holder.dateText.setText(this.dates.get(position).date);
        AlbumAdapter adapter;
        // A recycled holder keeps its nested adapter. That adapter is created, attached and given
        // the click listener only the first time, so a listener set later reaches only holders
        // created after that.
        if (holder.albumList.getAdapter() == null) {
            adapter = new AlbumAdapter(this.context);
            holder.albumList.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);
        } else {
            adapter = (AlbumAdapter) holder.albumList.getAdapter();
        }
        // Clearing first stops a reused grid from keeping the previous date's files before this
        // date's files are added.
        adapter.clearItems();
        adapter.addItems(this.dates.get(position).files);
        adapter.setSelectMode(this.selectable);
    }

    @Override
    protected FooterHolder createFooterViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindFooterViewHolder(FooterHolder holder, int position) {

    }

    public List<DateBean> getDates() {
        return this.dates;
    }


    public void clearDates() {
        // Each date's own file list is emptied as well as the outer list, so anything else holding
        // those lists also sees them empty.
        for (DateBean dateAlbum : dates) {
            dateAlbum.files.clear();
        }
        dates.clear();
    }

    public void addDates(List<DateBean> dates) {
        // Appends without sorting, so the order is whatever the caller supplies.
        this.dates.addAll(dates);
    }

    // 将新增的子列表存入总列表, 按照日期倒序排列
    public void addDate(DateBean dateAlbum) {
        dates.add(dateAlbum);
        // The whole list is re-sorted on every add. Comparing o2 to o1 reverses the natural order:
        // for dates "b" and "a", compare("a", "b") is positive, so "b" comes first.
        Collections.sort(dates, new Comparator<DateBean>() {
            @Override
            public int compare(DateBean o1, DateBean o2) {
                return o2.date.compareTo(o1.date);
            }
        });
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        this.notifyDataSetChanged();
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        RecyclerView albumList;
        TextView dateText;

        DateViewHolder(View v) {
            super(v);
            this.albumList = (RecyclerView) v.findViewById(R.id.item_album_image);
            this.dateText = (TextView) v.findViewById(R.id.item_date_text);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(v.getContext(), 3);
            albumList.setLayoutManager(gridLayoutManager);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        protected HeaderHolder() {
            super(null);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        protected FooterHolder() {
            super(null);
        }
    }
}
