/*
 * Keeps the view given to bindVideoView; show points that view's HUD at the table and makes the
 * table visible, and hide detaches the HUD and removes the table from the layout.
 */
package com.ixdafen.core.event.debug;

import android.view.View;
import android.widget.TableLayout;

import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;

/**
 * Shows the video view's HUD (its frame figures) in the given table.
 */
public class VideoDebugOverlay implements DebugOverlay {
    private IjkVideoView videoView;

    @Override
    public void bindVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void show(TableLayout table) {
        // Before any bindVideoView call, show and hide only change the table's visibility.
        if (videoView != null) {
            videoView.setHudView(table);
        }
        table.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide(TableLayout table) {
        if (videoView != null) {
            videoView.setHudView(null);
        }
        table.setVisibility(View.GONE);
    }
}
