package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.util.Logger;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video URI with an ijkplayer into a TextureView child that AspectRatioMeasurer sizes.
 * Frames the app decodes itself can be drawn over it as bitmaps (see bitmapDebug).
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    /**
     * When true, bitmaps passed to captureFrame are drawn over the player's picture; when false
     * they are dropped. Read at each call, so it may change while a view is shown.
     */
    public static boolean bitmapDebug;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final TextureRenderView renderView;
    private final ImageView frameView;
    private Uri uri;
    private IMediaPlayer player;
    /** Set once the render view has a surface; it hands that surface to the player. */
    private RenderView.MediaBinder binder;
    private int currentState = STATE_IDLE;
    /** The state start/pause asked for, reached once the player is prepared. */
    private int targetState = STATE_IDLE;
    private int seekWhenPrepared;
    private Hud hud;
    private int screenMode;
    private int renderMode;
    private boolean realtime;
    private int frameRate;
    private boolean recording;
    private int surfaceWidth;
    private int surfaceHeight;
    private volatile RecordListener frameCallback;
    private volatile Bitmap lastFrame;
    private SurfaceHolder.Callback surfaceHolderCallback;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    private final RenderView.Callback2 renderCallback = new RenderView.Callback2() {
        @Override
        public void onSurfaceCreated(@NonNull RenderView.MediaBinder holder) {
            binder = holder;
            if (player != null) {
                holder.attachMediaPlayer(player);
            }
            if (surfaceHolderCallback != null) {
                surfaceHolderCallback.surfaceCreated(null);
            }
        }

        @Override
        public void onSurfaceChanged(@NonNull RenderView.MediaBinder holder, int width, int height) {
            if (surfaceHolderCallback != null) {
                surfaceHolderCallback.surfaceChanged(null, 0, width, height);
            }
        }

        @Override
        public void onSurfaceChangedWithSar(@NonNull RenderView.MediaBinder holder,
                                            int surfaceWidth, int surfaceHeight, int sarNum) {
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new TextureRenderView(context);
        renderView.addRenderCallback(renderCallback);
        addView(renderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameView.setVisibility(GONE);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Opens the URI in a new player, dropping any previous one. Playback begins on start(),
     * which may come before the player is prepared.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        // The player's picture replaces frames drawn by captureFrame.
        frameView.setVisibility(GONE);
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        release(false);
        IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(this::onPlayerPrepared);
        mp.setOnCompletionListener(this::onPlayerCompletion);
        mp.setOnErrorListener(this::onPlayerError);
        mp.setOnVideoSizeChangedListener((p, width, height, sarNum, sarDen) -> renderView.setVideoSize(width, height));
        try {
            mp.setDataSource(getContext(), uri);
            if (binder != null) {
                binder.attachMediaPlayer(mp);
            }
            mp.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | RuntimeException e) {
            Logger.warning(TAG, "cannot open " + uri + ": " + e);
            onPlayerError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPlayerPrepared(IMediaPlayer mp) {
        currentState = STATE_PREPARED;
        renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (targetState == STATE_PLAYING) {
            start();
        }
    }

    private void onPlayerCompletion(IMediaPlayer mp) {
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        setKeepScreenOn(false);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    private boolean onPlayerError(IMediaPlayer mp, int what, int extra) {
        Logger.warning(TAG, "error " + what + "," + extra);
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        setKeepScreenOn(false);
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    private void release(boolean clearTargetState) {
        if (player != null) {
            if (binder != null) {
                binder.attachMediaPlayer(null);
            }
            player.reset();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            setKeepScreenOn(false);
        }
    }

    private boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
            setKeepScreenOn(true);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
            setKeepScreenOn(false);
        }
        targetState = STATE_PAUSED;
    }

    /** Milliseconds; before the player is prepared the position is kept and applied then. */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    /** Milliseconds, 0 before the player is prepared. */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    /** Milliseconds, -1 before the player is prepared; live streams report 0. */
    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    /** Only a prepared source with a known length can seek; a live stream cannot. */
    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    public boolean canSeekBackward() {
        return getDuration() > 0;
    }

    /** Stops and releases the player and forgets any pending start. */
    public void stopAndRelease() {
        if (isInPlaybackState()) {
            player.stop();
        }
        release(true);
    }

    /**
     * Releases the player. With clearTargetState false, a start asked for earlier still applies
     * to the next setVideoURI.
     */
    public void releasePlayer(boolean clearTargetState) {
        release(clearTargetState);
    }

    /**
     * Scale mode of AspectRatioMeasurer: 0 fit, 1 fill, 3 match parent, 4 16:9 fit, 5 4:3 fit,
     * others the video's own size at most.
     */
    public void setAspectRatio(int mode) {
        renderView.setAspectRatio(mode);
    }

    /**
     * Draws a frame the app decoded itself over the video, on the UI thread, if bitmapDebug, and
     * keeps it for stopRenderer.
     */
    public void captureFrame(final Bitmap bitmap) {
        if (!bitmapDebug || bitmap == null) {
            return;
        }
        lastFrame = bitmap;
        post(() -> {
            frameView.setImageBitmap(bitmap);
            frameView.setVisibility(VISIBLE);
        });
    }

    /**
     * Shows a frame of the live picture the app decoded itself (a device that streams pictures,
     * not a player URI), and hands it to the frame callback.
     */
    public void showFrame(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        lastFrame = bitmap;
        post(() -> {
            frameView.setImageBitmap(bitmap);
            frameView.setVisibility(VISIBLE);
        });
        deliver(bitmap);
    }

    /**
     * How the picture fills the view: 1 full screen (fills it, cropping), anything else fits it
     * (0 landscape, 4 portrait).
     */
    public void setScreenMode(int mode) {
        screenMode = mode;
        setAspectRatio(mode == 1 ? 1 : 0);
        frameView.setScaleType(mode == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    /** Scales the picture (the player's and the app's frames) about the pivot. */
    public void setScale(float scaleX, float scaleY) {
        for (View v : new View[]{renderView, frameView}) {
            v.setScaleX(scaleX);
            v.setScaleY(scaleY);
        }
    }

    /** Same as setScale. */
    public void setZoom(float scaleX, float scaleY) {
        setScale(scaleX, scaleY);
    }

    /** The point, in view pixels, the picture is scaled and rotated about. */
    public void setPivotPoint(float x, float y) {
        for (View v : new View[]{renderView, frameView}) {
            v.setPivotX(x);
            v.setPivotY(y);
        }
    }

    /** Same as setPivotPoint. */
    public void setPivot(float x, float y) {
        setPivotPoint(x, y);
    }

    /** Sets the picture's rotation (degrees), scale and shift (pixels) at once. */
    public void setTransform(float rotation, float scale, float dx, float dy) {
        for (View v : new View[]{renderView, frameView}) {
            v.setRotation(rotation);
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setTranslationX(dx);
            v.setTranslationY(dy);
        }
    }

    /**
     * Colour effect of the app's frames: 0 none, 1 grey, 2 sepia, 3 negative, 4 warm, 5 cold.
     */
    public void setFilter(int filter) {
        float[] m;
        switch (filter) {
            case 1: m = new float[]{.33f, .59f, .11f, 0, 0, .33f, .59f, .11f, 0, 0, .33f, .59f, .11f, 0, 0, 0, 0, 0, 1, 0}; break;
            case 2: m = new float[]{.39f, .77f, .19f, 0, 0, .35f, .69f, .17f, 0, 0, .27f, .53f, .13f, 0, 0, 0, 0, 0, 1, 0}; break;
            case 3: m = new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}; break;
            case 4: m = new float[]{1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, .8f, 0, 0, 0, 0, 0, 1, 0}; break;
            case 5: m = new float[]{.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0}; break;
            default: m = null;
        }
        frameView.setColorFilter(m == null ? null : new ColorMatrixColorFilter(new ColorMatrix(m)));
    }

    /** Render mode: VideoRenderer.MODE_SINGLE or MODE_DOUBLE (the picture twice, for VR). */
    public void setMode(int mode) {
        renderMode = mode;
    }

    /** Turns the picture by the device's mounting rotation, in degrees. */
    public void setRotationMode(int degrees) {
        renderView.setVideoRotation(degrees);
    }

    /** Frames per second of the live source, for the frame figures. */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /** A live source: the player keeps no buffer to seek in. */
    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    /** The size frames are rendered and captured at; 0 follows the view. */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void setGlSurfaceSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    public void setRenderSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    public int getSurfaceWidth() {
        return surfaceWidth > 0 ? surfaceWidth : getWidth();
    }

    public int getSurfaceHeight() {
        return surfaceHeight > 0 ? surfaceHeight : getHeight();
    }

    /** Lays the picture out again, e.g. after a rotation. */
    public void refreshRenderView() {
        renderView.requestLayout();
    }

    /**
     * Gets each frame shown, at the surface size, as ARGB pixels (after the listener's work the
     * buffer is reused); with overwrite false a listener already set is kept.
     */
    public void setFrameCallback(RecordListener listener, boolean overwrite) {
        if (overwrite || frameCallback == null) {
            frameCallback = listener;
        }
    }

    /** True while frames are being recorded (the frame callback is then told of each frame). */
    public void setRecordState(boolean recording) {
        this.recording = recording;
    }

    /**
     * The GL renderer of this view: none, the picture is drawn by the player's surface and the
     * frame view.
     */
    public VideoRenderer getVideoTextureRenderer() {
        return null;
    }

    /** Drops the app's frames shown so far; the player's picture shows again. */
    public void clearTextureRenderer(boolean keepLast) {
        if (!keepLast) {
            frameView.setImageBitmap(null);
            frameView.setVisibility(GONE);
        }
    }

    /** Hands the last frame to the frame callback once more (a capture of the picture). */
    public void stopRenderer() {
        Bitmap last = lastFrame;
        if (last != null) {
            deliver(last);
        }
    }

    /** Nothing to pause: frames come as the app shows them. */
    public void pauseRenderer() {
    }

    /** Forgets the player and its listeners. */
    public void clearPlayerService() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    /**
     * Told when the picture's surface is created or resized (with a null holder: the surface is
     * a TextureView's) and when the view leaves its window.
     */
    public void setmSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        surfaceHolderCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceHolderCallback != null) {
            surfaceHolderCallback.surfaceDestroyed(null);
        }
    }

    /** Same as setTransform (rotation, scale, then the shift). */
    public void setCropRect(float rotation, float scale, float dx, float dy) {
        setTransform(rotation, scale, dx, dy);
    }

    /** Same as setSurfaceSize. */
    public void setGlViewSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    /** Same as refreshRenderView. */
    public void updateLayout() {
        refreshRenderView();
    }

    private void deliver(Bitmap frame) {
        RecordListener l = frameCallback;
        int w = getSurfaceWidth();
        int h = getSurfaceHeight();
        if (l == null || w <= 0 || h <= 0 || frame.isRecycled()) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, true);
        IntBuffer pixels = IntBuffer.allocate(w * h);
        scaled.copyPixelsToBuffer(pixels);
        pixels.rewind();
        l.onFrameData(pixels);
    }

    /** The table of HUD rows given by setHudView, or null. */
    public Hud getHudView() {
        return hud;
    }

    /** Shows HUD rows in the given table, emptying it first; null removes the HUD. */
    public void setHudView(TableLayout table) {
        hud = table == null ? null : new Hud(getContext(), table);
    }

    /**
     * Name/value rows shown over the video, one per label string resource.
     */
    public static final class Hud {
        private final MediaInfoTable table;
        private final SparseArray<View> rows = new SparseArray<>();

        Hud(Context context, TableLayout layout) {
            layout.removeAllViews();
            table = new MediaInfoTable(context, layout);
        }

        /** Sets the value of the row labelled labelResId, adding that row the first time. */
        public void setValue(int labelResId, String value) {
            View row = rows.get(labelResId);
            if (row == null) {
                rows.put(labelResId, table.addRowWithLabelRes(labelResId, value));
            } else {
                table.setRowValue(row, value);
            }
        }
    }

    /**
     * The TextureView the player draws into, measured by AspectRatioMeasurer.
     */
    private static final class TextureRenderView extends TextureView
            implements RenderView, TextureView.SurfaceTextureListener {
        private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
        private final List<Callback2> callbacks = new CopyOnWriteArrayList<>();
        private final Binder binder = new Binder();
        private Surface surface;

        TextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public void setSurfaceSize(int width, int height) {
            SurfaceTexture texture = getSurfaceTexture();
            if (texture != null) {
                texture.setDefaultBufferSize(width, height);
            }
        }

        @Override
        public void setVideoSize(int width, int height) {
            if (width > 0 && height > 0) {
                measurer.setVideoSize(width, height);
                requestLayout();
            }
        }

        @Override
        public void setVideoRotation(int degrees) {
            measurer.setRotation(degrees);
            setRotation(degrees);
        }

        @Override
        public void setAspectRatio(int sar) {
            measurer.setScaleMode(sar);
            requestLayout();
        }

        @Override
        public void addRenderCallback(@NonNull Callback2 callback) {
            callbacks.add(callback);
            if (surface != null) {
                callback.onSurfaceCreated(binder);
                callback.onSurfaceChanged(binder, getWidth(), getHeight());
            }
        }

        @Override
        public void removeRenderCallback(@NonNull Callback2 callback) {
            callbacks.remove(callback);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public boolean isReady() {
            return surface != null;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            for (Callback2 callback : callbacks) {
                callback.onSurfaceCreated(binder);
                callback.onSurfaceChanged(binder, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
            for (Callback2 callback : callbacks) {
                callback.onSurfaceChanged(binder, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // The player stops drawing before its surface goes.
            if (binder.player != null) {
                binder.player.setSurface(null);
            }
            surface.release();
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }

        /** Gives this view's surface to the player attached last; null detaches it. */
        private final class Binder implements MediaBinder {
            private IMediaPlayer player;

            @NonNull
            @Override
            public RenderView createView() {
                return TextureRenderView.this;
            }

            @Override
            public void attachMediaPlayer(IMediaPlayer mp) {
                player = mp;
                if (mp != null) {
                    mp.setSurface(surface);
                }
            }
        }
    }
}
