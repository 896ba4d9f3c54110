/*
 * Runs a camera live-preview screen that also carries flight controls. It starts and stops the
 * camera stream, records the preview to MP4 with an optional music countdown, and drives trims,
 * stick modes and calibration dialogs over the drone link. Preview starts only after a chain of
 * guards passes, and its outcome is kept in streamSession.previewing, which isStreaming,
 * takePhoto, startPreview and stopPreview all read. Recording goes through RecordingController;
 * when a song is attached, its finish callback schedules STATUS_MUSIC_FINISH on eventHandler, and
 * otherwise it scans the file into the media store. Broadcasts with the listed actions reach
 * broadcastStateReceiver once registerEventReceiver has run.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;

import pano.control.PanoListener;
import pano.control.record.RecordingThread;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.sdk.camera.config.app.PreviewFlags;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.playback.FrameSource;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.icatch.data.type.Tristate;
import com.ixdafen.rxdrone.icatch.utils.FileTools;
import com.ixdafen.rxdrone.icatch.utils.PreviewSizeUtil;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.ConfirmCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.RenderDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.nortavel.ImageStitcher;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Fields hold view references, preview and record state flags, and the preview transform (zoom,
 * crop, drag offsets) that resetPreviewTransform sets back to identity.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    private TextView flightModeText;
    private boolean isHeld;
    private StreamingControl streamController;
    private TextView gpsFlightModeText;
    private int frameCount;
    private PreviewStreamController deviceState;
    private TextView altitudeView;
    CameraSession camera;
    RecyclerView mediaRecyclerView;
    private FileHelper cameraControl;
    private TextView emptyMediaText;
    private TextView statusText;
    private SeekBar firstSeekBar;
    private MicroTrimView pitchTrim;
    private SeekBar secondSeekBar;
    private MicroTrimView rollTrim;
    private SeekBar thirdSeekBar;
    private MicroTrimView microTrimView;
    private SeekBar evSeekBar;
    private MicroTrimView throttleTrim;
    private SeekBar fourthSeekBar;
    private CaliMagDialog caliMagDialog;
    private SeekBar fifthSeekBar;
    private RadioGroup modeGroup;
    private RadioGroup handModeGroup;
    private int dataWidthCache;
    private RadioGroup followModeGroup;
    private RadioGroup radioGroupD;
    private ManualView manualView;
    private RadioGroup radioGroupE;
    private MotionView motionView;
    private IjkVideoView videoView;
    private RadioGroup filterRadioGroup;
    private MultiRadioGroup firstRadioGroup;
    private MultiRadioGroup multiGroupFirst;
    private MultiRadioGroup multiGroupSecond;
    private RadioButton modeRadioA;
    private ImageView coverImage;
    private RadioButton modeRadioB;
    private RadioButton radioButtonOne;
    private boolean isLandscape;
    private RadioButton radioButtonTwo;
    private StatusReceiver broadcastStateReceiver;
    VideoDecoder bizhangTimer;
    private RadioButton leftModeButton;
    private RadioButton rightModeButton;
    private TextView labelTwo;
    private boolean cameraPreviewActive;
    private SeekBar countdownBar;
    private View contentView;
    private boolean cameraReady;
    TextView countdownLabel;
    private ProtocolBase droneController;
    private TextView statusText2;
    private boolean isGpsEnabled;
    TextView countdownText;
    private boolean isActive;
    private TextView batteryText;
    private boolean isReady;
    private RecordCountdownTimer countdownTimer;
    private TextView distanceTextThird;
    Song currentSong;
    private TextView evText;
    String currentSongPath;
    private PagerTabStrip tabStrip;
    boolean isLoadingMedia;
    int currentPageIndex;
    private View overlayView;
    private TextView infoText;
    private TextView orientationState;
    private SwitchButton predictionSwitch;
    private TextView hideRightLabel;
    private ConfirmCaliDialog confirmDialog;
    private boolean isBusy;
    private boolean captureRequested;
    SwitchButton eisSwitch;
    private TextView labelTwentyTwo;
    private boolean canCapture;
    private RecordingController recorder;
    ImageView backgroundCtrlButton;
    private RecordingThread recordingThread;
    private CameraDevice streamSession;
    /**
     * Starts at 1 and is overwritten with the display rotation value each time toggleMotionMode
     * runs.
     */
    private int currentMode = 1;
    /**
     * 1280x720 is used only until a successful startPreview reads the real stream size, which the
     * camera's own video format then overrides when it is available.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private boolean autoHideButton = false;
    private Runnable dotBlinkRunnable;
    private int elapsedSeconds;
    private float durationSeconds;
    private float zoomLevel;
    private float cropHeight;
    private float dragStartX;
    private float dragStartY;
    private float cropOffsetX;
    private float cropOffsetY;
    private boolean rotationTapped;
    private boolean isSeeking;
    // 滤镜相关
    private int filterIndex;
    /**
     * Countdown length in milliseconds. It is read once when the RecordCountdownTimer is first
     * built and is shown in whole seconds, so 90000 shows as the formatted 90 seconds.
     */
    public int countdownMillis;
    boolean isFolded;
    List<FileInfo> fileList;
    private int frameRate2;
    private boolean isStreamStarted;
    private int appStateMode;

    /**
     * Message code on eventHandler. Every sender removes pending copies first, so at most one
     * finish message is queued at a time.
     */
    private static final int STATUS_MUSIC_FINISH = 2584;

    /**
     * Reads the previewing flag straight from streamSession, so streamSession must be non-null
     * before any caller (takePhoto included) runs, or a NullPointerException follows.
     */
    private boolean isStreaming() {
        return streamSession.previewing;
    }
    /**
     * The receiver object is created once and reused. It is registered on the application instance
     * rather than the activity, so calling this twice registers the same object a second time.
     */
    private void registerEventReceiver() {
        if (broadcastStateReceiver == null) {
            broadcastStateReceiver = new StatusReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.rxdrone_device_file_updated");
        intentFilter.addAction("com.rxdrone_format_sdcard");
        intentFilter.addAction("com.rxdrone_language_change");
        intentFilter.addAction("com.rxdrone_device_file_json_updated");
        intentFilter.addAction("com.rxdrone_take_photo");
        intentFilter.addAction("com.rxdrone_take_video");
        intentFilter.addAction("com.rxdrone_time_finish");
        intentFilter.addAction("com.rxdrone_time_finish_video");
        intentFilter.addAction("com.rxdrone_hold");
        intentFilter.addAction("com.rxdrone_rssi");
        MainApplication.getInstance().registerReceiver(broadcastStateReceiver, intentFilter);
    }
    /**
     * Deletes every file in the cache directory whose name contains "pano_num", and returns
     * quietly when the directory does not exist.
     */
    private void deleteLeftoverPanoFiles() {
        List<File> fileList = new LinkedList<>();
        File dir = new File(StoragePaths.cachePath);
        if (!dir.exists()) return;
        for (File file : dir.listFiles()) {
            if (file.getName().contains("pano_num")) {
                file.delete();
            }
        }
    }
    /**
     * Puts the preview back to identity: no rotation, scale 1, drag and crop offsets zeroed, zoom
     * 1 and the label reading "1.0x". rotationTapped is set to true as part of the reset.
     */
    private void resetPreviewTransform() {
        videoView.setRotation(0);
        videoView.setCropRect(0.0F, 1.0F, 0.0F, 0.0F);
        videoView.setPivot(videoView.getPivotX(), videoView.getPivotY());
        dragStartX = 0.0f;
        dragStartY = 0.0f;
        cropOffsetX = 0.0f;
        cropOffsetY = 0.0f;
        rotationTapped = true;
        videoView.setScale(1.0f,1.0f);
        cropHeight = 1.0f;
        zoomLevel = 1.0f;
        orientationState.setText("1.0x");
    }
    /**
     * When the stream is running, the photo is taken from the renderer: captureRequested is set, a
     * render listener is installed and the renderer is stopped, with a click sound. In
     * autoHideButton mode a not-supported message is shown instead.
     */
    private void takePhoto() {
        if (isStreaming()) {
            if (autoHideButton) {
                LogHelper.setFilePath(getString(R.string.not_supported_in_rtsp_mode));
                return;
            }
            captureRequested = true;
            setupRenderListener();
            videoView.stopRenderer();
            SoundPlayer.getInstance().playClick();
            return;
        }
        // The tip is shown only when both isGpsEnabled and isReady are false. If either one is
        // true, the method falls through to the log line.
        if (!isGpsEnabled && !isReady) {
            LogHelper.setLogTag(getString(R.string.open_rts_tip));
            return;
        }
        Logger.info(className, "photo===");
    }
    private void markStopPending() {
        canCapture = true;
    }
    /**
     * Disables the switch when the camera reports at most one supported value for the property.
     * The checked state mirrors whether the current value is non-zero: with value 1 and options
     * [0, 1], the switch stays enabled and is checked.
     */
    private void updateSwitchState() {
        // 55076: camera property id of the switch
        int value = camera.getPropertyValue(55076);
        List<Integer> options = camera.getSupportedValues(55076);
        boolean isEnabled = value != 0;
        // A null options list is treated the same as a list with one entry.
        if (options == null || options.size() <= 1) {
            if (eisSwitch != null) {
                eisSwitch.setEnabled(false);
            }
        }
        if (eisSwitch != null) {
            eisSwitch.setChecked(isEnabled);
        }
    }
    /**
     * When trims were saved, each trim view is positioned from preferences, with 128 as the
     * default for missing keys. Otherwise all four views are reset to 128.
     */
    private void restoreTrimPositions() {
        SharedPreferences prefs = PrefsUtil.getPreferences(getContext());
        if(application.isTrimSaved()) {
            // These lines only log the stored values and change no state.
            Logger.info(className, "trim1 = " + prefs.getInt("trim1",128));
            Logger.info(className, "trim2 = " + prefs.getInt("trim2",128));
            Logger.info(className, "trim3 = " + prefs.getInt("trim4",128));
            pitchTrim.setPosition(prefs.getInt("trim1",128));
            rollTrim.setPosition(prefs.getInt("trim2",128));
            microTrimView.setPosition(prefs.getInt("trim4",128));
            throttleTrim.setPosition(prefs.getInt("trim4",128));
        } else {
            pitchTrim.setPosition(128);
            rollTrim.setPosition(128);
            microTrimView.setPosition(128);
            throttleTrim.setPosition(128);
        }
    }
    /**
     * The display rotation is stored first, then isLandscape is flipped. Going from true to false
     * enters motion control and marks the manual view as motion mode. Going from false to true
     * centres the active rudder stick at (128, 128) for the current hand mode, sets channel-one
     * trim and raw value to 128, and enters manual mode.
     */
    private void toggleMotionMode() {
        currentMode = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (isLandscape) {
            motionView.setGrayFlagr(true);
            isLandscape = false;
            initMotionControl();
            manualView.setMotionModeN(true);
        } else {
            isLandscape = true;
            if(application.isLeftHandMode()) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
            droneController.setChannelOneTrim(128);
            droneController.setChannelOneRaw(128);
            enterManualMode();
        }
    }
    /**
     * The dialog is created once and reused. The showing check keeps a second tap from showing the
     * same dialog twice.
     */
    private void showCalibrationDialog() {
        if (caliMagDialog == null) {
            caliMagDialog = CaliMagDialog.newInstance();
        }
        if (!caliMagDialog.isDialogShowing()) {
            caliMagDialog.show(getActivity().getSupportFragmentManager(), "calibration");
        }
    }
    /**
     * Returns at once when filters are unsupported. Each call flips isSeeking. The dialog callback
     * stores the chosen index and applies it to the video view, and startPreview applies the same
     * index again on every later start.
     */
    private void showFilterDialog() {
        if (!MainApplication.isFilterSupported) return;
        isSeeking = !isSeeking;
        new RenderDialog(getActivity(), filterIndex, new ValueCallback() {
            @Override
            public void onResult(Object value) {
                // The callback value is cast and unboxed to int, so a result that is not an
                // Integer throws a ClassCastException here.
                filterIndex = (int) value;
                int currentIndex = filterIndex;
                videoView.setFilter(filterIndex);
            }
        }).show();
    }
    /**
     * The dialog and its listener are built once. Position 0 sends command byte 2, position 1
     * sends 4 and position 2 sends 1, each after sound effect 2; any other position plays the
     * sound but sends nothing.
     */
    private void showGpsCaliDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmCaliDialog(getActivity(), new ConfirmCaliDialog.OnCaliSelectListener() {
                @Override
                public void onCaliSelected(int position, int someInt) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (position == 0) {
                        droneController.sendCommandByte((byte) 2);
                    } else if (position == 1) {
                        droneController.sendCommandByte((byte) 4);
                    } else if (position == 2) {
                        droneController.sendCommandByte((byte) 1);
                    }
                }
            }, -1);
        }
        // The selection is cleared to -1 on every call, so a previous choice never shows as
        // preselected.
        confirmDialog.setSelectedIndex(-1);
        confirmDialog.showWithTexts(2,getString(R.string.althold), getString(R.string.gps_gps_mode), getString(R.string.change_hold_mode), getString(R.string.gps_control));
    }
    /**
     * Shows the cover and label and starts the dot blink. With isFolded set, the bar maximum
     * becomes the song length in seconds (95000 ms gives 95), progress is zeroed, and the
     * countdown timer and music player are started.
     */
    private void startVideoPlayback() {
        coverImage.setVisibility(View.VISIBLE);
        labelTwo.setVisibility(View.VISIBLE);
        eventHandler.post(dotBlinkRunnable);
        if (isFolded) {
            countdownBar.setMax(currentSong.getDuration() / 1000);
            String totalCountdown = TimeFormatter.formatSeconds(countdownMillis / 1000);
            countdownLabel.setText("" + totalCountdown);
            countdownText.setText("00:00");
            countdownBar.setProgress(0);
            startCountdownTimer();
            MusicPlayerController.getInstance().play(getActivity(), currentSong.path);
        }
    }
    /**
     * Does nothing without a connected session. When the camera lacks property 55280, the preview
     * is stopped unless property 55044 is present, and then prepare runs on a new thread.
     */
    private void checkAndStartPreview() {
        if (streamSession == null) {
            return;
        }
        if (!streamSession.isConnected()) {
            return;
        }
        if (!camera.hasProperty(55280)) {
            if (!camera.hasProperty(55044)) {
                stopPreview();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A failed prepare sets appStateMode to 1. A successful one leaves
                    // appStateMode unchanged.
                    if (!cameraControl.prepare()) {
                        appStateMode = 1;
                    }
                }
            }).start();
        }
    }
    /**
     * Each guard returns silently: the surface must be initialised, the session connected,
     * deviceState and camera set, no preview already running, and preview supported by the camera.
     */
    final void startPreview() {
        Logger.info(className, "start startPreview hasInitSurface=" + isStreamStarted);
        if (!isStreamStarted) {
            return;
        }
        if (streamSession == null) {
            return;
        }
        if (!streamSession.isConnected()) {
            return;
        }
        if (deviceState == null) {
            Logger.info(className, "null point");
            return;
        }
        if (camera == null) {
            return;
        }
        if (streamSession.previewing) {
            return;
        }
        boolean supportPreview = camera.isSupportPreview();
        Logger.info(className, "start startPreview isSupportPreview=" + supportPreview);
        if (!supportPreview) {
            return;
        }
        initDetector();
        // Stream dumping needs its directory created first. A failure to enable the dump is only
        // printed, and the preview still starts.
        if (PreviewFlags.dumpStreamEnabled) {
            String path = Environment.getExternalStorageDirectory().toString() + "/MobileCam/Resoure/Raw/";
            FileTools.Companion.createDirectory(path);
            try {
                ICatchPancamConfig.getInstance().enableDumpTransportStream(true, path);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Positive cache times below 200 are raised to 200, so 50 becomes 200. Zero or negative
        // values, and values of 200 or more, pass through unchanged. On Android 10 (API 29) and
        // newer the value is forced to 0, and the result is passed along with 2000.
        int cacheTime = camera.getPreviewCacheTime();
        if (cacheTime > 0 && cacheTime < 200) {
            cacheTime = 200;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            cacheTime = 0;
        }
        Logger.info(className, "setPreviewCacheParam cacheTime:" + cacheTime);
        ICatchPancamConfig.getInstance().setPreviewCacheParam(cacheTime, 2000);
        ICatchStreamParam param = createStreamParam();
        Tristate retValue;
        // Panorama mode sets the preview size from the stream parameters and starts through
        // deviceState. Otherwise streamController is given bizhangTimer as its decoder and
        // started.
        if (PreviewFlags.panoramaMode) {
            PreviewSizeUtil.setPreviewSize(param.getWidth(), param.getHeight());
            retValue = deviceState.startStream(param);
            Logger.info(className, "panoramaPreviewPlayback.start");
        } else {
            streamController.setVideoDecoder(bizhangTimer);
            retValue = streamController.start(param, false);
        }
        // On success, previewing is set and the size is taken from streamController, then replaced
        // by the camera's video format when one is returned. On failure, previewing stays false,
        // so the guard above lets a later call try again.
        if (retValue == Tristate.NORMAL) {
            streamSession.previewing = true;
            videoWidth = streamController.getVideoWidth();
            videoHeight = streamController.getVideoHeight();
            if (camera != null) {
                ICatchVideoFormat videoFormat = camera.getVideoFormat();
                if (videoFormat != null) {
                    videoWidth = videoFormat.getVideoW();
                    videoHeight = videoFormat.getVideoH();
                }
            }
        } else {
            streamSession.previewing = false;
        }
        // Runs whether the start succeeded or failed.
        dataWidthCache = cameraControl.getDataWidth();
        Logger.info(className, "dataHeight= " + videoHeight + " ,dataWidth= " + videoWidth);
        // The GL surface is sized from the frame source's format only when both the source and its
        // format are non-null.
        FrameSource frameSource = streamController.getFrameSource();
        if (frameSource != null) {
            ICatchVideoFormat videoFormat = frameSource.getVideoFormat();
            if (videoFormat != null) {
                 videoView.setGlSurfaceSize(videoFormat.getVideoW(), videoFormat.getVideoH());
            }
        }
        // Mode, the stored filter index and the frame interval are reapplied on every start, so
        // the filter choice survives a restart of the stream.
        videoView.setMode(0);
        videoView.setFilter(filterIndex);
        videoView.setFrameRate(getFrameInterval(application.getCameraConfig().getFrameRate()));
        Logger.info(className, "end startPreview retValue=" + retValue);
        // The background change is posted to the UI thread and skipped when the fragment has no
        // activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundCtrlButton.setImageResource(R.color.black);
                }
            });
        }
    }
    /**
     * The controller and its listener are created on first use only.
     */
    private void startRecording() {
        if (recorder == null) {
            recorder = new RecordingController(getContext());
            recorder.setListener(new PanoListener() {
                @Override
                public void onFinished(String s) {
                    // With a song attached (isFolded and a non-null URL), the output path is saved
                    // and the finish message is rescheduled for 1 second later. Otherwise the file
                    // is scanned into the media store as video/mp4.
                    if (isFolded && currentSong != null && currentSong.getUrl() != null) {
                        currentSongPath = s;
                        eventHandler.removeMessages(STATUS_MUSIC_FINISH);
                        eventHandler.sendEmptyMessageDelayed(STATUS_MUSIC_FINISH, 1000);
                    } else {
                        FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(s), "video/mp4");
                    }
                }

                @Override
                public void onError() {
                    // Runs on the UI thread. The storage-permission hint is appended to the
                    // failure text only when WRITE_EXTERNAL_STORAGE is not granted.
                    getActivity().runOnUiThread(() -> {
                        String failMsg = getString(R.string.record_fail);
                        if (ContextCompat.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            failMsg += "--" + getString(R.string.request_sdcard_permission);
                        }
                        LogHelper.setLogTag(failMsg);
                    });
                }
            });
        }
        // Recording starts only while the encoder is idle, so repeated taps never restart a
        // running recording. The file name is "REC_t" followed by the current epoch milliseconds,
        // and the size comes from the saved application width and height.
        if (recorder != null && !recorder.isEncoderActive()) {
            isBusy = true;
            frameCount = 0;
            currentSongPath = StoragePaths.cameraPath + "/REC_t" + System.currentTimeMillis() + ".mp4";
            Logger.info(className, "startRecording-videoWidthSave= " + application.videoWidthSave + " ,videoHeightSave= " + application.videoHeightSave);
            recorder.startRecording(application.videoWidthSave, application.videoHeightSave, 12441600, currentSongPath,frameRate2);
            startVideoPlayback();
        }
    }
    /**
     * The timer is built once from countdownMillis with a 1-second tick, so a later change to
     * countdownMillis does not reach an existing timer. The elapsed counters are zeroed before
     * each start.
     */
    private void startCountdownTimer(){
        if (countdownTimer == null) {
            countdownTimer = new RecordCountdownTimer(countdownMillis, 1000L);
        }
        countdownBar.setVisibility(View.VISIBLE);
        countdownLabel.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        elapsedSeconds = 0;
        durationSeconds = 0;
        countdownTimer.start();
    }
    /**
     * Returns when either the session or the controller is missing. The previewing flag is cleared
     * before the stop call.
     */
    private void stopPreview() {
        if (streamSession == null || streamController == null) {
            return;
        }
        if (PreviewFlags.dumpStreamEnabled) {
            ICatchPancamConfig.getInstance().disableDumpTransportStream(true);
        }
        // In panorama mode the stream is stopped only while flagged as previewing. In the other
        // mode, the controller is also stopped when it still reports streaming although the flag
        // is already false.
        if (PreviewFlags.panoramaMode) {
            if (deviceState != null && streamSession.previewing) {
                streamSession.previewing = false;
                deviceState.stopStream();
                Logger.info(className, "panoramaPreviewPlayback.stop");
            }
        } else {
            if (streamSession.previewing) {
                streamSession.previewing = false;
                streamController.stop();
            } else if (streamController.isStreaming()) {
                streamController.stop();
            }
        }
        // After the renderer is cleared, the background image is chosen by flavor and, for flavor
        // 0, by style. Values with no branch leave the current image in place.
        videoView.clearTextureRenderer(false);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(MainApplication.appFlavor == 0) {
                        if(MainApplication.backgroundStyle == 0) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_0);
                        } else if(MainApplication.backgroundStyle == 1) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_1);
                        } else if(MainApplication.backgroundStyle == 2) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_2);
                        } else if(MainApplication.backgroundStyle == 3) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if(MainApplication.appFlavor == 1) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_xil);
                    } else if(MainApplication.appFlavor == 2) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_csj);
                    } else if(MainApplication.appFlavor == 3) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_4drc);
                    }
                }
            });
        }
    }
    /**
     * Acts only while isHeld is true, and clears isHeld after stopping the thread, so a second
     * call does nothing. The same song-or-scan choice as the recorder's finish callback is then
     * applied to currentSongPath.
     */
    private void stopRecording() {
        if (isHeld) {
            videoView.setRecordState(isBusy);
            recordingThread.stopRecording();
            isHeld = false;
            if (isFolded && currentSong != null && currentSong.getUrl() != null) {
                eventHandler.removeMessages(STATUS_MUSIC_FINISH);
                eventHandler.sendEmptyMessageDelayed(STATUS_MUSIC_FINISH, 1000);
            } else {
                FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(currentSongPath), "video/mp4");
            }
        }
    }
    /**
     * resumeRecording is called before stopRecording, and isBusy is cleared in between. Both calls
     * are skipped when no controller exists.
     */
    private void stopVideoRecording() {
        if (recorder != null) {
            recorder.resumeRecording();
        }
        isBusy = false;
        if (recorder != null) {
            recorder.stopRecording();
        }
    }
    /**
     * Resets paging and the loading flag, empties fileList (which must be non-null), hides the
     * list and the empty text, and releases the stitcher.
     */
    private void resetPlaybackState() {
        currentPageIndex = 0;
        isLoadingMedia = false;
        fileList.clear();
        mediaRecyclerView.setVisibility(View.GONE);
        emptyMediaText.setVisibility(View.GONE);
        ImageStitcher.release();
    }

}
