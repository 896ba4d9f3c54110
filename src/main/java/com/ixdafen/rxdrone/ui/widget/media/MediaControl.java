package com.ixdafen.rxdrone.ui.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * A controller view that drives a MediaController.MediaPlayerControl. show and hide toggle it,
 * isShowing reports it, and setHideDelay sets its visible time in milliseconds.
 */
public interface MediaControl {
    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Set the MediaController's enabled state.
     *
     * @param enabled State
     */
    void setEnabled(boolean enabled);

    /**
     * Set the delay time for the controller to be visible.
     *
     * @param timeout The timeout in milliseconds.
     */
    void setHideDelay(int timeout);

    /**
     * Set MediaPlayer
     *
     * @param player Media Player
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Hide the controller.
     */
    void hide();

    /**
     * @return boolean if the controller is currently showing.
     */
    boolean isShowing();

}
