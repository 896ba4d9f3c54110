/*
 * Lists songs with a cover, title, duration, a play button and a select button. Taps are reported
 * to a PlayerCallback as play, stop or select, with the row position. The adapter itself is the
 * click listener for both buttons in every row, and each button carries its row position in the
 * tag_item tag set at bind. Only one song plays at a time: playingPosition holds its row or -1,
 * and selectedView holds the last tapped play button, whose spin updateSelection starts or stops.
 * The play button's measured size is passed to setPivot before the spin changes.
 */
package com.ixdafen.rxdrone.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.widget.MusicButton;
import com.ixdafen.rxdrone.util.CollectionUtils;
import com.ixdafen.rxdrone.util.media.TimeFormatter;

import java.util.List;

public class LocationMusicAdapter extends RecyclerView.Adapter<LocationMusicAdapter.ViewHolder> implements View.OnClickListener {
    List<Song> songs;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is playing, and updateSelection(false) resets it to this value.
     */
    int playingPosition = -1;
    private int itemWidth;
    private int itemHeight;
    View selectedView;
    PlayerCallback callback;
    /**
     * Fallback covers for songs without a cover path. Each Drawable is a single instance shared by
     * all rows that show it.
     */
    Drawable cover1;
    Drawable cover2;
    Drawable cover3;
    Drawable cover4;

    public LocationMusicAdapter(Context context, List<Song> songs, PlayerCallback clickListener){
        this.songs = songs;
        cover1 = ContextCompat.getDrawable(context, R.mipmap.music_10);
        // Bounds are set once, here, to the drawable's minimum size, because every row reuses the
        // same instance.
        cover1.setBounds(0, 0, cover1.getMinimumWidth(), cover1.getMinimumHeight());
        cover2 = ContextCompat.getDrawable(context, R.mipmap.music_11);
        cover2.setBounds(0, 0, cover2.getMinimumWidth(), cover2.getMinimumHeight());
        cover3 = ContextCompat.getDrawable(context, R.mipmap.music_12);
        cover3.setBounds(0, 0, cover3.getMinimumWidth(), cover3.getMinimumHeight());
        cover4 = ContextCompat.getDrawable(context, R.mipmap.music_13);
        cover4.setBounds(0, 0, cover4.getMinimumWidth(), cover4.getMinimumHeight());
        addItemClickListener(clickListener);
    }

    public void addItemClickListener(PlayerCallback listener){
        this.callback = listener;
    }

    @Override
    public int getItemCount() {
        return  CollectionUtils.isEmpty(songs) ? 0 : songs.size();
    }

    @Override
    public void onClick(View v) {
       switch(v.getId()){
           case  R.id.bt_ok :
           {
               // The tag set in onBindViewHolder supplies the row, so one listener serves every
               // row.
               callback.select((int)v.getTag(R.id.tag_item));
               break;
           }
           case  R.id.iv_play :
           {
               // Tapping a different song first stops the current one while selectedView still
               // points at its button, so that button stops spinning and playingPosition drops to
               // -1. For example, with song 2 playing, a tap on song 5 calls stop(2), then the
               // else branch below plays 5.
               if(playingPosition >= 0 &&playingPosition != (int)v.getTag(R.id.tag_item)){
                   callback.stop(playingPosition);
                   updateSelection(false);
               }
               selectedView = v;
               ((MusicButton) selectedView).setPivot(itemWidth, itemHeight);
               // A second tap on the playing song stops it instead, and updateSelection then
               // resets playingPosition.
               if(playingPosition == (int) v.getTag(R.id.tag_item))
               {
                   callback.stop(playingPosition);
                   updateSelection(false);
               } else {
                   playingPosition = (int) v.getTag(R.id.tag_item);
                   callback.play(playingPosition);
                   updateSelection(true);
               }
               break;
           }
       }
    }

    public void setSongs(List<Song> songs){
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_music_ls, parent, false));
        holder.okButton.setOnClickListener(this);
        holder.playButton.setOnClickListener(this);

        holder.playButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself makes the measurement run only on this holder's first draw.
                // Returning true lets that draw go ahead. Every holder writes the same two fields,
                // so the last one measured wins.
                holder.playButton.getViewTreeObserver().removeOnPreDrawListener(this);
                // measure the play button once it is laid out
                itemWidth = holder.playButton.getMeasuredWidth();
                itemHeight = holder.playButton.getMeasuredHeight();
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(LocationMusicAdapter.ViewHolder holder, int position) {
        Song sg = songs.get(position);
        // Only the first row shows the spacer.
        if(position == 0){
            holder.spacer.setVisibility(View.VISIBLE);
        }else{
            holder.spacer.setVisibility(View.GONE);
        }
        if(sg.coverPath == null){
            // Rows cycle through the four fallback covers in reverse order: position 6 gives 6 % 4
            // = 2, which shows cover2.
            switch (position%4){
                case 0: {
                    holder.coverView.setImageDrawable(cover4);
                    break;
                }
                case 1: {
                    holder.coverView.setImageDrawable(cover3);
                    break;
                }
                case 2: {
                    holder.coverView.setImageDrawable(cover2);
                    break;
                }
                case 3: {
                    holder.coverView.setImageDrawable(cover1);
                    break;
                }
            }
        }else {
            Bitmap bitmap = BitmapFactory.decodeFile(sg.coverPath);
            Drawable coverBg = new BitmapDrawable(bitmap);
            holder.coverView.setImageDrawable(coverBg);
        }

        // Set on every bind so a recycled button never keeps another row's playing state.
        if (position == playingPosition) {
            holder.playButton.setSelected(true);
        } else {
            holder.playButton.setSelected(false);
        }

        holder.nameView.setText(sg.title);
        holder.lengthView.setText(TimeFormatter.formatDuration(sg.duration));
        // onClick reads these tags to find the row.
        holder.playButton.setTag(R.id.tag_item, position);
        holder.okButton.setTag(R.id.tag_item, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        MusicButton playButton;
        TextView nameView;
        TextView lengthView;
        Button okButton;
        Space spacer;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_music);
            playButton = (MusicButton) itemView.findViewById(R.id.iv_play);
            nameView = (TextView) itemView.findViewById(R.id.tv_music_name);
            lengthView = (TextView) itemView.findViewById(R.id.tv_music_length);
            okButton = (Button) itemView.findViewById(R.id.bt_ok);
            okButton.setText(R.string.a_select);
            spacer = (Space) itemView.findViewById(R.id.space);
        }
    }

    /**
     * Acts only on selectedView, which stays null until the first play tap.
     */
    public void updateSelection(boolean isSelected) {
        if (selectedView != null) {
            if (isSelected) {
                ((MusicButton) selectedView).toggleSpin();
                selectedView.setSelected(true);
            }  else {
                // make sure the pivot is set properly
                ((MusicButton) selectedView).setPivot(itemWidth, itemHeight);
                ((MusicButton) selectedView).stopSpin();
                selectedView.setSelected(false);
                // Clearing the position here means the next tap on any row starts playback instead
                // of stopping it.
                playingPosition = -1;
            }
        }
    }

    public interface PlayerCallback{
        void play(int index);
        void stop(int index);
        void select(int index);
    }
}
