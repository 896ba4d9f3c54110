/*
 * Shows MediaFile entries as grid cells. A directory shows its name label and hides the icon,
 * while a file shows an icon taken from its type value. Every cell also shows the size text and
 * mirrors the item's selected flag. Items are added one at a time and selection is cleared in
 * bulk, and neither refreshes the view, so callers notify afterwards. Clicks report the holder's
 * current layout position to the listener.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private String tag = GridAdapter.class.getSimpleName();
    private OnViewActionListener itemClickListener;
    private List<MediaFile> items;

    public GridAdapter() {
        this.items = new ArrayList<>();
    }

    public List<MediaFile> getItems() {
        return items;
    }

    public MediaFile getItem(int position) {
        // Returns null for an empty list or for any position at or past the end, such as position
        // 5 with five items.
        if(items == null || items.size() <= 0 ||  position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnViewActionListener clickListener) {
       this.itemClickListener = clickListener;
    }

    public void addItem(MediaFile media) {
        items.add(media);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_grid, parent, false);
        return new GridViewHolder(view);
    }

    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Only the flags change here; rows already on screen keep their selected look until
            // they are rebound.
            items.get(i).setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position at click time, not the one captured at bind.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(view, position);
                }
            });
        }

        if (items == null) {
            return;
        }

        MediaFile item = items.get(position);

        if (item == null) {
            return;
        }

        if (item.isDirectory()) {
            holder.labelView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.iconView.setImageResource(R.mipmap.bg_thumbnail_default);
        } else {
            holder.labelView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            // The value from getType() is passed here as a drawable resource id.
            holder.iconView.setImageResource(item.getType());
        }

        // The selected state is set on every bind, so a recycled cell never keeps another item's
        // selection.
        holder.iconView.setSelected(item.isSelected());
        holder.titleView.setText(item.getSize());
        holder.labelView.setText(item.getName());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView labelView;

        GridViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.text_title);
            this.labelView = (TextView) itemView.findViewById(R.id.tv_icon);
        }
    }
}
