/*
 * Shows FileInfo media in RecyclerView rows inflated from R.layout.album_item. Each row marks
 * SD-card files, shows a duration and a music-add button for videos, and shows a selection badge
 * in select mode. The cover image loads through Glide from a location chosen by the file's source:
 * a local file or content Uri, the connected device over HTTP, or a local thumbnail path. addItems
 * appends entries and clearItems empties the list. Clicks, long presses and the music button all
 * report to one ItemActionListener. setSelectMode only stores a flag that is read at bind time, so
 * rows change only when they are next bound.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.media.TimeFormatter;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.LanguageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private final String tag = AlbumAdapter.class.getSimpleName();
    private final Context context;
    /**
     * The list the rows read from. addItems appends the caller's entries to it.
     */
    private final List<FileInfo> items = new ArrayList<>();
    /**
     * When this is null, onBindViewHolder attaches no click or long-press handlers.
     */
    private ItemActionListener<FileInfo> listener;
    private boolean selectMode;

    /**
     * Starts true and nothing in this class changes it, so every bound video row shows the
     * music-add button.
     */
    private boolean showMusicAdd = true;

    AlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemActionListener<FileInfo> l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        // Handlers are attached during binding, so rows bound before setOnItemClickListener is
        // called get none until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the click happens, not taken from the bind-time
                    // argument, so a holder that has been moved or recycled reports the row it
                    // shows now.
                    int p = holder.getLayoutPosition();
                    if (selectMode) {
                        // 设置选中状态
                        items.get(p).setSelected(!items.get(p).isSelected());
                        notifyItemChanged(p);
                    }
                    // Called in both modes after the optional toggle, with the entry as it is
                    // after toggling.
                    listener.onItemLongClicked(v, items.get(p), p);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getLayoutPosition();
                    // A long press reports through onItemClicked and returns true, which consumes
                    // the event so no plain click follows it.
                    listener.onItemClicked(v, items.get(p), p);
                    return true;
                }
            });
        }

        // A null entry returns before any view is updated.
        final FileInfo file = items.get(position);
        if (file == null) {
            return;
        }

        // A file with no path gets the gray gallery image, and the thumbnail loading below is
        // skipped.
        if (file.getPath() == null) {
            holder.coverImage.setImageResource(R.mipmap.ic_gallery_gary);
            return;
        }

        if (file.isSdCard()) {
            holder.fromSd.setVisibility(View.VISIBLE);
        } else {
            holder.fromSd.setVisibility(View.GONE);
        }

        if (file.isVideo()) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoState.setVisibility(View.VISIBLE);
            if (showMusicAdd) {
                holder.musicAdd.setVisibility(View.VISIBLE);
                holder.musicAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            int p = holder.getLayoutPosition();
                            listener.onItemClicked(view, items.get(p), p);
                        }
                    }
                });
            }

            // The duration text is whatever TimeFormatter.formatSeconds makes of
            // file.getDuration().
            holder.duration.setText(TimeFormatter.formatSeconds(file.getDuration()));
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.videoState.setVisibility(View.GONE);
            holder.musicAdd.setVisibility(View.GONE);
        }

        String url = null;
        boolean needTransform = false;  // 缩略图文件缺失时只显示占位图
        Uri thumbUri = null;
        // Source 1 is a local file. Its own content Uri is used if it has one; otherwise a file
        // Uri is built from the path. Either way thumbUri is set, so the Uri branch of the loading
        // code is taken.
        if(file.getSource() == 1) {
            url = "file://" + file.getPath();
            if(file.getUri() != null){
                thumbUri = file.getUri();
            } else {
                thumbUri = Uri.fromFile(new File(file.getPath()));
            }
        } else if(file.getSource() == 0) {
            // Source 0 loads over HTTP from the connected device's address on port 8080; a video
            // shows its cover, kept at its thumbnail path.
            url = file.isVideo() ? "file://" + LanguageUtil.getThumbPath(file.getName())
                    : LanguageUtil.buildHttpUrl(DeviceClientHolder.getClient().getAddress(), 8080, file.getPath());
        } else if(file.getSource() == 2){

            String thumbPath = LanguageUtil.getLocalThumbPath(file.getName());
            File f = new File(thumbPath);

            url = "file://" + thumbPath;
            // Example: "IMG_5.jpg" with no thumbnail file still loads its path, and Glide shows
            // the error image if the load fails. "DSC_01.jpg" with no thumbnail file sets
            // needTransform, so only the placeholder is shown.
            if (f.exists() || (file.getName().contains("IMG") || file.getName().contains("VID"))) {
                needTransform = false;
            } else {
                needTransform = true;
            }
        } else {
            // An unsupported source leaves both url and thumbUri null, so the last branch passes
            // Glide a null model and it shows the error drawable set below.
            Logger.debug(tag, "Not support the source:" + file.getSource());
        }

        // Loading a null Bitmap puts the placeholder or error drawable on the view. Because into()
        // replaces any earlier request on that view, a recycled holder does not receive a stale
        // cover.
        if(needTransform) {
            // The application context keeps these requests independent of the activity's
            // lifecycle. PREFER_RGB_565 uses 2 bytes per pixel instead of 4, and thumbnail(0.1f)
            // shows a 10% scaled version first.
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.bg_thumbnail_default)
                            .error(R.mipmap.ic_default_picture)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    ).asDrawable()
                    .thumbnail(0.1f)
                    .load((Bitmap)null)
                    .error(new RequestOptions().centerCrop().placeholder(R.mipmap.bg_thumbnail_default).error(R.mipmap.ic_default_picture).format(DecodeFormat.PREFER_RGB_565))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.coverImage);
        } else if (thumbUri != null) {
            Logger.info(tag, "thumbUri= " + thumbUri);
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.bg_thumbnail_default)
                            .error(R.mipmap.ic_default_picture)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    ).asDrawable()
                    .thumbnail(0.1f)
                    .load(thumbUri)
                    .error(new RequestOptions().centerCrop().placeholder(R.mipmap.bg_thumbnail_default).error(R.mipmap.ic_default_picture).format(DecodeFormat.PREFER_RGB_565))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.coverImage);

        } else {
            Logger.info(tag, "url= " + url);
            Glide.with(MainApplication.getInstance().getApplicationContext())
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.bg_thumbnail_default)
                            .error(R.mipmap.ic_default_picture)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    ).asDrawable()
                    .thumbnail(0.1f)
                    .load(url)
                    .error(new RequestOptions().centerCrop().placeholder(R.mipmap.bg_thumbnail_default).error(R.mipmap.ic_default_picture).format(DecodeFormat.PREFER_RGB_565))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_RGB_565))
                    .into(holder.coverImage);
        }
        // The badge is redrawn from the entry's flag on every bind, so after a toggle and
        // notifyItemChanged the row shows the new state.
        if (selectMode) {
            holder.selectState.setVisibility(View.VISIBLE);
            if (file.isSelected()) {
                holder.selectState.setImageResource(R.mipmap.ic_selected);
            } else {
                holder.selectState.setImageResource(R.mipmap.ic_uncheck_round);
            }
        } else {
            holder.selectState.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        return new AlbumViewHolder(v);
    }


    public void clearItems() {
        items.clear();
        // Notifies the RecyclerView here so that it does not keep reading positions from the
        // now-empty list.
        notifyDataSetChanged();
    }

    void addItems(List<FileInfo> fileItems) {
        if (fileItems != null) {
            // Does not notify the RecyclerView, so the caller must call a notify method afterwards
            // for the new rows to appear.
            items.addAll(fileItems);
        }
    }

    void setSelectMode(boolean m) {
        selectMode = m;
    }

    /**
     * Looks up the row's child views once when the holder is created, so onBindViewHolder does no
     * findViewById calls.
     */
    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private final ImageView coverImage;
        private final RelativeLayout videoLayout;
        private final ImageView videoState;
        private final ImageView musicAdd;
        private final TextView duration;
        private final ImageView selectState;
        private final ImageView fromSd;

        AlbumViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            selectState = itemView.findViewById(R.id.item_media_select_state);
            videoLayout = itemView.findViewById(R.id.item_media_video_layout);
            duration = itemView.findViewById(R.id.item_media_duration);
            videoState = itemView.findViewById(R.id.item_media_video_state);
            musicAdd = itemView.findViewById(R.id.item_media_music_add);
            fromSd = itemView.findViewById(R.id.item_media_from_sd);
        }
    }
}
