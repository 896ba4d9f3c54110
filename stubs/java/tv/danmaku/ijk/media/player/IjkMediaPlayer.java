/* Stand-in for ijkplayer's IjkMediaPlayer (an FFmpeg-based player with native libraries): plays
 * through android.media.MediaPlayer. The native library and profiling calls do nothing. A
 * tcp:// address on the phone itself is the device SDK's local relay of its live stream
 * (RealtimeStream), which android's player cannot read: the stand-in holds it open as a live
 * source without a picture of its own (prepared at once, playing from start() to stop()); the app
 * shows the stream's frames itself. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private boolean released;
    /** The source is the SDK's local relay (see above); android's player is not used for it. */
    private boolean relay;
    private boolean relayPlaying;
    private OnPreparedListener preparedListener;

    private static boolean isRelay(String address) {
        return address != null && (address.startsWith("tcp://127.0.0.1:") || address.startsWith("tcp://localhost:"));
    }

    /** No native library to load; loader may be null. */
    public static void loadLibrariesOnce(Object loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        relay = isRelay(String.valueOf(uri));
        if (relay) return;
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        if (relay) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!released && relay && preparedListener != null) preparedListener.onPrepared(this);
            });
            return;
        }
        player.prepareAsync();
    }

    @Override
    public void start() {
        if (relay) {
            relayPlaying = true;
            return;
        }
        player.start();
    }

    @Override
    public void pause() {
        if (relay) {
            relayPlaying = false;
            return;
        }
        player.pause();
    }

    @Override
    public void stop() {
        relayPlaying = false;
        if (!released && !relay) {
            player.stop();
        }
    }

    @Override
    public void reset() {
        relay = false;
        relayPlaying = false;
        player.reset();
    }

    /** May be called more than once. */
    @Override
    public void release() {
        if (!released) {
            released = true;
            player.release();
        }
    }

    /** False once released. */
    @Override
    public boolean isPlaying() {
        return !released && (relay ? relayPlaying : player.isPlaying());
    }

    @Override
    public void seekTo(long msec) {
        if (relay) return;
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return released || relay ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return released || relay ? 0 : player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return released || relay ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released || relay ? 0 : player.getVideoHeight();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
