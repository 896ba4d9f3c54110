/*
 * Runs a live camera preview: it sizes the streaming surface from the video view and installs a
 * callback on the video view that takes still photos and feeds two recorders. When a photo was
 * requested, a frame's pixel buffer is saved as a cropped JPEG on a worker thread. While
 * recording, the buffer is queued into a RecordingThread, with extra copies added to catch up to a
 * target frame count. A separate texture callback mirrors the frame onto a shared texture view by
 * sharing the renderer's EGL context, and it also drives a RecordingController. The fields
 * frameCount, isRecording and takePhotoRequested are state shared between these callbacks and the
 * rest of the fragment.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.lib.command.CommandCallback;
import com.ixdafen.lib.graphics.bitmap.BitmapTransformer;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordListener;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.ui.widget.media.VideoRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer2;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import pano.control.record.RecordingThread;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;

public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener
        , CommandCallback.ConnectionListener
        , VideoExporter.ExportListener {

    private TextView heightText;
    /**
     * True once the RecordingThread reported running after startRecording; if the start fails it
     * stays false, so the next recorded frame tries to start again.
     */
    private boolean recorderStarted;
    private StreamingControl streamingControl;
    private TextView distanceText;
    /**
     * Running count of frames handed to either recorder; it is compared with recordDuration times
     * fps, or captureDuration times captureFrameRate, to decide how many copies each frame gets.
     */
    private int frameCount;
    private PreviewStreamController previewStreamController;
    private TextView speedText;
    private TextView timeText;
    private IjkVideoView videoView;
    private ShareTextureView shareTextureView;
    private RadioButton modeButton;
    private boolean controlsHidden;
    private SeekBar seekBar;
    private View rootView;
    private boolean previewStarted;
    private boolean fullScreen;
    private TextView recordTimeText;
    private ImageView recordImage;
    private ViewPager viewPager;
    /**
     * Path of the current MP4, set when the RecordingThread is started; package-private, unlike
     * the other fields.
     */
    String recordPath;
    private PagerTabStrip pagerTabStrip;
    private TextView modeText;
    private ImageView photoImage;
    private Bitmap thumbnail;
    private boolean isRecording;
    /**
     * Set to ask for one still; the frame callback clears it before saving, so one frame answers
     * each request.
     */
    private boolean takePhotoRequested;
    private RecordingController recordingController;
    /**
     * Chooses the crop size for stills: the application's capture size when true, otherwise 1280
     * by 720.
     */
    private boolean useCaptureSize;
    private TextView tipText;
    private RecordingThread recordingThread;
    private boolean streamPaused = false;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Multiplied by the frame rate from getFrameRate, this gives the frame count the
     * RecordingThread path catches up to.
     */
    private int recordDuration;
    /**
     * Multiplied by captureFrameRate, this gives the frame count the RecordingController path
     * catches up to.
     */
    private float captureDuration;
    /**
     * Together with rotation and the two translations, this is the view transform the photo crop
     * applies: the translations are negated and the rotation is cut to an int.
     */
    private float scale;
    private float rotation;
    private float translateX;
    private float translateY;
    private int captureFrameRate;
    private boolean surfaceInitialized;

    /**
     * Prepares the streaming control and gives it the preview's pixel size; beyond setting the
     * flag it does nothing unless both previewStreamController and streamingControl are present.
     */
    private void initSurface() {
        // The flag is set before the checks, so it is true even when those checks skip the setup.
        this.surfaceInitialized = true;
        Logger.info(this.tag, "begin initSurface");
        if (this.previewStreamController != null) {
            StreamingControl control = this.streamingControl;
            if (control != null) {
                control.prepare();
                FrameLayout layout = this.videoView;
                int i1 = 0;
                int i3;
                if (layout != null) {
                    i1 = layout.getWidth();
                    i3 = this.videoView.getHeight();
                } else {
                    i3 = 0;
                }
                Logger.info(this.tag, "SurfaceViewWidth=" + i1 + " SurfaceViewHeight=" + i3);
                // A non-positive width or height replaces both values with 1080 by 1920; for
                // example, width 0 and height 800 becomes 1080 by 1920, not 1080 by 800.
                if ((i1 <= 0) || (i3 <= 0)) {
                    i1 = 1080;
                    i3 = 1920;
                }
                this.streamingControl.setSurfaceSize(i1, i3);
                this.surfaceInitialized = true;
                Logger.info(this.tag, "end initSurface");
            }
        }
    }

    /**
     * Sizes the video view to the application's saved video size and registers the frame callback;
     * the same saved size is the encoder's output size below.
     */
    private void initVideoView() {
        this.videoView.setSurfaceSize(this.application.videoWidthSave, this.application.videoHeightSave);
        this.videoView.setFrameCallback(new RecordListener() {
            @Override
            public void onFrameData(final IntBuffer paramAnonymousIntBuffer) {
                // Cleared on the callback thread before the worker starts, so later frames do not
                // start a second save for the same request.
                if (VideoIcatchFragment.this.takePhotoRequested) {
                    VideoIcatchFragment.this.takePhotoRequested = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String name = LanguageUtil.generateFileName();
                            String str = StoragePaths.cameraPath + File.separator + name;
                            // The bitmap takes the view's surface size, so the buffer must hold
                            // width times height ARGB pixels; for example, 1920 by 1080 needs
                            // 2,073,600 ints.
                            Bitmap localBitmap1 = Bitmap.createBitmap(VideoIcatchFragment.this.videoView.getSurfaceWidth(), VideoIcatchFragment.this.videoView.getSurfaceHeight(), Bitmap.Config.ARGB_8888);
                            // duplicate gives an independent position, so the rewind here does not
                            // move the position that the caller and the recorder below see.
                            IntBuffer localIntBuffer = paramAnonymousIntBuffer.duplicate();
                            ((Buffer) localIntBuffer).rewind();
                            localBitmap1.copyPixelsFromBuffer(localIntBuffer);
                            // The thumbnail is scaled from the full frame before cropping, so it
                            // shows the uncropped image.
                            VideoIcatchFragment.this.thumbnail = BitmapTransformer.scale(localBitmap1, 256.0F, 144.0F, true, false, true);
                            Bitmap localBitmap2;
                            if (VideoIcatchFragment.this.useCaptureSize) {
                                localBitmap2 = BitmapTransformer.crop(localBitmap1, VideoIcatchFragment.this.application.captureWidth, VideoIcatchFragment.this.application.captureHeight, -VideoIcatchFragment.this.translateX, -VideoIcatchFragment.this.translateY, (int) VideoIcatchFragment.this.rotation, VideoIcatchFragment.this.scale, null, true);
                            } else {
                                localBitmap2 = BitmapTransformer.crop(localBitmap1, 1280, 720, -VideoIcatchFragment.this.translateX, -VideoIcatchFragment.this.translateY, (int) VideoIcatchFragment.this.rotation, VideoIcatchFragment.this.scale, null, true);
                            }
                            // The handler is notified before the file is written, so whatever that
                            // message triggers may run before the save completes.
                            VideoIcatchFragment.this.handler.sendEmptyMessage(2569);
                            // The cropped bitmap is recycled only when saveBitmap reports success.
                            if ((LanguageUtil.saveBitmap(VideoIcatchFragment.this.application.getApplicationContext(), localBitmap2, str, name, 99)) && (!localBitmap2.isRecycled())) {
                                localBitmap2.recycle();
                            }
                            System.gc();
                            // Registers the new file with the media store as image/jpeg.
                            FileIoUtils.scanMediaFile(VideoIcatchFragment.this.application.getApplicationContext(), new File(str), "image/jpeg");
                        }
                    }).start();
                }
                if (VideoIcatchFragment.this.isRecording) {
                    // With no RecordingThread the frame is dropped, and releaseRecorder is not
                    // called either.
                    if (VideoIcatchFragment.this.recordingThread == null) {
                        return;
                    }
                    // The start is attempted lazily on the first recorded frame; recorderStarted
                    // takes isRunning, so a failed start is retried on the next frame.
                    if (!VideoIcatchFragment.this.recorderStarted) {
                        // The name uses the current time in milliseconds, so each start gets a new
                        // file.
                        String path = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
                        VideoIcatchFragment.this.recordPath = path;
                        // The encoder input is the view's surface size and its output is the
                        // application's saved video size.
                        VideoIcatchFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, VideoIcatchFragment.this.videoView.getSurfaceWidth(), VideoIcatchFragment.this.videoView.getSurfaceHeight(), VideoIcatchFragment.this.application.videoWidthSave, VideoIcatchFragment.this.application.videoHeightSave, 12441600, false, null, VideoIcatchFragment.this.getContext()));
                        VideoIcatchFragment.this.recordingThread.queueTextureCreate(0);
                        VideoIcatchFragment.this.recorderStarted = VideoIcatchFragment.this.recordingThread.isRunning();
                    }
                    int fps = VideoIcatchFragment.this.getFrameRate(VideoIcatchFragment.this.application.getVideoSettings().getFrameRateMode());
                    // Integer division: 30 fps gives 33 ms per frame and 24 gives 41; fps must be
                    // positive.
                    int frameInterval = 1000 / fps;
                    // Each frame is queued once, again if frameCount is still under
                    // recordDuration*fps, and a third time if it is under that target minus 20.
                    // For example, duration 10 at 30 fps targets 300: from frameCount 100 a frame
                    // is queued three times, from 290 twice, and from 299 once.
                    VideoIcatchFragment.this.recordingThread.queueBuffer(frameInterval, VideoIcatchFragment.this.frameCount, paramAnonymousIntBuffer);
                    VideoIcatchFragment.this.frameCount++;
                    // Queue extra copies of the frame while behind the target frame count
                    if (VideoIcatchFragment.this.frameCount < VideoIcatchFragment.this.recordDuration * fps) {
                        VideoIcatchFragment.this.recordingThread.queueBuffer(frameInterval, VideoIcatchFragment.this.frameCount, paramAnonymousIntBuffer);
                        VideoIcatchFragment.this.frameCount++;
                    }
                    if (VideoIcatchFragment.this.frameCount < VideoIcatchFragment.this.recordDuration * fps - 20) {
                        VideoIcatchFragment.this.recordingThread.queueBuffer(frameInterval, VideoIcatchFragment.this.frameCount, paramAnonymousIntBuffer);
                        VideoIcatchFragment.this.frameCount++;
                    }
                    // Logs the running frame count, not a rate.
                    Logger.info(VideoIcatchFragment.this.tag, "handleFrameAvailable: videoFPS= " + VideoIcatchFragment.this.frameCount);
                } else {
                    // Runs on every frame that arrives while not recording, not just once after a
                    // stop.
                    VideoIcatchFragment.this.releaseRecorder();
                }
            }

            @Override
            public void onError(String paramAnonymousString) {
                paramAnonymousString.contains("failed");
                // stopRecording is posted to the handler rather than called on the callback's
                // thread, and it rechecks isRecording when it runs, so an error after a stop does
                // nothing there.
                VideoIcatchFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoIcatchFragment.this.isRecording) {
                            VideoIcatchFragment.this.stopRecording();
                        }
                    }
                });
                Handler handler = VideoIcatchFragment.this.handler;
                // Only messages containing "stop" tear down the shared texture view's EGL.
                if ((paramAnonymousString.contains("stop")) && (VideoIcatchFragment.this.shareTextureView != null)) {
                    Logger.info(VideoIcatchFragment.this.tag, "stopEgl");
                    VideoIcatchFragment.this.shareTextureView.stopEgl();
                }
            }

            @Override
            public void onProgress(int paramAnonymousInt)
            {
                // The int passed to onProgress is used as the texture id; the mirror view is only
                // updated while it is visible.
                if ((VideoIcatchFragment.this.shareTextureView != null) && (VideoIcatchFragment.this.shareTextureView.getVisibility() == View.VISIBLE))
                {
                    VideoIcatchFragment.this.shareTextureView.setTextureID(paramAnonymousInt);
                    // EGL is started lazily, sharing the VideoTextureRenderer's context so the
                    // texture id is usable in the mirror; with a null context it tries again on
                    // the next call.
                    if (!VideoIcatchFragment.this.shareTextureView.isEglStarted())
                    {
                        VideoRenderer localVideoRenderer = VideoIcatchFragment.this.videoView.getVideoTextureRenderer();
                        if ((localVideoRenderer != null) && ((localVideoRenderer instanceof VideoTextureRenderer)))
                        {
                            VideoIcatchFragment.this.shareTextureView.setViewSize(VideoIcatchFragment.this.shareTextureView.getWidth(), VideoIcatchFragment.this.shareTextureView.getHeight());
                            EGLContext localEGLContext = ((VideoTextureRenderer)localVideoRenderer).getEglContext();
                            if (localEGLContext != null) {
                                VideoIcatchFragment.this.shareTextureView.startEgl(localEGLContext);
                            }
                        }
                    }
                    VideoIcatchFragment.this.shareTextureView.requestRender();
                }
                if (VideoIcatchFragment.this.recordingController != null)
                {
                    // The recording controller receives the same int as the mirror view.
                    VideoIcatchFragment.this.recordingController.setDisplayMode(paramAnonymousInt);
                    if (VideoIcatchFragment.this.recordingController.isRecording()) {
                        // Until the encoder is active, each call reapplies the saved video size
                        // and an EGL context. getSharedEglContext from VideoTextureRenderer2 is
                        // checked first and getEglContext from VideoTextureRenderer otherwise;
                        // other renderer types set no context.
                        if (!VideoIcatchFragment.this.recordingController.isEncoderActive())
                        {
                            VideoRenderer localVideoRenderer = VideoIcatchFragment.this.videoView.getVideoTextureRenderer();
                            if (localVideoRenderer != null)
                            {
                                Logger.info(VideoIcatchFragment.this.tag, "onSizeChange-videoWidthSave= " + VideoIcatchFragment.this.application.videoWidthSave + " ,videoHeightSave= " + VideoIcatchFragment.this.application.videoHeightSave);
                                RecordingController controller = VideoIcatchFragment.this.recordingController;
                                MainApplication app = VideoIcatchFragment.this.application;
                                controller.setSurfaceSize(app.videoWidthSave, app.videoHeightSave);
                                if ((localVideoRenderer instanceof VideoTextureRenderer2)) {
                                    VideoIcatchFragment.this.recordingController.setEglContext(((VideoTextureRenderer2)localVideoRenderer).getSharedEglContext());
                                } else if ((localVideoRenderer instanceof VideoTextureRenderer)) {
                                    VideoIcatchFragment.this.recordingController.setEglContext(((VideoTextureRenderer)localVideoRenderer).getEglContext());
                                }
                            }
                        } else {
                            // Once the encoder is active, one to four pauseRecording calls are
                            // made: one always, then one more each while frameCount is under the
                            // target minus 2, minus 8 and minus 16. For example, captureDuration 5
                            // and captureFrameRate 24 target 120: from frameCount 50 there are
                            // four calls, from 110 two, and from 117 one.
                            VideoIcatchFragment.this.recordingController.pauseRecording();
                            VideoIcatchFragment.this.frameCount++;
                            if (VideoIcatchFragment.this.frameCount < VideoIcatchFragment.this.captureDuration * VideoIcatchFragment.this.captureFrameRate - 2.0F)
                            {
                                VideoIcatchFragment.this.recordingController.pauseRecording();
                                VideoIcatchFragment.this.frameCount++;
                            }
                            if (VideoIcatchFragment.this.frameCount < VideoIcatchFragment.this.captureDuration * VideoIcatchFragment.this.captureFrameRate - 8.0F)
                            {
                                VideoIcatchFragment.this.recordingController.pauseRecording();
                                VideoIcatchFragment.this.frameCount++;
                            }
                            if (VideoIcatchFragment.this.frameCount < VideoIcatchFragment.this.captureDuration * VideoIcatchFragment.this.captureFrameRate - 16.0F)
                            {
                                VideoIcatchFragment.this.recordingController.pauseRecording();
                                VideoIcatchFragment.this.frameCount++;
                            }
                        }
                    }
                }
            }
        }, false);
    }
}
