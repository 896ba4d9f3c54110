/*
 * Shows media thumbnails from FileInfo entries, and the list always ends with one entry that has
 * no path and draws a gallery icon. Both the constructor and setItems keep that trailing entry, so
 * getItemCount is the number of real files plus one. onBindViewHolder gives each entry one of
 * three looks: the placeholder icon, a video thumbnail with a duration overlay, or an image
 * thumbnail. Glide loads both media cases from the entry's cache path. Clicks go to the listener
 * with the holder's current position, and the placeholder always has the last position.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.media.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class DeviceMediaThumbAdapter extends RecyclerView.Adapter<DeviceMediaThumbAdapter.ThumbViewHolder> {

    /**
     * Shared by every holder and computed only once, by the first holder created, because both
     * start negative.
     */
    private static int thumbWidth = -1;
    private static int thumbHeight = -1;
    private final List<FileInfo> items;
    private OnViewActionListener itemClickListener;
    public DeviceMediaThumbAdapter() {
        items = new ArrayList<>();
        this.items.add(createPlaceholderItem());
    }

    // trailing entry without a path, shown as the gallery icon
    private FileInfo createPlaceholderItem(){
        FileInfo info = new FileInfo();
        info.setPath(null);
        return info;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnItemClickListener(OnViewActionListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @NonNull
    @Override
    public DeviceMediaThumbAdapter.ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ThumbViewHolder(v);
    }

    public void setItems(List<FileInfo> list) {
        items.clear();
        items.addAll(list);
        // Re-appends the placeholder after the new files: for example, three files give four
        // entries, with the placeholder at position 3. No notify call is made here.
        items.add(items.size(), createPlaceholderItem());
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, final int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the bound one, so a row that
                    // has moved since binding reports where it is now.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(view, position);
                }
            });
        }

        if(items == null || items.size() == 0){
            return;
        }

        FileInfo mediaFile = items.get(position);

        if (mediaFile == null) {
            return;
        }

        if (mediaFile.getPath() == null) {
            holder.videoLayout.setVisibility(View.GONE);
            // Cancelling any earlier Glide load on this recycled view stops that load from later
            // replacing the gallery icon.
            Glide.with(MainApplication.getInstance().getApplicationContext()).clear(holder.thumbView);
            holder.thumbView.setImageResource(R.mipmap.ic_gallery_gary);
            return;
        }

       if(mediaFile.isVideo()){
            holder.videoLayout.setVisibility(View.VISIBLE);
            // The duration overlay is shown only for videos; the other two branches hide it.
            holder.durationView.setText(TimeFormatter.formatDuration(mediaFile.getDuration()));
            String cachePath = mediaFile.getCachePath();
            // thumbnail(0.1f) first shows a copy at a tenth of the target size while the full
            // image loads. RGB_565 decodes at two bytes per pixel instead of four.
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565))
                    .asDrawable()
                    .thumbnail(0.1f)
                    .load(cachePath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                            .format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.thumbView);
        }else {
            holder.videoLayout.setVisibility(View.GONE);
            // This icon is set before the load starts; Glide's placeholder then takes over while
            // the cache path loads.
            holder.thumbView.setImageResource(R.mipmap.ic_gallery_gary);

            String cachePath = mediaFile.getCachePath();
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.bg_thumbnail_default)
                                    .error(R.mipmap.ic_default_picture)
                                    .format(DecodeFormat.PREFER_RGB_565))
                    .asDrawable()
                    .thumbnail(0.1f)
                    .load(cachePath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                            .format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.thumbView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an entry's id changes whenever entries before it are added or
        // removed.
        return position;
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;
        private final RelativeLayout videoLayout;
        private final TextView durationView;

        ThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.item_image_iv);

            if (thumbWidth < 0 && thumbHeight < 0) {
                // Four columns with five 2dp gaps. On a 1080px-wide screen where 2dp is 6px, the
                // width is (1080 - 30) / 4 = 262 by integer division, and the 16:9 height is 262 *
                // 9 / 16 = 147.
                thumbWidth = (LanguageUtil.getScreenWidth(MainApplication.getInstance()) - LanguageUtil.dp2px(MainApplication.getInstance(), 2) * 5) / 4;
                thumbHeight = thumbWidth * 9 / 16;
            }

            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            thumbView.setScaleType(ImageView.ScaleType.FIT_XY);

            this.durationView = (TextView) itemView.findViewById(R.id.item_image_duration);
            this.videoLayout = (RelativeLayout) itemView.findViewById(R.id.item_image_video_layout);
        }
    }
}
