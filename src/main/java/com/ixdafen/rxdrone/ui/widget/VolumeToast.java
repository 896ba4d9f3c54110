/*
 * Changes the music stream volume by a step and shows the result on a vertical seek bar inside a
 * freshly built centred toast. The stream's maximum is read once at construction.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;

public class VolumeToast {
    private Context context;
    private Toast toast;
    private VerticalSeekBar seekBar;

    private AudioManager audioManager;
    private int maxVolume;

    public VolumeToast(@NonNull Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void adjustVolume(int diff) {
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        toast = new Toast(context);
        View parent = LayoutInflater.from(context).inflate(R.layout.view_volume, null);
        seekBar = (VerticalSeekBar) parent.findViewById(R.id.view_volume_seek_progress);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currVolume);
        toast.setView(parent);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        // A raise is clamped to the maximum, but a result below zero leaves the volume unchanged
        // rather than clamping it to zero. With a maximum of 15, current 14 and diff +3 gives 15,
        // while current 1 and diff -2 stays at 1. Flag 0 asks the system to show no volume UI of
        // its own.
        int newVolume = currVolume + diff;
        newVolume = Math.min(newVolume, maxVolume);
        if (newVolume >= 0) {
            seekBar.setProgress(newVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        } else {
            seekBar.setProgress(currVolume);
        }
        toast.show();
    }

    public int getMaxVolume() {
        return maxVolume;
    }

}
