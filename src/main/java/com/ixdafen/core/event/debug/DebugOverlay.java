package com.ixdafen.core.event.debug;

import android.widget.TableLayout;

import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;

/**
 * Debug information drawn over a video view (the "debug_settings" option).
 */
public interface DebugOverlay {
    /** The view whose figures are shown. */
    void bindVideoView(IjkVideoView videoView);

    /** Shows the figures in this table. */
    void show(TableLayout table);

    void hide(TableLayout table);
}
