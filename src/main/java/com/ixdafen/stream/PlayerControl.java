/*
 * Contract for a live-stream player: it is given a video view and a client, started and stopped,
 * and torn down, with helpers for view visibility.
 */
package com.ixdafen.stream;

import android.view.View;

import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.jieli.lib.dv.control.base.IClient;

public interface PlayerControl {

    void setVideoView(IjkVideoView videoView);
    void setClient(IClient client);
    boolean isPlaying();
    void showView(View view);
    void hideView(View view);
    void destroy();

    void start();
    void stop();
}
