package com.ixdafen.rxdrone.ui.fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import pano.control.record.RecordingThread;

import com.ixdafen.sdk.connection.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.sdk.image.util.BitmapTransformer;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordListener;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.ui.widget.media.VideoRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer2;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.nortavel.openCVJni;

import java.io.File;
import java.nio.IntBuffer;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * 视频显示页面
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener,
        OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener{

    private TextView tvDistance1;
    private boolean photoRequested;
    private TextView tvDistance2;
    private IjkVideoView videoView;
    boolean useViewSize;
    private RecordingController recordingController;
    private TextView tvDistance3;
    private RecordingThread recordingThread;
    private ShareTextureView renderView;
    private boolean recorderStarted;
    private int frameIndex;
    private RadioButton rb_show;
    private TextView tvRecording;
    private ImageView iv_trim_left;
    FrameStabilizer cameraControlWidget;
    private boolean active;
    private RelativeLayout bottomLayout2;
    private RelativeLayout mapLayout;
    private LinearLayout bottomLayout1;
    private PagerTabStrip mTabStrip;
    String audioPath;
    private LinearLayout bottomLayout2_;
    Bitmap thumbnailBitmap;
    private TextView tvTitle;
    private boolean isRecording;
    /**
     * Default stream size. The stabiliser setup below derives its native parameter from this
     * width.
     */
    private int videoWidth = 1280 ;
    private int videoHeight = 720 ;
    private int countdown = 0;
    private boolean pendingFlag = false;
    private MicroTrimView.ProgressListener trimListener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgressChanged(int value) {
            // The trim is stored only while connected, but it is always sent to the drone.
            if (application.isConnected()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }
            droneController.setChannelThreeTrim(value);
        }
    };
    private int recordSeconds = 0;
    private float minZoom = 0.0F;
    float currentScale = 1.0F;
    float rotation = 0.0F;
    float offsetX = 0.0F;
    float offsetY = 0.0F;
    String lastPhotoPath = "";
    private int fps = 25;

    private void startVideoProcessor() {
        if (cameraControlWidget == null) {
            // The native stabiliser is set up only when no FrameStabilizer exists yet, with an
            // eighth of the width (1280 / 8 = 160 by default).
            openCVJni.initStab(videoWidth / 8);
            this.cameraControlWidget =
                    new FrameStabilizer(application.getApplicationContext(), application.getHolder().getStreamInfo(),
                            new FrameStabilizer.FrameListener() {
                                @Override
                                public void onFrame(Mat mat) {
                                    // Frames are passed on only while the stabiliser is running
                                    // and a video view exists. Otherwise the Mat is left untouched
                                    // here.
                                    if ((videoView != null) && cameraControlWidget.isRunning()) {
                                        Bitmap bitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                                        Utils.matToBitmap(mat, bitmap, false);
                                        videoView.captureFrame(bitmap);
                                        mat.release();
                                    }
                                }
                            });
        }
        // The frame size is applied on every call, including when an existing stabiliser is
        // reused.
        this.cameraControlWidget.setFrameSize(videoWidth, videoHeight);
        this.cameraControlWidget.start();
    }

    private void setupVideoView() {
        videoView.setSurfaceSize(application.videoWidthSave, application.videoHeightSave);
        videoView.setFrameCallback(new RecordListener() {
            @Override
            public void onFrameData(IntBuffer buffer) {
                if (VideoFragment.this.photoRequested) {
                    // The flag is cleared before the worker starts, so one request saves one photo
                    // even while more frames keep arriving.
                    VideoFragment.this.photoRequested = false;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = LanguageUtil.createTimestampName();
                            String filePath = StoragePaths.cameraPath + File.separator + fileName;
                            Bitmap bitmap = Bitmap.createBitmap(videoView.getSurfaceWidth(), videoView.getSurfaceHeight(), Bitmap.Config.ARGB_8888);
                            // The duplicate shares the pixel data but has its own position, so
                            // rewinding it leaves the caller's buffer position unchanged.
                            IntBuffer intBuffer2 = buffer.duplicate();
                            intBuffer2.rewind();
                            bitmap.copyPixelsFromBuffer(intBuffer2);
                            // The thumbnail is 256 x 144, a 16:9 size.
                            thumbnailBitmap = BitmapTransformer.scale(bitmap, 256.0F, 144.0F, false, true, false);
                            Bitmap result;
                            // Portrait uses viewWidth x viewHeight and landscape swaps them. The
                            // fixed 720 x 1280 size is the same in both orientations. Offsets are
                            // negated and rotation is truncated to whole degrees.
                            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                if (useViewSize) {
                                    result = BitmapTransformer.transform(bitmap, application.viewWidth, application.viewHeight, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                                } else {
                                    result = BitmapTransformer.transform(bitmap, 720, 1280, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                                }
                            } else if (useViewSize) {
                                result = BitmapTransformer.transform(bitmap, application.viewHeight, application.viewWidth, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                            } else {
                                result = BitmapTransformer.transform(bitmap, 720, 1280, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                            }
                            uiHandler.sendEmptyMessage(2569);
                            // The result is recycled only when saving reports success.
                            if (LanguageUtil.saveBitmap(application.getApplicationContext(), result, filePath, fileName, 99) && !result.isRecycled()) {
                                result.recycle();
                            }
                            System.gc();
                            lastPhotoPath = filePath;
                            // The file is registered with the media scanner as JPEG so it shows in
                            // galleries.
                            FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(filePath), "image/jpeg");
                        }
                    }).start();
                }
                if (VideoFragment.this.isRecording) {
                    if (VideoFragment.this.recordingThread == null) {
                        // While recording without a thread, the callback returns early and
                        // onRecordingSaved is not reached.
                        return;
                    }
                    if (!VideoFragment.this.recorderStarted) {
                        String path = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
                        VideoFragment.this.audioPath = path;
                        // In portrait the saved width and height are passed swapped as the output
                        // size. The surface size is passed unchanged.
                        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            VideoFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, videoView.getSurfaceWidth(), videoView.getSurfaceHeight(),
                                    application.videoHeightSave, application.videoWidthSave, 12441600,
                                    false, null, getContext()));
                        } else {
                            VideoFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, videoView.getSurfaceWidth(), videoView.getSurfaceHeight(),
                                    application.videoWidthSave, application.videoHeightSave, 12441600,
                                    false, null, getContext()));
                        }
                        VideoFragment.this.recordingThread.queueTextureCreate(0);
                        // The flag follows isRunning, so if the encoder did not start, the next
                        // frame tries startRecording again.
                        VideoFragment.this.recorderStarted = VideoFragment.this.recordingThread.isRunning();
                    }
                    int frameRate = getFps(application.getHolder().getFrameRate());
                    // Integer division: 25 fps gives 40 ms, and 30 fps gives 33 ms, not 33.3.
                    int frameInterval = 1000 / frameRate;
                    VideoFragment.this.recordingThread.queueBufferAndBitmap(frameInterval, frameIndex, buffer);
                    frameIndex++;
                    // Each frame is always queued once, then up to twice more while frameIndex
                    // stays below recordSeconds * frameRate and below that minus 20. With 25 fps,
                    // recordSeconds 10 and frameIndex 0, indices 0, 1 and 2 are queued (0 < 250, 2
                    // < 230). With recordSeconds 0 both extra queues are skipped.
                    if (frameIndex < recordSeconds * frameRate) {
                        VideoFragment.this.recordingThread.queueBufferAndBitmap(frameInterval, frameIndex, buffer);
                        frameIndex++;
                    }
                    if (frameIndex < recordSeconds * frameRate - 20) {
                        VideoFragment.this.recordingThread.queueBufferAndBitmap(frameInterval, frameIndex, buffer);
                        frameIndex++;
                    }
                } else {
                    // This runs on every frame callback while not recording, not only once when
                    // recording stops.
                    VideoFragment.this.onRecordingSaved();
                }
            }

            @Override
            public void onError(String s) {
                // Release is posted to the UI thread, and isRecording is read there when the post
                // runs, not when the error arrives.
                VideoFragment.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoFragment.this.isRecording) {
                            VideoFragment.this.release();
                        }
                    }
                });
                Handler handler = VideoFragment.this.uiHandler;
                // Only error messages containing "stop" stop the render view.
                if (s.contains("stop") && VideoFragment.this.renderView != null) {
                    VideoFragment.this.renderView.stop();
                }
            }

            @Override
            public void onProgress(int i) {
                VideoRenderer renderer;
                // Frames are drawn only while the render view is visible.
                if (VideoFragment.this.renderView != null && VideoFragment.this.renderView.getVisibility() == View.VISIBLE) {
                    VideoFragment.this.renderView.setTextureID(i);
                    // The render size and shared EGL context are set only until the view reports
                    // ready. The context comes from whichever of the two renderer types is active.
                    if (!VideoFragment.this.renderView.isReady() && (renderer = VideoFragment.this.videoView.getVideoTextureRenderer()) != null) {
                        VideoFragment.this.renderView.setRenderSize(VideoFragment.this.renderView.getWidth(), VideoFragment.this.renderView.getHeight());
                        if (renderer instanceof VideoTextureRenderer2) {
                            VideoFragment.this.renderView.setEglContext(((VideoTextureRenderer2) renderer).getEglContext());
                        } else if (renderer instanceof VideoTextureRenderer) {
                            VideoFragment.this.renderView.setEglContext(((VideoTextureRenderer) renderer).getEglContext());
                        }
                    }

                    VideoFragment.this.renderView.drawFrame();
                }
                if (VideoFragment.this.recordingController != null) {
                    VideoFragment.this.recordingController.setDisplayMode(i);
                    if (VideoFragment.this.recordingController.isRecording()) {
                        // While the encoder is inactive, each frame retries the surface size and
                        // EGL setup. Once it is active, frames go to pauseRecording instead.
                        if (!VideoFragment.this.recordingController.isEncoderActive()) {
                            if ((renderer = VideoFragment.this.videoView.getVideoTextureRenderer()) != null) {
                                Logger.info(className, "onSizeChange-videoWidthSave= " + application.videoWidthSave + " ,videoHeightSave= " + application.videoHeightSave);
                                VideoFragment.this.recordingController.setSurfaceSize(application.videoWidthSave, application.videoHeightSave);
                                if (renderer instanceof VideoTextureRenderer2) {
                                    VideoFragment.this.recordingController.setEglContext(((VideoTextureRenderer2) renderer).getEglContext());
                                } else if (renderer instanceof VideoTextureRenderer) {
                                    VideoFragment.this.recordingController.setEglContext(((VideoTextureRenderer) renderer).getEglContext());
                                }
                            }
                        } else {
                            VideoFragment.this.recordingController.pauseRecording();
                            // frameIndex is the same counter the buffer-recording path advances.
                            frameIndex++;
                            if (frameIndex < minZoom * fps - 2.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                            if (frameIndex < minZoom * fps - 8.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                            if (frameIndex < minZoom * fps - 16.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                        }
                    }
                }
            }

        }, false);
    }

}
