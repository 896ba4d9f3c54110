/*
 * Changes the current activity window's screen brightness by a step in percent and shows the new
 * level as a vertical seek bar inside a centred short toast. The level starts from the window's
 * own brightness or, when the window follows the system, from the system setting. The result is
 * clamped to 0..100 and written back to the window only, leaving the system setting unchanged.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.app.Activity;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;

public class VolumeController {

    private Activity activity;
    private Toast toast;
    private VerticalSeekBar seekBar;

    public VolumeController(@NonNull Activity activity) {
        this.activity = activity;

    }

    /**
     * @param percent 在原来基础上增加或减去 percent %。
     */
    public void adjustBrightness(int percent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // This is -1 while the window follows the system setting, so the system value is read
        // instead.
        float screenBrightness = attributes.screenBrightness;
        if (screenBrightness < 0) {
            screenBrightness = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, getMaxBrightness()) / (float) getMaxBrightness();
        }
        // Converts the 0..1 fraction to percent; e.g. a system value of 128 of 255 gives about
        // 0.502 and so 50.
        int currentSystemBrightness = (int) (screenBrightness * 100);
        // A new toast and view are built on each call and replace the ones held in the fields.
        toast = new Toast(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_brightness, null);
        seekBar = (VerticalSeekBar) view.findViewById(R.id.view_brightness_seek_progress);
        seekBar.setMax(100);
        seekBar.setProgress(currentSystemBrightness);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Clamped to 0..100: from 50, +70 gives 100 and -70 gives 0.
        int brightness = Math.min(currentSystemBrightness + percent, 100);
        if (brightness >= 0) {
            seekBar.setProgress(brightness);
        } else {
            seekBar.setProgress(0);
            brightness = 0;
        }
        attributes.screenBrightness = brightness / 100f;
        window.setAttributes(attributes);
        toast.show();

    }

    /**
     * Top of the system brightness range, and also the default when the setting cannot be read,
     * which maps to full brightness.
     */
    public static int getMaxBrightness() {
        return 255;
    }
}
