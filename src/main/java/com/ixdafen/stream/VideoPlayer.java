/*
 * Drives on-screen statistics for a live stream. It counts frames from the client's stream
 * callback, shows the count on the HUD each second, and shows packet-loss figures from a
 * StatisticsClient. start registers the stream listener, opens the statistics socket and starts a
 * once-a-second message loop; stop reverses these. The frame counter is shared between the stream
 * callback and the handler under the instance lock.
 */
package com.ixdafen.stream;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.base.IClient;
import com.jieli.lib.dv.control.player.OnRealTimeListener;

import java.lang.ref.WeakReference;

public final class VideoPlayer implements PlayerControl {

    private String tag = this.getClass().getSimpleName();
    private boolean playing = false;
    private IjkVideoView videoView;
    /**
     * Weak, so the player does not keep the client alive; destroy clears it.
     */
    private WeakReference<IClient> client;

    private int frameCount;
    private final OnRealTimeListener streamListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int width, int height, byte[] data, long timestamp, long total) {
            // Locked because the stream callback may run on a thread other than the handler's, and
            // the handler reads and resets the count under the same lock.
            synchronized (VideoPlayer.this) {
                frameCount += 1;
            }
        }
    };

    private final StatisticsListener statsListener = new StatisticsListener() {
        @Override
        public void onStatistics(final int dropCount, final int sum) {
            // Reports arrive on the receiver thread; posting moves the HUD update onto the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateLossStats(dropCount, sum);
                }
            });
        }

        @Override
        public void onError(String err) {
            Logger.warning(tag, "Loss statistics: onError=\n" + err);
        }
    };

    // Shows the frame count once a second on the HUD
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Message 101 is a self-rescheduling tick. Each run reads and resets the count, so the
            // value shown is the frames since the previous tick: for example, 25 frames show as
            // 25.
            if (101 == msg.what) {
                if (videoView != null && videoView.getHudView() != null) {
                    final int shown;
                    synchronized (VideoPlayer.this) {
                        shown = frameCount;
                        frameCount = 0;
                    }
                    videoView.getHudView().setValue(R.string.fps, "" + shown);
                }
                // Rescheduled even when no HUD is present, so the tick continues until stop or
                // destroy removes it.
                handler.sendEmptyMessageDelayed(101, 1000);
            }
            return false;
        }
    });

    /**
     * destroy sets this to null, which is why stop checks it.
     */
    private StatisticsClient statsClient = new StatisticsClient(statsListener);

    @Override
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void setClient(IClient client) {
        this.client = new WeakReference<>(client);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideView(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        if (client != null) {
            client.clear();
        }
        // Removing all messages ends the 101 tick and any posted loss update that is still
        // pending.
        handler.removeCallbacksAndMessages(null);
        statsClient = null;
        playing = false;
        if (videoView != null) {
            videoView.setHudView(null);
        }
    }

    @Override
    public void start() {
        Logger.warning(tag, "start......");
        frameCount = 0;
        statsClient.start3();
        if (client != null && client.get() != null) {
            client.get().registerStreamListener(streamListener);
        } else {
            // Without a client only a stack trace is printed. The tick still runs and playing is
            // still set, so the HUD shows 0 fps.
            try {
                throw new IllegalAccessException("No stream for debug!");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Removing first keeps repeated start calls from running two ticks at once.
        handler.removeMessages(101);
        handler.sendEmptyMessage(101);
        playing = true;
    }

    @Override
    public void stop() {
        Logger.warning(tag, "stop......");
        playing = false;
        frameCount = 0;
        handler.removeMessages(101);
        if (client != null && client.get() != null) {
            client.get().unregisterStreamListener(streamListener);
        }
        if (statsClient != null) statsClient.stop();
    }


    private void updateLossStats(int dropCount, int sum) {
        // Reports that arrive after stop are dropped, because isPlaying is then false.
        if (videoView != null && videoView.getHudView() != null && isPlaying()) {
            videoView.getHudView().setValue(R.string.drop_packet_count, "" + dropCount);
            videoView.getHudView().setValue(R.string.drop_packet_sum, "" + sum);
        }
    }
}
