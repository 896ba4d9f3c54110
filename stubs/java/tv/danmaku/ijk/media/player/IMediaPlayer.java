/* Stand-in for ijkplayer's IMediaPlayer (the player interface of an FFmpeg-based media player):
 * the usual player controls and listeners; IjkMediaPlayer implements it on android.media.MediaPlayer. */
package tv.danmaku.ijk.media.player;

import android.view.Surface;

public interface IMediaPlayer {

    /** Error codes are android.media.MediaPlayer's, passed through. */
    int MEDIA_ERROR_UNKNOWN = 1;

    void setSurface(Surface surface);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    /** Milliseconds. */
    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        /** Returns true when the error was handled (no completion call follows). */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
