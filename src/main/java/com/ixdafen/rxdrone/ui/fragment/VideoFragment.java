package com.ixdafen.rxdrone.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.callback.BitmapListener;
import com.ixdafen.callback.StatusListener;
import com.ixdafen.callback2.ActionListener;
import com.ixdafen.callback2.IntCallback;
import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.core.event.debug.DebugOverlay;
import com.ixdafen.core.event.debug.VideoDebugOverlay;
import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.core.projection.ScreenProjector;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.gps.protocol.GpsHyProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.image.transform.BitmapTransformer;
import com.ixdafen.media.recording.PhotoRecorder;
import com.ixdafen.media.recording.RecorderFactory;
import com.ixdafen.media.recording.RecorderManager;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.device.record.IdleRecordState;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.ConfirmFlightDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog.OnCaliSelectListener;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.RenderDialog;
import com.ixdafen.rxdrone.ui.dialog.VideoFuncDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.CountdownTimer;
import com.ixdafen.rxdrone.ui.widget.FrameProcessor;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.ObstacleOverlay;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SelectDialog;
import com.ixdafen.rxdrone.ui.widget.SpacesItemDecoration;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.YuvToRgbConverter;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordListener;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.ui.widget.media.VideoRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer;
import com.ixdafen.rxdrone.ui.widget.media.VideoTextureRenderer2;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.FlipCommands;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.MediaUtils;
import com.ixdafen.rxdrone.util.P2pManager;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.SpeechHelper;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.WifiHelper;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.TimeFormatter;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.rxdrone.video.record.IdleRecordingOperation;
import com.ixdafen.rxdrone.video.record.LocalRecording;
import com.ixdafen.rxdrone.video.record.StopRecordingOperation;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.sdk.event.panel.PanelController;
import com.ixdafen.sdk.gamepad.OnKeyEventListener;
import com.ixdafen.stream.PlayerControl;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.utils.Code;
import com.nortavel.ImageStitcher;
import com.nortavel.openCVJni;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.syrelio.imageloader.core.ImageLoader;
import org.syrelio.imageloader.core.model.UriInfo;

import pano.control.PanoListener;
import pano.control.record.RecordingThread;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 视频界面
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {


    private TextView titleText;
    private View functionLeftView;
    AppCompatImageButton backButton;
    private AppCompatButton confirmButton;
    private RectView rectView;
    private boolean isFlying;
    private TextView emptyLabel;
    ImageView backgroundCtrlImage;
    AppCompatImageButton galleryButton;
    private AppCompatButton cancelButton;
    private IjkVideoView videoView;
    boolean isConnected;
    private RecordingController recordingController;
    private TextView isoText;
    ImageView backImage;
    AppCompatImageButton settingButton;
    private boolean isGpsMode;
    private IjkVideoView smallVideoView;
    private RecordingThread recordingThread;
    ImageView cameraSwitchImage;
    AppCompatButton calibrateConfirmButton;
    private boolean isHeadless;
    private ShareTextureView shareTextureView;
    private boolean isTakingPhoto;
    ImageView batteryIcon;
    private TextView gpsFlightModeText;
    private boolean isSettingShown;
    private AppCompatImageButton adjustRtsResolutionButton;
    private int retryCount;
    ImageView fileImage;
    private TextView heightLimitText;
    private boolean isFunctionShown;
    private AppCompatImageButton drawLineButton;
    private TextView zoomLabel;
    ImageView folderImage;
    private TextView distanceLimitText;
    private boolean isRtspMode;
    private ProgressBar loadingBar;
    private SeekBar heightLimitBar;
    ImageView exitPastimeImage;
    private TextView returnHeightText;
    private boolean isVrMode;
    private ImageView previewImage;
    private SeekBar distanceLimitBar;
    ImageView gpsDroneWeixingImage;
    private TextView batteryWarningText;
    private boolean isLocked;
    private AppCompatImageButton cameraSwitchButton;
    private SeekBar returnHeightBar;
    ImageView gpsDroneDiciImage;
    private TextView whiteBalanceText;
    private boolean isGestureMode;
    private TableLayout hudView;
    private SeekBar whiteBalanceBar;
    private TextView exposureText;
    private boolean isTrackMode;
    private NotifyDialog notifyDialog;
    private SeekBar isoBar;
    ImageView fileAltImage;
    private TextView musicNameText;
    private boolean isFollowMode;
    private GestureDetector2 gestureDetector;
    private SeekBar exposureBar;
    ImageView flyImage;
    private TextView gpsDroneDiciText;
    private boolean isCalibrating;
    private PowerManager.WakeLock wakeLock;
    private RadioGroup handModeGroup;
    ImageView gestureThumbImage;
    private TextView angleText;
    private ImageView thumbImage;
    private RealtimeStream realtimeStream;
    private RadioGroup mapModeGroup;
    ImageView signalIcon;
    private TextView lonText;
    private AppCompatImageView logoImage;
    private VideoActionReceiver fileReceiver;
    private CaliMagDialog caliMagDialog;
    private RadioGroup speedGroup;
    ImageView gpsIcon;
    private TextView latText;
    private AppCompatImageView statusImage;
    private CommandCallback commandCallback;
    private RadioGroup resolutionGroup;
    ImageView compassIcon;
    private TextView heightText;
    private TextView speedText;
    private IntercomManager intercomManager;
    private TextView distanceText;
    private TextView headingText;
    private PhotoRecorder photoRecorder;
    private double lastLatitude;
    private RadioGroup videoModeGroup;
    ImageView speedIcon;
    private TextView rollText;
    private TextView signalText;
    private StreamRecorder streamRecorder;
    private double lastLongitude;
    ImageView recordIcon;
    private TextView pitchText;
    private TextView voltageText;
    private NotifyDialog cardTipDialog;
    private double lastAltitude;
    ImageView photoIcon;
    private TextView yawText;
    private TextView flightTimeText;
    private PlayerControl playerControl;
    private long lastUpdateTime;
    private MultiRadioGroup multiGroup;
    ImageView musicFuncImage;
    private TextView gpsDroneHeightText;
    private TextView homeDistanceText;
    private DeviceClient deviceClient;
    private RadioButton leftHandRadio;
    ImageView lightIcon;
    private TextView gpsDroneSpeedText;
    private ImageView directionImage;
    private RadioButton rightHandRadio;
    ImageView lockImage;
    private TextView gpsModeText;
    private ImageView droneIcon;
    private boolean isMusicPlaying;
    private RadioButton lowSpeedRadio;
    ImageView followIcon;
    private TextView gpsDroneWeixingText;
    private ImageView homeIcon;
    private boolean isSdCardReady;
    private RadioButton midSpeedRadio;
    ImageView circleIcon;
    private TextView gpsDroneBatText;
    private ImageView phoneIcon;
    private boolean isStreamOpen;
    private RadioButton highSpeedRadio;
    ImageView waypointIcon;
    private TextView calibrateMagBtn;
    private ImageView arrowImage;
    private boolean isBizhangOn;
    private RadioButton hdRadio;
    ImageView returnIcon;
    private TextView calibrateGyroBtn;
    private ImageView pointerImage;
    private boolean isLimitNewer;
    private RadioButton fullHdRadio;
    ImageView takeoffIcon;
    private TextView calibrateInsBtn;
    private ImageView horizonImage;
    private boolean isSaveToSd;
    VideoDecoder videoDecoder;
    private RadioButton singlePhotoRadio;
    ImageView landIcon;
    private TextView flipBtn;
    private ImageView levelImage;
    FrameStabilizer frameStabilizer;
    private View rootView;
    private RadioButton burstPhotoRadio;
    ImageView vrIcon;
    private RelativeLayout videoLayout;
    private ImageView warningImage;
    PreviewWidget previewWidget;
    private ProtocolBase dataParser;
    private RadioButton timerPhotoRadio;
    AppCompatImageButton bodyButton;
    private RelativeLayout smallVideoLayout;
    private VerticalSeekBar altitudeSeekBar;
    private SeekBar countdownBar;
    private boolean isLeftHand;
    private RadioButton normalVideoRadio;
    AppCompatImageButton headnessButton;
    private RelativeLayout mapLayout;
    private LinearLayout bizhangTipLayout;
    TextView countdownLabel;
    private boolean isFullScreen;
    private RadioButton slowVideoRadio;
    AppCompatImageButton exitButton;
    private RelativeLayout controlLayout;
    TextView countdownText;
    private boolean isMenuShown;
    private RadioButton fastVideoRadio;
    AppCompatImageButton videoButton;
    private RelativeLayout settingLayout;
    private LinearLayout gpsStateLayout;
    private CountdownProgress countdownProgress;
    private RadioButton normalMapRadio;
    AppCompatImageButton photoButton;
    private MicroTrimView throttleTrimView;
    private RadioGroup wkModeGroup;
    Song currentSong;
    private ViewPager viewPager;
    private RadioButton satelliteMapRadio;
    AppCompatImageButton musicModeButton;
    private MicroTrimView yawTrimView;
    RecyclerView mediaRecyclerView;
    private PagerTabStrip tabStrip;
    private RadioButton hybridMapRadio;
    AppCompatImageButton takeoffButton;
    private MicroTrimView pitchTrimView;
    private TextView mediaEmptyText;
    private ArrayList<View> pageViews;
    private RadioButton defaultRadio;
    AppCompatImageButton landButton;
    private MicroTrimView rollTrimView;
    private DeviceMediaThumbAdapter thumbAdapter;
    private VideoFuncDialog videoFuncDialog;
    String recordedVideoPath;
    private ArrayList<String> fileNames;
    private RadioButton classicalRadio;
    AppCompatImageButton stopButton;
    private LinearLayout funcLeftLayout;
    private LinearLayout mediaListLayout;
    boolean isAudioPlaying;
    private View functionView;
    private RadioButton circleRadio;
    int playIndex;
    private View overlayView;
    private RadioButton followRadio;
    private View settingView;
    private RadioButton waypointRadio;
    AppCompatImageButton rollButton;
    private LinearLayout leftPanelLayout;
    private PagerSettingAdapter settingAdapter;
    private RadioButton gestureRadio;
    AppCompatImageButton gravityButton;
    private LinearLayout funcRightLayout;
    private SwitchButton bizhangSwitch;
    private RadioButton rockerRadio;
    AppCompatImageButton gestureButton;
    private ImageStitcher imageStitcher;
    private SwitchButton saveSdSwitch;
    private RadioButton autoRadio;
    AppCompatImageButton trackButton;
    private ManualView manualView;
    private GpsCaliDialog gpsCaliDialog;
    private SwitchButton limitNewerSwitch;
    private RadioButton manualRadio;
    AppCompatImageButton mapButton;
    private MotionView motionView;
    private boolean cameraSwitchDone;
    private SwitchButton altHoldSwitch;
    private RadioButton lockRadio;
    AppCompatImageButton vrButton;
    private View cameraOverlay;
    private boolean cameraSwitching;
    private SwitchButton headlessSwitch;
    private CircleImageView circleImage;
    AppCompatImageButton lightButton;
    private View functionMenuView;
    private boolean drawLineEnabled;
    private GpsCaliDialog warningDialog;
    private SwitchButton gravitySwitch;
    AppCompatImageButton hideButton;
    private View functionRightView;
    RxMapView mapView;
    Bitmap snapshotBitmap;
    private SwitchButton vrSwitch;
    private View debugView;
    AppCompatImageButton lockButton;
    private View gpsSettingView;
    private NotifyDialog errorDialog;
    private TextView versionText;
    private View planeSettingsView;
    AppCompatImageButton followButton;
    private View trimSettingView;
    private boolean isRecording;
    private int speedLevel = 1;
    private int currentMode = -1;
    /**
     * Default video size. It is the same 1280x720 as the layout that the scale factors below are
     * measured against.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int modeIndex = 7;
    private int defaultMode = 2;
    private int downloadProgress = 0;
    int downloadProgressDelay = 40;
    public double droneLatitude = 0.0;
    public double droneLongitude = 0.0;
    private int cameraType = 0;
    private boolean isCountingDown = false;
    private boolean isExiting = false;
    // screen size relative to the 1280x720 layout
    private float widthScale = MainApplication.screenWidth / 1280;
    /**
     * Scales vertical sizes against the 720-pixel-high layout, as widthScale does for the
     * 1280-pixel width.
     */
    private float heightScale = MainApplication.screenHeight / 720;

    /**
     * Drives the countdown bar, label and text. When it ends it hides them and, if a recording is
     * active, hands the next step to the UI handler. CountDownTimer calls onTick and onFinish on
     * the looper of the thread that created it, and both touch views, so it has to be created on
     * the UI thread.
     */
    private class CountdownProgress extends CountDownTimer {
        /**
         * millisInFuture should equal countdownDuration, because onTick works out elapsed time as
         * countdownDuration minus the time left. If the two differ, the shown seconds are off by
         * the difference.
         */
        public CountdownProgress(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // All three countdown views are hidden whether or not a recording is active.
            countdownBar.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            // Without an active recording nothing further is scheduled.
            if (isRecording) {
                // message 2560 continues the recording flow
                uiHandler.removeMessages(MSG_START_RECORD);
                // Clearing message 2560 before posting it leaves at most one pending, so a second
                // finish cannot queue the step twice. The step runs 100 ms after the countdown
                // ends.
                uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 100L);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed milliseconds so far. With countdownDuration 10000 and 7400 left, process is
            // 2600. The cast to int holds for any countdown shorter than about 24 days.
            int process = countdownDuration - (int) millisUntilFinished;
            // The bar gets whole seconds rounded to the nearest, so 2600 ms sets 3 and 2400 ms
            // sets 2. Its range is therefore read in seconds, not milliseconds.
            countdownBar.setProgress(Math.round(process / 1000.0f));
            int time = Math.round(process / 1000.0f);
            // The text uses the same rounded seconds as the bar, so the two always show the same
            // value on each tick.
            String timeStr = TimeFormatter.formatSeconds(time);
            countdownText.setText("" + timeStr);
        }
    }
    /**
     * 模式
     */
    private static final int CAMERA_MODE_NORMAL = 1;

    /**
     * 消息
     */
    private static final int MSG_START_RECORD = 2560;
    private static final int MSG_PHOTO_FALLBACK = 2561;
    private static final int MSG_GET_FILE_LIST = 2562;
    private static final int MSG_PROJECTION_CONTROL = 2563;
    private static final int MSG_DO_INTER_CONTROL = 2564;
    private static final int MSG_RECORD_ONE_FILE = 2565;

    private static final int MSG_CAMERA_SWITCH = 2568;
    private static final int MSG_SHOW_SNAPSHOT = 2569;
    private static final int MSG_HIDE_PANEL = 2576;
    private static final int MSG_RESET_FUNCTIONS = 2577;
    private static final int MSG_DEV_GPS_INFO = 2578;
    private static final int MSG_SEND_FOLLOW_POSITION = 2579;
    private static final int MSG_DEV_TAKE_OFF_LAND_STATE = 2580;
    private static final int MSG_DEV_ELECTRIC_LEVEL = 2581;
    private static final int MSG_GIMBAL_PITCH_RESET = 2582;
    private static final int MSG_DEV_CALI_MAG_RESULT = 2583;
    private static final int MSG_RECORD_SONG = 2584;
    private static final int MSG_DEV_CHANNEL_RANGE_UPDATE = 2585;

    private static final int MSG_DOWNLOAD_PROGRESS = 2592;
    private static final int MSG_HIDE_ZOOM_LABEL = 2593;
    private static final int MSG_REDRAW_TRACK = 2594;

    private int displayRotation = CAMERA_MODE_NORMAL;
    private TextView statusText;
    private RadioButton lowSpeedButton, highSpeedButton;
    private LinearLayout waypointLayout, bottomBar2, bizhangTip;
    private RadioGroup gestureGroup, modeGroup;
    ImageView iconImage;
    private TextView debugDistanceText;
    private SeekBar speedSeekBar, volumeSeekBar, brightnessSeekBar;
    private VerticalSeekBar yuntaiPitchSeekBar;
    AppCompatImageButton cameraButton;
    private AppCompatImageButton rtsPlayButton;
    private boolean panelVisible, panelPinned, recordOnDevice, useImperialUnits, isProjecting, talking, channel2Clamped, isTrimming;
    private CaliMagDialog calibrationDialog;
    Bitmap snapshotThumbnail;
    private float zoomScale = 1.0F;
    private ProtocolBase droneController;
    /**
     * Bound to the looper of the thread that constructs the fragment. Delayed messages keep
     * re-queuing until they are removed.
     */
    final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull android.os.Message msg) {
            // Messages are dropped once the fragment is detached, because many cases below cast
            // getActivity() to MainActivity.
            if (getActivity() == null) return false;
            switch (msg.what) {
                case MSG_RECORD_SONG: {
                    recordWithSong(currentSong);
                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    // Each tick adds 1 and re-posts after downloadProgressDelay ms, so reaching 100 takes
                    // about 100 × 40 ms = 4 s. The loop stops once the dialog is not showing. The
                    // counter is not reset here.
                    downloadProgress++;
                    if (notifyDialog != null && notifyDialog.isShowing()) {
                        notifyDialog.setProgress2(downloadProgress);
                        if (downloadProgress < 100) {
                            uiHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_PROGRESS, downloadProgressDelay);
                        } else {
                            dismissDialogs();
                        }
                    }
                    break;
                }
                case MSG_HIDE_ZOOM_LABEL: {
                    zoomLabel.setVisibility(View.GONE);
                    break;
                }
                case MSG_REDRAW_TRACK:
                    mapView.redrawTrack();
                    // Re-queues itself every 6000 ms until this message is removed.
                    uiHandler.sendEmptyMessageDelayed(MSG_REDRAW_TRACK, 6000);
                    break;
                case MSG_DEV_CHANNEL_RANGE_UPDATE:
                    // 1 sets the clamp flag and shows the tip, 2 clears both, and any other value
                    // is ignored.
                    int channelEvent = msg.arg1;
                    if (channelEvent == 1) {
                        channel2Clamped = true;
                        bizhangTip.setVisibility(View.VISIBLE);
                    } else if (channelEvent == 2) {
                        channel2Clamped = false;
                        bizhangTip.setVisibility(View.GONE);
                    }
                    break;
                case MSG_CAMERA_SWITCH: {
                    // The flag is only set here, so while it stays set, further switch requests
                    // are just logged.
                    if (!cameraSwitching) {
                        cameraSwitching = true;
                        panelVisible = false;
                        stopRealtimeStream();
                        // Toggles between index 0 and 1; any index other than 0 becomes 0.
                        int nextSelection = application.getAppSettings().getCameraIndex() == 0 ? 1 : 0;
                        application.getAppSettings().setCameraIndex(nextSelection);
                        // In RTSP mode the stream is reopened at once and the dialog closes after
                        // 500 ms. Otherwise nothing is reopened here, and the wait is 15000 ms.
                        if (isRtspMode) {
                            openRealtimeStream();
                            uiHandler.postDelayed(dismissDialogRunnable, 500);
                        } else {
                            uiHandler.postDelayed(dismissDialogRunnable, 15000);
                        }
                    } else {
                        Logger.info(className, "MSG_CAMERA_SWITCH: isSwitchCamera is true");
                    }
                    break;
                }
                case MSG_SHOW_SNAPSHOT:
                    if (snapshotThumbnail != null) {
                        gestureThumbImage.setVisibility(View.VISIBLE);
                        gestureThumbImage.setImageBitmap(snapshotThumbnail);
                        // Removing the pending hide first means each new snapshot restarts the 2 s
                        // timer instead of adding another hide.
                        uiHandler.removeCallbacks(clearPreviewRunnable);
                        uiHandler.postDelayed(clearPreviewRunnable, 2000);
                    }
                    break;
                case MSG_DO_INTER_CONTROL: {
                    if (isRtspMode) {
                        LogHelper.showToast(getString(R.string.not_supported_in_rtsp_mode));
                    } else {
                        DeviceClientHolder.getClient()
                                .tryToRTIntercom(!talking,
                                        new SendResponse() {
                                            @Override
                                            public void onResponse(Integer code) {
                                            }
                                        });
                    }

                    break;
                }
                case MSG_PHOTO_FALLBACK: {
                    // The photo is counted before the permission check, so it counts even when
                    // takeFallbackPhoto is skipped.
                    application.flightRecord.incrementPhotoCount();
                    MainApplication.getInstance().isWifiConnected();
                    if (!((MainActivity) getActivity()).checkStoragePermission()) return false;
                    takeFallbackPhoto();
                    break;
                }

                case MSG_START_RECORD: {
                    // The overlay recorder and device recording start before the checks below, so
                    // they are already running when a later check returns early.
                    application.flightRecord.incrementVideoCount();
                    boolean isWifi = MainApplication.getInstance().isWifiConnected();
                    if (isWifi && recordOnDevice) {
                        DeviceRecording.INSTANCE.startRecording(application);
                    }
                    if (!((MainActivity) getActivity()).checkStoragePermission()) return false;
                    if (!isVideoPlaying()) {
                        LogHelper.showToastInDefaultStyle(getString(R.string.open_rts_tip));
                        return false;
                    }
                    if (isRtspMode) {
                        LogHelper.showToast(getString(R.string.not_supported_in_rtsp_mode));
                        return false;
                    }
                    if (LanguageUtil.isFastClick(500)) {
                        LogHelper.showToastInDefaultStyle(getString(R.string.dialod_wait));
                        return false;
                    }
                    Logger.debug(className, "---is playing " + isVideoPlaying());
                    // The same message toggles recording: it calls release while recording and
                    // starts recording otherwise.
                    if (isRecording) {
                        release();
                    } else {
                        startWidgetRecording();
                    }
                    break;
                }
                case MSG_RECORD_ONE_FILE:
                    DeviceRecording.INSTANCE.recordOneFile(application);
                    break;
                case MSG_GET_FILE_LIST:
                    requestFileList();
                    break;
                case MSG_PROJECTION_CONTROL:
                    Logger.info(className, "MSG_PROJECTION_CONTROL:  isProjection=" + isProjecting);
                    DeviceClientHolder.getClient()
                            .tryToStreamingPush(!isProjecting,
                                    481 - 1, 273 - 1, 31 - 1,
                                    new SendResponse() {
                                        @Override
                                        public void onResponse(Integer code) {
                                            // Only response code 1 counts as success; anything
                                            // else is just logged.
                                            if (code != 1) {
                                                Logger.debug(className, "send failed!!!");
                                            }
                                        }
                                    });
                    break;
                case MSG_HIDE_PANEL:
                    if (panelVisible) {
                        // The pin is released along with the hide, so the panel is not left pinned
                        // while hidden.
                        panelPinned = false;
                        setControlsVisible(false);
                    }
                    break;
                case MSG_RESET_FUNCTIONS:
                    droneController.reset();
                    droneController.pause();

                    rollButton.setSelected(false);
                    headnessButton.setSelected(false);
                    headnessButton.setSelected(false);
                    rthImage.setSelected(false);
                    // This runs once per pending flag: the sticks are set to throttle 0 and pitch
                    // and roll 128, then the flag is cleared.
                    if (((MainActivity) getActivity()).controlSyncPending) {
                        droneController.setChannelThree(0);
                        droneController.setChannelTwo(128);
                        droneController.setChannelOne(128);
                        ((MainActivity) getActivity()).controlSyncPending = false;
                    }
                    break;
                case MSG_DEV_GPS_INFO:
                    // Every GPS update re-reads the controller from the activity, so the other
                    // cases use whichever controller was current at the last GPS message.
                    droneController = ((MainActivity) getActivity()).flightController;
                    DroneStatus droneStatus = droneController.getDroneInfo();
                    String unit = "m";
                    double scale = 1;
                    // Feet use 3.28 per metre, and results are truncated after scaling; for
                    // example, 10.0 m height shows "H:32ft". Only speed, distance and height are
                    // converted; the raw Roll/Lat/Lon/H/D lines stay unscaled.
                    if (useImperialUnits) {
                        scale = 3.28;
                        unit = "ft";
                    }
                    angleText.setText("A:" + ((int) droneStatus.yaw) + "°");
                    gpsDroneSpeedText.setText("V:" + ((int) (droneStatus.speed * scale)) + unit + "/s");
                    distanceText.setText("D:" + ((int) (droneStatus.distance * scale)) + unit);
                    gpsDroneHeightText.setText("H:" + ((int) (droneStatus.height * scale)) + unit);
                    gpsDroneWeixingText.setText("" + ((int) droneStatus.satellites));
                    gpsDroneDiciText.setText("" + droneStatus.magneticValue);
                    gpsDroneBatText.setText("" + droneStatus.batteryValue);
                    rollText.setText("Roll:" + droneStatus.roll);
                    pitchText.setText("Pitch:" + droneStatus.pitch);
                    yawText.setText("Yaw:" + droneStatus.yaw);
                    latText.setText("Lat:" + droneStatus.latitude);
                    lonText.setText("Lon:" + droneStatus.longitude);
                    heightText.setText("H:" + droneStatus.height);
                    debugDistanceText.setText("D:" + droneStatus.distance);
                    // Bands are 0–99, 100–199, 200–399 and 400 or more. A negative value matches
                    // none, so the icon keeps its previous image.
                    if (droneStatus.magneticValue >= 0 && droneStatus.magneticValue < 100) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici1);
                    } else if (droneStatus.magneticValue >= 100 && droneStatus.magneticValue < 200) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici2);
                    } else if (droneStatus.magneticValue >= 200 && droneStatus.magneticValue < 400) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici3);
                    } else if (droneStatus.magneticValue >= 400) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici4);
                    }
                    // Only levels 1 to 4 map to a charge icon; any other value shows the gray
                    // icon.
                    if (droneStatus.batteryLevel == 4) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_4);
                    } else if (droneStatus.batteryLevel == 3) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_3);
                    } else if (droneStatus.batteryLevel == 2) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_2);
                    } else if (droneStatus.batteryLevel == 1) {
                        batteryIcon.setImageResource(R.mipmap.bat_red_1);
                    } else {
                        batteryIcon.setImageResource(R.mipmap.bat_gray_4);
                    }
                    // The public coordinates are copied from the map view's fields after
                    // setTarget, not taken directly from the status.
                    mapView.setDronePosition(droneStatus.latitude, droneStatus.longitude);
                    droneLatitude = mapView.droneMapLatitude;
                    droneLongitude = mapView.droneMapLongitude;
                    if (calibrationDialog != null && calibrationDialog.isShowing()) {
                        calibrationDialog.setAngles((float) droneStatus.yaw, (float) droneStatus.roll, (float) droneStatus.pitch);
                    }
                    // Overlay values are truncated to int, so 12.9 m is recorded as 12.
                    application.flightRecord.setMaxDistance((int) droneStatus.distance);
                    application.flightRecord.setMaxHeight((int) droneStatus.height);
                    application.flightRecord.setHorizontalSpeed((int) droneStatus.speed);
                    application.flightRecord.setMaxSatellites(droneStatus.satellites);
                    application.flightRecord.setLatitude(droneStatus.latitude);
                    application.flightRecord.setLongitude(droneStatus.longitude);
                    // 1 zooms out, 2 zooms in, 0 hides the zoom label shortly after
                    if (droneStatus.zoomCommand == 0) {
                        // The hide is scheduled only while the label is visible. While a command
                        // is held at 1 or 2, every GPS message moves the scale by 0.1.
                        if (zoomLabel.getVisibility() == View.VISIBLE) {
                            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_LABEL, 700);
                        }
                    } else if (droneStatus.zoomCommand == 1) {
                        zoomLabel.setVisibility(View.VISIBLE);
                        setZoomScale(zoomScale - 0.1f);
                    } else if (droneStatus.zoomCommand == 2) {
                        zoomLabel.setVisibility(View.VISIBLE);
                        setZoomScale(zoomScale + 0.1f);
                    }
                    // The zoom command is cleared on the object getDroneInfo returns, so each zoom
                    // step is applied once and not again on the next GPS update.
                    DroneStatus droneStatus1 = droneController.getDroneInfo();
                    droneStatus1.zoomCommand = 0;
                    break;
                case MSG_SEND_FOLLOW_POSITION:
                    // Degrees are sent as integers scaled by 10,000,000; for example, 22.5432100
                    // becomes 225432100. The cast truncates toward zero, and ±180 degrees gives
                    // ±1,800,000,000, which still fits in an int.
                    int n2 = (int) (mapView.getCurrentWGS84().getLatitude() * 10000000);
                    int n3 = (int) (mapView.getCurrentWGS84().getLongitude() * 10000000);
                    droneController.sendFourAxis(n2, n3, 0, 10);
                    // Re-queues itself, so the target position is re-sent every 200 ms until this
                    // message is removed from the handler.
                    uiHandler.sendEmptyMessageDelayed(MSG_SEND_FOLLOW_POSITION, 200);
                    break;
                case MSG_DEV_TAKE_OFF_LAND_STATE:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    // Only arg2 == 1 changes state: arg1 1 marks the drone as flying, and arg1 2
                    // marks it as landed. All other combinations are ignored.
                    if (arg1 == 1) {
                        if (arg2 == 1) {
                            flyImage.setImageResource(R.mipmap.btn_comland);
                            isFlying = true;
                            // The flight log counts from the first take-off.
                            application.flightRecord.setStartTime(System.currentTimeMillis(), false);
                        }
                    } else if (arg1 == 2) {
                        if (arg2 == 1) {
                            flyImage.setImageResource(R.mipmap.btn_rising);
                            isFlying = false;
                        }
                    }
                    break;
                case MSG_DEV_ELECTRIC_LEVEL:
                    int level = msg.arg1;
                    // Levels 1 to 4 each select their own warning text. 0 and any other value hide
                    // the warning.
                    if (level == 0) {
                        batteryWarningText.setVisibility(View.GONE);
                    } else if (level == 1) {
                        batteryWarningText.setText(R.string.bat_low);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 2) {
                        batteryWarningText.setText(R.string.bat_low1);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 3) {
                        batteryWarningText.setText(R.string.bat_low2);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 4) {
                        batteryWarningText.setText(R.string.bat_low3);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else {
                        batteryWarningText.setVisibility(View.GONE);
                    }
                    break;

                case MSG_GIMBAL_PITCH_RESET:
                    // Trim is reset for either of these two protocol types, or whenever
                    // settingTitles is false. The seek bar is moved to the same 0x32 value only
                    // when arg1 is 1.
                    if (droneController instanceof GpsHyProtocol
                            || droneController instanceof DroneProtocolCodec
                            || !application.settingTitles) {
                        droneController.sendStickPair(0x32, 0x00);
                        if (msg.arg1 == 1) {
                            yuntaiPitchSeekBar.setProgress(0x32);
                        }
                        isTrimming = false;
                        pitchThrottled = false;
                    }
                    break;
                case MSG_TIME_UPDATE:
                    recTimeText.setText(TimeFormatter.formatSeconds(recordSeconds));
                    break;
                case MSG_CMD_RESULT_PHOTO:
                    LogHelper.showToast(msg.arg1 == 1 ? R.string.save_success : R.string.failure_photo);
                    break;
                case MSG_VIDEO_RECORD_TIME:
                    recTimeText.setText(TimeFormatter.formatSeconds(msg.arg1));
                    break;
                case MSG_DEV_CALI_MAG_RESULT:
                    if (calibrationDialog != null && calibrationDialog.isShowing()) {
                        calibrationDialog.setSpinMode(msg.arg1);
                    }
                    break;

            }
            return false;
        }
    });

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.info(className, "onPrepared");
            // The play button is hidden only in RTSP mode with a connected client.
            if (isRtspMode && DeviceClientHolder.getClient().isConnected()) {
                rtsPlayButton.setVisibility(View.GONE);
            }
            // Deferred by 100 ms, so setupVideoView below runs before the device name and settings
            // are refreshed.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDeviceName();
                    refreshDeviceSettings();
                    loadingBar.setVisibility(View.GONE);
                }
            }, 100L);
            setupVideoView();
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // The renderer is paused right after taking the new surface size.
            videoView.setRenderSize(width, height);
            videoView.pauseRenderer();
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // setupVideoView is also called from onPrepared, so it can run more than once for one
            // stream.
            setupVideoView();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
            Logger.debug(className, "Error: framework_err=" + framework_err + ",impl_err=" + impl_err);
            // The stream is stopped and the spinner hidden before the code is checked, so error
            // -10000 still tears playback down but shows no dialog. Returning true marks the error
            // as handled.
            stopRealtimeStream();
            loadingBar.setVisibility(View.GONE);
            if (framework_err == -10000) {
                return true;
            }
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_tips);
            builder.setMessage(R.string.fail_to_play);
            builder.setRefuseButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity may be gone by the time the button is tapped.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            errorDialog = builder.build();
            if (getActivity() != null) {
                errorDialog.show(getActivity().getSupportFragmentManager(), "ViewDialog");
            }
            return true;
        }
    };
    /**
     * Set when key 8, or key 100 in appMode 3, sends a command.
     */
    private boolean waitingResponse;
    private boolean fullScreen;
    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    private boolean mapExpanded;
    private SeekBar thirdSeekBar;
    private boolean rockerVisible;
    private SeekBar fourthSeekBar;
    private RadioGroup firstRadioGroup;
    private boolean videoStarted;
    private RadioButton firstRadioButton;
    private boolean selectionPending;
    private boolean switchingCamera;
    private RadioButton secondRadioButton;
    private TextView tipText;
    GestureDetector2 visionDetector;
    private RelativeLayout bottomLayout;
    private boolean soundEnabled;
    private RadioButton thirdRadioButton;
    private RelativeLayout contentLayout;
    private ArrayList<String> titleList;
    private LinearLayout topLayout;
    private LinearLayout funcLayout;
    private View contentView;
    private PagerSettingAdapter pagerAdapter;
    private LinearLayout optionPanel;
    private boolean avoidanceEnabled;
    private SwitchButton gestureSwitch;
    private CircleImageView circleImageView;
    /**
     * currMode -1 means no mode is set; avoidance shutdown restores it. lastMode is the mode key 6
     * re-enters.
     */
    private int pageIndex = 1;
    private int currMode = -1;
    private int lastMode = 2;
    /**
     * Dispatches gamepad key codes. Only the 500 ms debounce returns early; every other path falls
     * through to the common cleanup after the switch.
     */
    private OnKeyEventListener keyEventListener = new OnKeyEventListener() {
        @Override
        public void onKeyEvent(int key) {
            // Ignore repeated key events within 500 ms.
            if (LanguageUtil.isFastClick(500)) {
                return;
            }
            // The click sound plays before dispatch, so it also sounds for keys that end in a
            // toast or in the default branch.
            if (VideoFragment.this.soundEnabled) {
                SoundPlayer.getInstance().playEffect(2);
            }
            switch (key) {
                case 11:
                    VideoFragment.this.gestureSwitch.setChecked(!VideoFragment.this.gestureSwitch.isChecked());
                    break;
                case 21:
                    // 0 and 1 are the Android landscape and portrait orientation constants. Any
                    // orientation other than landscape, including unspecified, switches to
                    // landscape.
                    if (VideoFragment.this.getActivity().getRequestedOrientation() != 0) {
                        VideoFragment.this.getActivity().setRequestedOrientation(0);
                        Logger.info(VideoFragment.this.tag, "SCREEN_ORIENTATION_LANDSCAPE");
                    } else {
                        VideoFragment.this.getActivity().setRequestedOrientation(1);
                        Logger.info(VideoFragment.this.tag, "SCREEN_ORIENTATION_PORTRAIT");
                    }
                    break;
                case 0: {
                    if (!VideoFragment.this.isDeviceConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    if (VideoFragment.this.application.isGpsEnabled()) {
                        // The follow flag is flipped first. Message 2579 runs only while following
                        // is on and the drone is connected; the toast reports the flag.
                        VideoFragment.this.droneController.gpsFollowing = !VideoFragment.this.droneController.gpsFollowing;
                        VideoFragment.this.droneController.updateFollowFrame(true);
                        VideoFragment.this.uiHandler.removeMessages(MSG_SEND_FOLLOW_POSITION);
                        if (VideoFragment.this.droneController.gpsFollowing && VideoFragment.this.droneController.isConnected()) {
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_SEND_FOLLOW_POSITION, 200L);
                        }
                        if (VideoFragment.this.droneController.gpsFollowing) {
                            LogHelper.showToast(R.string.start_gps_follow);
                            break;
                        }
                        LogHelper.showToast(R.string.stop_gps_follow);
                        break;
                    }
                    LogHelper.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 1: {
                    if (VideoFragment.this.application.isGpsEnabled()) {
                        // A running task of type 1 or 2 is stopped before the map mode changes,
                        // and the map is expanded so the new mode is visible.
                        if (VideoFragment.this.droneController.modeIndex == 1 || VideoFragment.this.droneController.modeIndex == 2) {
                            VideoFragment.this.droneController.disconnect();
                        }
                        if (!VideoFragment.this.mapExpanded) {
                            VideoFragment.this.togglePreviewExpand();
                        }
                        VideoFragment.this.uiHandler.removeMessages(MSG_REDRAW_TRACK);
                        VideoFragment.this.mapView.resetTrack();
                        VideoFragment.this.mapView.reset();
                        RxMapView mapView = VideoFragment.this.mapView;
                        // Circle and waypoint modes exclude each other: toggling circle mode
                        // always clears waypoint mode.
                        mapView.waypointMode = false;
                        mapView.followSelf = !mapView.followSelf;
                        if (mapView.followSelf) {
                            LogHelper.showToast(R.string.start_gps_circle);
                            break;
                        }
                        LogHelper.showToast(R.string.stop_gps_circle);
                        break;
                    }
                    LogHelper.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 2: {
                    if (VideoFragment.this.application.isGpsEnabled()) {
                        if (VideoFragment.this.droneController.modeIndex == 1 || VideoFragment.this.droneController.modeIndex == 2) {
                            VideoFragment.this.droneController.disconnect();
                        }
                        if (!VideoFragment.this.mapExpanded) {
                            VideoFragment.this.togglePreviewExpand();
                        }
                        VideoFragment.this.uiHandler.removeMessages(MSG_REDRAW_TRACK);
                        VideoFragment.this.mapView.resetTrack();
                        RxMapView mapView = VideoFragment.this.mapView;
                        // Mirror of the circle key: waypoint mode toggles and circle mode is
                        // cleared. Here reset() runs after the flags change, whereas the circle
                        // key resets before changing them.
                        mapView.followSelf = false;
                        mapView.waypointMode = !mapView.waypointMode;
                        mapView.reset();
                        // The stop toast appears only when waypoint mode is off and no waypoint
                        // run is active; turning the mode off during a run still shows the start
                        // toast.
                        if (!mapView.waypointMode && droneController.modeIndex != 2) {
                            LogHelper.showToast(R.string.stop_gps_waypoint);
                            break;
                        }
                        LogHelper.showToast(R.string.start_gps_waypoint);
                        break;
                    }
                    LogHelper.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 3: {
                    int appMode = MainApplication.appVariant;
                    // Keys 3, 6 and 7 behave differently in appMode 3 and appMode 0. Any other
                    // mode only shows func_empty.
                    if (appMode == 3) {
                        if (VideoFragment.this.optionPanel.getVisibility() == View.VISIBLE) {
                            VideoFragment.this.optionPanel.setVisibility(View.GONE);
                            VideoFragment.this.applyOptions();
                            break;
                        }
                        VideoFragment.this.optionPanel.setVisibility(View.VISIBLE);
                        break;
                    }
                    if (appMode != 0) {
                        LogHelper.showToast(R.string.func_empty);
                        break;
                    }
                    // When enabling avoidance, an already opened visionDetector is switched with
                    // changeMode(false); otherwise mode 3 is entered. The gesture switch stays
                    // disabled while avoidance is on.
                    if (!VideoFragment.this.avoidanceEnabled) {
                        VideoFragment.this.avoidanceEnabled = true;
                        GestureDetector2 visionDetector = VideoFragment.this.visionDetector;
                        if (visionDetector != null && visionDetector.isRunning()) {
                            VideoFragment.this.visionDetector.setGestureTriggerEnabled(false);
                        } else {
                            VideoFragment.this.switchMode(3, false);
                        }
                        VideoFragment.this.rectView.setVisibility(View.GONE);
                        VideoFragment.this.gestureSwitch.setEnabled(false);
                        VideoFragment.this.droneController.setVideoEnabled(true);
                        break;
                    }
                    // Disabling avoidance clears currMode back to -1, the same value it starts
                    // with.
                    VideoFragment.this.currMode = -1;
                    VideoFragment.this.avoidanceEnabled = false;
                    GestureDetector2 visionDetector = VideoFragment.this.visionDetector;
                    if (visionDetector != null) {
                        visionDetector.stop();
                    }
                    // The preview is stopped only for spare transport type 1 on a non-mesh device;
                    // other transports keep it running.
                    if (VideoFragment.this.application.getAppSettings().getLinkType() == 1 && !VideoFragment.this.application.getAppSettings().isMesh()) {
                        PreviewWidget previewWidget = VideoFragment.this.previewWidget;
                        if (previewWidget != null) {
                            previewWidget.stop();
                        }
                    }
                    VideoFragment.this.rectView.setVisibility(View.GONE);
                    VideoFragment.this.gestureSwitch.setEnabled(true);
                    VideoFragment.this.droneController.setVideoEnabled(false);
                    LogHelper.showToast(R.string.stop_bizhang);
                    break;
                }
                case 4: {
                    if (MainApplication.appVariant == 3) {
                        // Cycles the speed level 5 -> 7 -> 10 -> 5.
                        if (VideoFragment.this.droneController.getSpeedLevel() == 10) {
                            VideoFragment.this.droneController.setSpeedLevel(5);
                            VideoFragment.this.circleImageView.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_30));
                            break;
                        }
                        if (VideoFragment.this.droneController.getSpeedLevel() <= 5) {
                            VideoFragment.this.droneController.setSpeedLevel(7);
                            VideoFragment.this.circleImageView.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_60));
                            break;
                        }
                        if (VideoFragment.this.droneController.getSpeedLevel() == 7) {
                            VideoFragment.this.droneController.setSpeedLevel(10);
                            VideoFragment.this.circleImageView.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_100));
                        }
                        break;
                    }
                    LogHelper.showToast(R.string.func_empty);
                    break;
                }
                case 5: {
                    VideoFragment.this.droneController.getDroneInfo().headless = !VideoFragment.this.droneController.getDroneInfo().headless;
                    VideoFragment.this.droneController.setHeadless(VideoFragment.this.droneController.getDroneInfo().headless);
                    // Message 2577 is posted one second later on both toggles; only turning
                    // headless on shows a toast.
                    VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
                    if (VideoFragment.this.droneController.getDroneInfo().headless) {
                        LogHelper.showToast(R.string.start_headless);
                    }
                    break;
                }
                case 6: {
                    int appMode = MainApplication.appVariant;
                    if (appMode == 3) {
                        // Either coordinate being exactly 0.0 counts as no drone position yet, so
                        // the map is not opened and no_data_tip is shown instead.
                        if (VideoFragment.this.droneLatitude != 0.0 && VideoFragment.this.droneLongitude != 0.0) {
                            if (!VideoFragment.this.mapExpanded) {
                                VideoFragment.this.togglePreviewExpand();
                            }
                            VideoFragment.this.mapView.reset();
                            VideoFragment.this.mapView.setTrackTarget(VideoFragment.this.droneLatitude, VideoFragment.this.droneLongitude);
                            break;
                        }
                        LogHelper.showToast(VideoFragment.this.getString(R.string.no_data_tip));
                        break;
                    }
                    if (appMode != 0) {
                        LogHelper.showToast(R.string.func_empty);
                        break;
                    }
                    GestureDetector2 visionDetector = VideoFragment.this.visionDetector;
                    // Re-entering the last mode is refused while avoidance is actively avoiding.
                    if (visionDetector != null && visionDetector.isRunning() && VideoFragment.this.visionDetector.isStabMode()) {
                        LogHelper.showToast(R.string.bizhang_tip);
                        break;
                    }
                    if (!VideoFragment.this.isDeviceConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    // lastMode starts at 2, so this enters mode 2 until lastMode is changed.
                    VideoFragment.this.switchMode(VideoFragment.this.lastMode, true);
                    break;
                }
                case 7: {
                    int appMode = MainApplication.appVariant;
                    if (appMode == 3) {
                        VideoFragment.this.gestureSwitch.setChecked(!VideoFragment.this.gestureSwitch.isChecked());
                        break;
                    }
                    if (appMode != 0) {
                        LogHelper.showToast(R.string.func_empty);
                        break;
                    }
                    if (!VideoFragment.this.isDeviceConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    GestureDetector2 visionDetector = VideoFragment.this.visionDetector;
                    // While a selection is in progress this key completes it instead of entering
                    // mode 0.
                    if (visionDetector != null && visionDetector.isCallbackEnabled()) {
                        VideoFragment.this.visionDetector.setCallbackEnabled(true);
                        VideoFragment.this.rectView.setLines(false);
                        break;
                    }
                    VideoFragment.this.switchMode(0, true);
                    break;
                }
                case 8: {
                    // Only the flag is set here; the empty response callback never clears it.
                    VideoFragment.this.waitingResponse = true;
                    DeviceClientHolder.getClient().tryToTakePhoto(new SendResponse() {
                        @Override
                        public void onResponse(Integer integer) {}
                    });
                    break;
                }
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29: {
                    // These keys act only in rockerMode 1, where they show a hint; otherwise they
                    // do nothing.
                    if (MainApplication.rcControlType == 1) {
                        LogHelper.showToast(VideoFragment.this.getString(R.string.rocker_msg));
                    }
                    break;
                }
                case 100: {
                    if (MainApplication.appVariant == 3) {
                        VideoFragment.this.waitingResponse = true;
                        DeviceClientHolder.getClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {}
                        });
                        break;
                    }
                    // Outside appMode 3 this key hides the on-screen controls. The map is
                    // collapsed first, and the GPS layout is animated only when GPS is supported.
                    VideoFragment.this.circleImageView.setVisibility(View.GONE);
                    if (VideoFragment.this.mapExpanded) {
                        VideoFragment.this.togglePreviewExpand();
                    }
                    VideoFragment.this.overlayView.setVisibility(View.INVISIBLE);
                    VideoFragment.this.topLayout.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.slide_out_top));
                    VideoFragment.this.topLayout.setVisibility(View.INVISIBLE);
                    VideoFragment.this.funcLayout.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.right_exit));
                    VideoFragment.this.funcLayout.setVisibility(View.INVISIBLE);
                    VideoFragment.this.funcLeftLayout.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.left_exit));
                    VideoFragment.this.funcLeftLayout.setVisibility(View.INVISIBLE);
                    if (VideoFragment.this.application.isGpsEnabled()) {
                        VideoFragment.this.bottomLayout.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                                R.anim.left_exit));
                        VideoFragment.this.bottomLayout.setVisibility(View.INVISIBLE);
                    }
                    VideoFragment.this.bottomLayout.setVisibility(View.INVISIBLE);
                    // Hiding the rocker here does not change rockerVisible, so the next rocker
                    // toggle still starts from the old value.
                    VideoFragment.this.setRockerVisible(false, true);
                    break;
                }
                case 101: {
                    if (MainApplication.rcControlType == 1) {
                        LogHelper.showToast(VideoFragment.this.getString(R.string.rocker_msg));
                        break;
                    }
                    // Without a connected client the key is ignored and fullScreen keeps its
                    // value.
                    if (DeviceClientHolder.getClient().isConnected()) {
                        VideoFragment.this.fullScreen = !VideoFragment.this.fullScreen;
                        if (VideoFragment.this.fullScreen) {
                            VideoFragment.this.videoView.setScreenMode(1);
                        } else {
                            VideoFragment.this.videoView.setScreenMode(0);
                        }
                    }
                    break;
                }
                case 102:
                    if (VideoFragment.this.application.getAppSettings().hasRearCamera()) {
                        if (!VideoFragment.this.switchingCamera) {
                            // Removing and reposting 2568 means rapid presses within 400 ms
                            // produce one camera switch; presses during a switch are ignored.
                            VideoFragment.this.uiHandler.removeMessages(MSG_CAMERA_SWITCH);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_SWITCH, 400L);
                        }
                        break;
                    }
                    LogHelper.showToast("Have not rear camera!");
                    break;
                case 103: {
                    MainApplication application = VideoFragment.this.application;
                    if (MainApplication.appVariant == 3) {
                        if (MainApplication.rcControlType == 1) {
                            LogHelper.showToast(VideoFragment.this.getString(R.string.rocker_msg));
                            break;
                        }
                        VideoFragment.this.rockerVisible = !VideoFragment.this.rockerVisible;
                        VideoFragment.this.setRockerVisible(VideoFragment.this.rockerVisible, true);
                        break;
                    }
                    // Outside appMode 3 this key opens settings page 2, and only with a connected
                    // device.
                    if (!VideoFragment.this.isDeviceConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    VideoFragment.this.showSettingPage(2);
                    break;
                }
                default:
                    break;
            }
            // This runs after every key that passes the debounce, including keys that only showed
            // a toast or did nothing, so any such press hides circleImageView with the slide-out
            // animation.
            VideoFragment.this.circleImageView.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                    R.anim.slide_out_top));
            VideoFragment.this.circleImageView.setVisibility(View.GONE);
        }
    };
    private int pendingKey = -1;
    private final Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Dialog dismissal and the preview restart happen only once video has started; the
            // switch state is logged either way.
            if (VideoFragment.this.isVideoPlaying()) {
                VideoFragment.this.dismissDialogs();
                VideoFragment.this.refreshDeviceSettings();
                VideoFragment.this.startPreview();
            }
            Logger.debug(VideoFragment.this.tag, "dismissDialogRunnable isSwitchCamera=" + VideoFragment.this.switchingCamera);
        }
    };
    private final SelectDialog.OnSelectListener selectListener = new SelectDialog.OnSelectListener() {
        @Override
        public void onSelect(int which, Integer value, int position) {
            VideoFragment.this.dismissSelectDialog();
            // With video running the selection is applied now and the preview restarts 200 ms
            // later. Otherwise it is saved and flagged to be applied later.
            if (VideoFragment.this.isVideoPlaying()) {
                LanguageUtil.applySelection(which, value);
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoFragment.this.startPreview();
                        VideoFragment.this.refreshDeviceSettings();
                    }
                }, 200L);
            } else {
                // Applied later, once the video has started.
                VideoFragment.this.selectionPending = true;
                LanguageUtil.saveSelection(which, value);
            }
        }
    };
    AppCompatImageButton actionButton;
    private RadioButton modeRadioButton3;
    private RadioButton modeRadioButton4;
    private RadioGroup modeRadioGroup;
    private TextView recTimeText;
    private MicroTrimView trimView4;
    private ImageView recordFlagImage;
    private DebugOverlay debugOverlay;
    boolean directFrameMode;
    private boolean active;
    private boolean imperialUnits;
    private boolean recordSavePending;
    private int frameStep = 1;
    private final OnRealTimeListener realTimeListener = new OnRealTimeListener() {
        @Override
        public void onStateChanged(int state) {
            Logger.debug(className, "onStateChanged:state=" + state);
            // Only states 2 and 5 change the UI; other states are only logged.
            if (state == 2) {
                if (cameraSwitching) {
                    // Removing before posting keeps at most one pending dismiss when this state
                    // arrives again.
                    uiHandler.removeCallbacks(dismissDialogRunnable);
                    uiHandler.post(dismissDialogRunnable);
                }
                if (rtsPlayButton.getVisibility() == View.VISIBLE) {
                    rtsPlayButton.setVisibility(View.GONE);
                }
            } else if (state == 5) {
                if (loadingBar.getVisibility() == View.VISIBLE) loadingBar.setVisibility(View.GONE);
                int visibility = rtsPlayButton.getVisibility();

                // The flag is cleared before onRecordingSaved, so a pending save is reported only
                // once, and that happens before release().
                if (true == recordSavePending) {
                    recordSavePending = false;
                    onRecordingSaved();
                }

                release();

            }
        }

        @Override
        public void onError(int code, String message) {
            Logger.debug(className, "code=" + code + ", message=" + message);
        }

        @Override
        public void onAudio(int type, int subtype, byte[] frame, long pts, long timestamp) {
        }

        @Override
        public void onVideo(int type, int subtype, byte[] frame, long pts, long timestamp) {
            // Format 0 frames are decoded with BitmapFactory. Format 1 frames go to videoDecoder,
            // but only once it has started. Frames in any other format are dropped.
            if (application.getAppSettings().getVideoFormat() == 0) {
                if (frameStabilizer != null) {
                    // The frame is copied so the decode posted to the UI thread works on its own
                    // array, not on the caller's array after onVideo has returned.
                    byte[] frameCopy = new byte[frame.length];
                    System.arraycopy(frame, 0, frameCopy, 0, frame.length);

                    // In direct frame mode the copy goes straight to the stabilizer widget on this
                    // callback thread. Otherwise decoding and display are posted to the UI thread.
                    if (directFrameMode) {
                        frameStabilizer.enqueueFrame(frameCopy);
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(frameCopy, 0, frameCopy.length);
                                videoView.showFrame(bitmap);
                            }
                        });

                    }
                }

                if (visionDetector != null && visionDetector.isRunning()) {
                    // The detector decodes its own Bitmap from the original frame, synchronously
                    // on the callback thread, and only while it is running.
                    visionDetector.offerBitmap(BitmapFactory.decodeByteArray(frame, 0, frame.length));
                }

            } else if (application.getAppSettings().getVideoFormat() == 1) {
                if (videoDecoder != null && videoDecoder.isRunning()) {
                    videoDecoder.enqueueFrame(frame);
                }
            }

        }
    };

    private MicroTrimView.ProgressListener trimListenerOne = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            // The saved key follows the swap setting, so the stored value belongs to the channel
            // that receives it below. When swapped, this listener writes trim2 and drives
            // setChannelFourTrim.
            if (application.shouldSaveTrim()) {
                if (application.isRightHanded()) {
                    PrefsUtil.putInt(getContext(), "trim2", value);
                } else {
                    PrefsUtil.putInt(getContext(), "trim1", value);
                }
            }

            // The controller is updated whether or not saving is enabled, so droneController must
            // already be set.
            if (application.isRightHanded()) {
                droneController.setChannelFourTrim(value);
            } else {
                droneController.setChannelTwoTrim(value);
            }


        }
    };

    /**
     * This mirrors trimListenerOne. Unswapped it owns trim2 and swapped it owns trim1, so the two
     * listeners never drive the same channel.
     */
    private MicroTrimView.ProgressListener trimListenerOneSwap = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            if (application.shouldSaveTrim()) {
                if (application.isRightHanded()) {
                    PrefsUtil.putInt(getContext(), "trim1", value);
                } else {
                    PrefsUtil.putInt(getContext(), "trim2", value);
                }
            }

            if (application.isRightHanded()) {
                droneController.setChannelTwoTrim(value);
            } else {
                droneController.setChannelFourTrim(value);
            }

        }
    };

    /**
     * Both trimListener and trimListenerTwo save to trim4 and call setChannelOneTrim.
     */
    private MicroTrimView.ProgressListener trimListener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }

            droneController.setChannelOneTrim(value);
        }
    };

    private MicroTrimView.ProgressListener trimListenerTwo = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }

            droneController.setChannelOneTrim(value);
        }
    };


    private Runnable recordTickRunnable = new Runnable() {
        @Override
        public void run() {
            // recordElapsedSeconds accumulates recording time in seconds. Each tick adds 0.04, which matches a
            // 40 ms tick, so at frameRate 25 it takes 25 ticks to add 1.0 and raise recordSeconds
            // by one.
            recordElapsedSeconds += 0.04F;
            recordSeconds = (int) recordElapsedSeconds;
            // frameRate must not be zero or this division throws. At 25 the tick is 1000 / 25 = 40
            // ms.
            frameIntervalMs = 1000 / frameRate;

            String duration = TimeFormatter.formatSeconds(recordSeconds);
            recTimeText.setText(duration);
            // 录像时红点每秒闪烁
            if (recordSeconds % 2 == 0) {
                recordFlagImage.setBackgroundResource(0);
            } else {
                recordFlagImage.setBackgroundResource(R.mipmap.ic_red_dot);
            }
            // The runnable reposts itself, so it keeps ticking until it is removed from uiHandler.
            uiHandler.postDelayed(VideoFragment.this.recordTickRunnable, frameIntervalMs);


        }
    };


    private SeekBar.OnSeekBarChangeListener altitudeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values below 15 are raised to 15 before they are shown and stored. The bar itself
            // stays where the user left it.
            if (progress < 15) {
                progress = 15;
            }

            // Stored limits stay in metres; feet are for display only and are truncated. For
            // example, progress 100 shows "328ft" and the clamped 15 shows "49ft".
            double displayValue = (double) progress;
            String unit = "m";
            if (imperialUnits) {
                displayValue = progress * 3.28;
                unit = "ft";
            }
            // heightLimitBar sets heightLimit, distanceLimitBar sets distanceLimit and returnHeightBar
            // sets returnHeight, each with its own label.
            if (seekBar == heightLimitBar) {
                heightLimitText.setText((int) displayValue + unit);
                droneController.getDroneInfo().heightLimit = progress;
            } else if (seekBar == distanceLimitBar) {
                distanceLimitText.setText((int) displayValue + unit);
                droneController.getDroneInfo().distanceLimit = progress;
            } else if (seekBar == returnHeightBar) {
                returnHeightText.setText((int) displayValue + unit);
                droneController.getDroneInfo().returnHeight = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

            if (seekBar != heightLimitBar) {
                if (seekBar != distanceLimitBar) {
                    if (seekBar == returnHeightBar) {
                    }
                }
            }
        }
    };

    /**
     * This only updates the value labels; nothing is sent to the device here.
     */
    private SeekBar.OnSeekBarChangeListener cameraSettingListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String value = "自动";
            // Progress 0 keeps the "auto" label for white balance and ISO. Progress outside the
            // listed cases shows an empty string.
            if (seekBar == whiteBalanceBar) {//白平衡
                switch (progress) {
                    case 0:
                        break;
                    case 1:
                        value = "日光";
                        break;
                    case 2:
                        value = "多云";
                        break;
                    case 3:
                        value = "荧光灯";
                        break;
                    case 4:
                        value = "白炽灯";
                        break;
                    default:
                        value = "";
                        break;
                }
                whiteBalanceText.setText(value);
            } else if (seekBar == isoBar) {//ISO
                switch (progress) {
                    case 0:
                        break;
                    case 1:
                        value = "200";
                        break;
                    case 2:
                        value = "400";
                        break;
                    case 3:
                        value = "800";
                        break;
                    case 4:
                        value = "1600";
                        break;
                    case 5:
                        value = "3200";
                        break;
                    default:
                        value = "";
                        break;
                }
                isoText.setText(value);
            } else if (seekBar == exposureBar) {//曝光补偿
                // The label is progress minus 2, so positions 0..4 show -2..2.
                switch (progress) {
                    case 0:
                        value = "-2";
                        break;
                    case 1:
                        value = "-1";
                        break;
                    case 2:
                        value = "0";
                        break;
                    case 3:
                        value = "1";
                        break;
                    case 4:
                        value = "2";
                        break;
                    default:
                        value = "";
                        break;
                }
                exposureText.setText(value);
            }
        }


        public void onStartTrackingTouch(SeekBar seekBar) {
        }


        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public int countdownDuration = 0;

    private int recordSeconds = 0;
    private float recordElapsedSeconds = 0.0f;
    int panoramaProgress;

    float currentScale = 1.0f;
    float rotation = 0.0f;

    private double pinchStartSpacing;//两指缩放的起始间距
    private double gestureStartValue;
    private double gestureCurrentValue;
    private float dragOriginX = 0.0f;
    private float dragOriginY = 0.0f;

    float offsetX = 0.0f;
    float offsetY = 0.0f;

    private float touchDownX = 0.0f;
    private float touchDownY = 0.0f;
    private long lastTouchDownTime;//点击的时间


    private boolean isMultiTouch = false;
    private boolean flowMode;//是否选择流动模式
    private boolean isZoomReset = false;
    boolean panoramaReady;

    View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {

        // Every event is consumed. A down event selects a target only while the detector is
        // running and allows selection.
        public boolean onTouch(View view, MotionEvent event) {
            int n = event.getActionMasked();
            if (n == MotionEvent.ACTION_DOWN) {
                if (visionDetector != null) {
                    if (visionDetector.isRunning()) {
                        if (visionDetector.isCallbackEnabled()) {
                            visionDetector.touchAt(event.getX(), event.getY());
                            return true;
                        }
                    }
                }
            }
            return true;
        }
    };


    View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int n = event.getActionMasked();
            switch (n) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // gestureStartValue is the reference point for the flow-mode scale computed on
                    // move.
                    gestureStartValue = LanguageUtil.firstPointerX(event);
                    long now1 = System.currentTimeMillis();//获取系统时间
                    isZoomReset = false;
                    // 单指双击复位缩放
                    if (now1 - lastTouchDownTime < 300) {
                        if (isMultiTouch == false) {
                            resetZoom();
                        }
                    }
                    // The time is stored after the check, so the next down is measured against
                    // this one. Two downs less than 300 ms apart count as a double tap.
                    lastTouchDownTime = now1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The spacing when the second finger goes down is the pinch baseline.
                    pinchStartSpacing = LanguageUtil.spacing(event);
                    isMultiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isMultiTouch) {
                        if (flowMode) {
                            gestureCurrentValue = LanguageUtil.firstPointerX(event);
                            // Flow-mode scale adds the drag offset, in screen widths, times 10 to
                            // zoomScale. For example, a drag of one tenth of the screen width adds
                            // 1.0.
                            float scale = (float) (zoomScale + (gestureCurrentValue - gestureStartValue) / MainApplication.screenWidth * 10.0D);
                            currentScale = scale;
                            setZoomScale(scale);
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            // Rotation follows the angle of the raw touch point around the screen
                            // centre.
                            int angle = LanguageUtil.angle(rawX, rawY, MainApplication.screenWidth / 2.0F, MainApplication.screenHeight / 2.0F);
                            videoView.setRotation(angle);
                            rotation = (float) angle;
                        } else {
                            // Displacement is down point minus current point, so dragging right or
                            // down gives negative values.
                            float dx = touchDownX - event.getX();
                            float dy = touchDownY - event.getY();
                            panView(dx, dy);
                        }
                    } else {
                        if (!flowMode) {
                            zoomLabel.setVisibility(View.VISIBLE);
                            // Pinch scale adds the spacing change times 3, divided by the view
                            // width, to zoomScale. Spreading the fingers by a third of the view
                            // width adds 1.0.
                            double delta = (LanguageUtil.spacing(event) - pinchStartSpacing) * 3.0;
                            float scale = (float) (delta / (double) videoView.getWidth() + zoomScale);
                            setZoomScale(scale);

                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Any pointer going up ends multi-touch mode, even while two or more fingers
                    // remain down.
                    isMultiTouch = false;
                    zoomLabel.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    long elapsed = System.currentTimeMillis() - lastTouchDownTime;
                    double distance = LanguageUtil.delta(event.getY(), touchDownY);
                    if (flowMode) {//选择流动模式执行旋转功能
                        if (elapsed < 200 && distance > MainApplication.screenHeight / 3.0F) {
                            // 快速滑动时不复位旋转
                            float x = touchDownX;
                            float center = MainApplication.screenWidth / 2.0F;
                            int side = x > center ? 1 : x == center ? 0 : -1;
                        } else if (isZoomReset) {
                            float x = touchDownX;
                            float f = MainApplication.screenWidth / 2.0F;
                            // Releasing on the right half snaps rotation to 0 and on the left half
                            // to 180, and the scale returns to 1.
                            if (x >= f) {
                                videoView.setRotation(0);
                                rotation = 0.0F;
                            } else {
                                videoView.setRotation(180);
                                rotation = 180.0F;
                            }

                            videoView.setScale(1.0F, 1.0F);
                            currentScale = 1.0F;
                        }
                    }
                    // These resets run on every up event in both modes, so the next gesture starts
                    // from the current zoomScale and pan offset.
                    touchDownX = 0.0F;
                    touchDownY = 0.0F;
                    currentScale = zoomScale;
                    dragOriginX = offsetX;
                    dragOriginY = offsetY;
                    break;
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };


    private boolean isFilterShown = false;
    private int filterMode = 0;

    private Runnable clearPreviewRunnable = new Runnable() {

        public void run() {
            // The ImageView drops the bitmap before it is recycled, because drawing a recycled
            // bitmap throws.
            gestureThumbImage.setImageBitmap(null);
            gestureThumbImage.setVisibility(View.GONE);
            if (snapshotThumbnail != null && !snapshotThumbnail.isRecycled()) {
                snapshotThumbnail.recycle();
                // Nulling the field stops a later run from recycling the same bitmap again.
                snapshotThumbnail = null;
                System.gc();
            }

        }
    };

    boolean isSongPlaying = false;
    int mergeFrameCount = 10;

    int panoramaStep = 0;

    int pageNumber = 1;

    /**
     * 全景图片
     */
    List<FileInfo> fileList = new LinkedList<>();

    private OnViewActionListener thumbItemClickListener = new OnViewActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger.warning(className, "全景 onItemClick pos =" + position + ", " + thumbAdapter.getItemCount());
            // Merging needs more than two thumbnails and the ready flag. panoramaReady is cleared
            // before mergePicture, so further taps are ignored until it is set again.
            if (thumbAdapter != null && thumbAdapter.getItemCount() > 2) {
                if (panoramaReady) {
                    LogHelper.showToast(getString(R.string.wait_a_moment));
                    emptyLabel.setText(R.string.wait_a_moment);
                    panoramaProgress = 0;
                    panoramaReady = false;
                    mergePicture();
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };

    String currentFileName = "";
    private int frameRate = 25;
    private int frameIntervalMs = 40;

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.info(className, "onActivityCreated");
        CommandDispatcher.getInstance().register(this);
        isRtspMode = PrefsUtil.getPreferences(application).getBoolean("rtsp_state", false);
        DeviceClientHolder.getClient().tryToRequestRecordState(new SendResponse() {
            @Override
            public void onResponse(Integer value) {
                // Only a response value of 1 counts as sent; anything else is only logged.
                if (value.intValue() != 1) {
                    Logger.debug(className, "Send failed!!!");
                }
            }
        });
        if (PrefsUtil.getPreferences(application).getBoolean("debug_settings", false)) {
            // The overlay is created and bound to videoView once, then reused for every later show
            // and hide.
            if (debugOverlay == null) {
                debugOverlay = new VideoDebugOverlay();
                debugOverlay.bindVideoView(videoView);
            }
            debugOverlay.show(hudView);
        } else if (debugOverlay != null) {
            debugOverlay.hide(hudView);
        }
        // 经纬度以 1E7 倍的整数保存
        droneLatitude = PrefsUtil.getPreferences(getContext()).getInt("drone_latitude", 0) / 1E07;
        droneLongitude = PrefsUtil.getPreferences(getContext()).getInt("drone_longitude", 0) / 1E07;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes send message 2562 after 600 ms, but only while a device is connected.
        if (requestCode == 4133) {
            if (application.deviceConnected) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_GET_FILE_LIST), 600L);
            }
        } else if (requestCode == 4135) {
            // On return from this request the command listener is re-registered, and the TF card
            // and camera type are read again before the message is sent.
            CommandDispatcher.getInstance().register(this);
            checkTfCard();
            cameraType = application.getAppSettings().getCameraType();
            if (application.deviceConnected) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_GET_FILE_LIST), 600L);
            }
        } else if (resultCode == -1 && requestCode == 10086 && intent != null && intent.getParcelableExtra("data") != null) {
            currentSong = (Song) intent.getParcelableExtra("data");
            updateMusicSelection(true);
        }
    }
    private AppCompatButton gpsViewsButton;
    ImageView showControlsImage;
    private AppCompatButton offlineButton;
    private TextView infoLabel;
    AppCompatButton speedButton;
    private boolean flipPending;
    ImageView motionImage;
    private TextView stopText;
    private boolean classicalSelected;
    ImageView fullScreenImage;
    private AppCompatImageButton voiceControlButton;
    ImageView menuImage;
    ImageView syncImage;
    private boolean controlsVisible;
    ImageView takePhotoImage;
    private AppCompatImageButton zoomButton;
    ImageView takeVideoImage;
    private TextView closeSettingText;
    ImageView firstPageImage;
    ImageView secondPageImage;
    private boolean unlocked;
    ImageView clearScreenImage;
    ImageView restoreScreenImage;
    private AppCompatImageView zoomAddImage;
    ImageView photoButtonImage;
    private AppCompatImageView zoomSubImage;
    private RadioGroup fourthRadioGroup;
    ImageView videoButtonImage;
    private RadioGroup fifthRadioGroup;
    ImageView thirdPageImage;
    private RadioGroup sixthRadioGroup;
    ImageView settingImage;
    ImageView rthImage;
    ImageView pastimeImage;
    private TextView waypointSpeedText;
    private TextView locateDroneText;
    ImageView rockerImage;
    private TextView waypointTimeText;
    private TextView spareText;
    ImageView spareImage;
    private TextView waypointHeightText;
    private ImageView mapModeImage;
    ImageView vrImage;
    private ImageView mapFineImage;
    private boolean effectMode;
    private ImageView mapUploadImage;
    private ImageView mapCancelImage;
    private TextView firstLabel;
    private ImageView mapClearImage;
    private TextView secondLabel;
    private ImageView phoneMapFineImage;
    private ImageView planeMapFineImage;
    private ImageView openAltitudeImage;
    private ImageView closeAltitudeImage;
    private boolean firstFlag;
    AppCompatImageButton calibrateButton;
    private LinearLayout mapFineLayout;
    private boolean playerUnsupported;
    AppCompatImageButton pageButton;
    AppCompatImageButton clearScreenButton;
    AppCompatImageButton menuButton;
    AppCompatImageButton restoreScreenButton;
    boolean localCapture;
    AppCompatImageButton rockerOffButton;
    private View headerView;
    AppCompatImageButton motionButton;
    AppCompatImageButton syncButton;
    AppCompatImageButton switchCameraButton;
    private LinearLayout menuLayout;
    AppCompatImageButton portraitButton;
    AppCompatImageButton spareButton;
    private View controlsHiddenView;
    private View gpsControlsView;
    private SwitchButton autoSwitch;
    private View showControlsView;
    private View controlsView;
    AppCompatImageButton fullScreenButton;
    private int selectedMenuIndex = -1;
    private int visionMode = 2;

    /**
     * Handles every click. Taps that LanguageUtil.isFastClick(100) flags are dropped before
     * anything else runs. Branches that return early also skip the full-screen auto-hide step at
     * the end.
     */
    @Override
    public void onClick(View view) {
        Logger.info(className, "onClick id= " + view.getId());
        if (LanguageUtil.isFastClick(100)) {
            return;
        }
        if (view == null || getActivity() == null) {
            return;
        }
        // Leaving the screen clears the full-screen, flying and controls flags and resets motion
        // before going back. A stale isFlying would otherwise pick the wrong dialog on the next
        // visit.
        if (view == backImage || view == exitButton) {
            SoundPlayer.getInstance().playEffect(2);
            fullScreen = false;
            isFlying = false;
            controlsVisible = false;
            resetMotionState();
            getActivity().onBackPressed();
            // Save the flight record when it is long enough
            if (application.flightRecord.updateDuration(System.currentTimeMillis()) > 10) {
                application.flightRecord.setDate(new Date());
                FileIoUtils.writeObjectToFile(StoragePaths.recordPath, "Flight.txt", application.flightRecord, false, false);
                application.flightRecord.reset();
            }
        } else if (view == rtsPlayButton) {
            startPreview();
        } else if (view == takeVideoImage || view == videoButtonImage || view == videoButton) {
            // Removing the pending message before posting it again folds quick repeated taps into
            // one action, 600 ms after the last tap.
            uiHandler.removeMessages(MSG_START_RECORD);
            uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 600L);
        } else if (view == takePhotoImage || view == photoButtonImage || view == photoButton) {
            // Local capture takes the photo on the phone and returns, so no device request is sent
            // and the auto-hide timer is not re-armed.
            if (localCapture) {
                takePhoto(true);
                return;
            }
            DeviceClientHolder.getClient().tryToTakePhoto(new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    // Only a result of 1 counts as sent. Any other value is logged, and the
                    // delayed message below is posted either way.
                    if (integer.intValue() != 1) {
                        Logger.debug(VideoFragment.this.className, "Send failed");
                    }
                }
            });
            uiHandler.removeMessages(MSG_PHOTO_FALLBACK);
            uiHandler.sendEmptyMessageDelayed(MSG_PHOTO_FALLBACK, 600L);
        } else if (view == voiceControlButton) {
            SoundPlayer.getInstance().playEffect(2);
            uiHandler.removeMessages(MSG_DO_INTER_CONTROL);
            uiHandler.sendEmptyMessageDelayed(MSG_DO_INTER_CONTROL, 600L);
        } else if (view == cameraSwitchImage || view == switchCameraButton) {
            // Switch between front and rear camera
            SoundPlayer.getInstance().playEffect(2);
            if (application.getAppSettings().isDualCamera()) {
                // While a switch is in progress, further taps are ignored rather than queued.
                if (!cameraSwitching) {
                    uiHandler.removeMessages(MSG_CAMERA_SWITCH);
                    uiHandler.sendEmptyMessageDelayed(MSG_CAMERA_SWITCH, 400L);
                }
            } else {
                LogHelper.showToast("Have not rear camera!");
            }
        } else if (view == zoomButton) {
            // A resolution change needs a running stream. On device type "1" it is also refused
            // while DeviceRecording reports a recording.
            if (!videoView.isPlaying() && !isVideoPlaying()) {
                LogHelper.showToast(getString(R.string.open_rts_tip));
            } else {
                SoundPlayer.getInstance().playEffect(2);
                boolean recording = DeviceRecording.INSTANCE.isRecording();
                String type = String.valueOf(application.getDeviceInfo().getDeviceType());
                Logger.info(className, "isRecording=" + recording + ", getDevice_type=" + type);
                if ("1".equals(type) && recording) {
                    LogHelper.showToast(getString(R.string.stop_recording_first));
                } else {
                    showPopupMenu(view);
                }
            }
        } else if (view == rockerImage || view == rockerOffButton) {
            SoundPlayer.getInstance().playEffect(2);
            // A controlMode of 1 forbids the on-screen sticks, so the rocker cannot be toggled in
            // that mode.
            if (MainApplication.rcControlType == 1) {
                LogHelper.showToast(getString(R.string.rocker_msg));
                return;
            }
            boolean visible = manualView.getVisibility() == View.VISIBLE;
            // The expression always gives the opposite of the current visibility, so each tap
            // flips the rocker.
            setRockerVisible(visible ? !visible : true, false);
        } else if (view == motionImage || view == motionButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Selecting classical mode needs the rocker, so a hidden rocker is shown first. If it
            // is still hidden after that, the mode is forced off and motion is reset.
            if (!classicalSelected && manualView.getVisibility() != View.VISIBLE) {
                setRockerVisible(true, false);
            }
            if (manualView.getVisibility() == View.VISIBLE) {
                classicalSelected = !classicalSelected;
                toggleMotionMode();
            } else {
                classicalSelected = false;
                resetMotionState();
            }
            motionImage.setSelected(classicalSelected);
            motionButton.setSelected(classicalSelected);
            manualView.setMotionState(false);
        } else if (view == fullScreenImage || view == fullScreenButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Full screen can change only while the device client is connected. Otherwise the tap
            // does nothing but play the sound.
            if (DeviceClientHolder.getClient().isConnected()) {
                fullScreen = !fullScreen;
                fullScreenButton.setSelected(fullScreen);
                if (fullScreen) {
                    controlsVisible = false;
                    setControlsVisible(false);
                    videoView.setScreenMode(1);
                } else {
                    controlsVisible = true;
                    setControlsVisible(true);
                    videoView.setScreenMode(0);
                }
            }
        } else if (view == flipBtn || view == rollButton) {
            SoundPlayer.getInstance().playEffect(2);
            flipPending = true;
            FlipCommands.getInstance().queryFlip(new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                }
            });
            if (frameStabilizer != null) {
                frameStabilizer.setStabilizationEnabled(false);
            }
        } else if (view == spareText) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == menuImage) {
            SoundPlayer.getInstance().playEffect(2);
            waypointLayout.setVisibility(View.GONE);
            if (circleImageView.getVisibility() == View.VISIBLE) {
                circleImageView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                circleImageView.setVisibility(View.GONE);
            } else {
                circleImageView.setSelectState(selectedMenuIndex);
                circleImageView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                circleImageView.setVisibility(View.VISIBLE);
            }
        } else if (view == menuButton) {
            SoundPlayer.getInstance().playEffect(2);
            // In portrait the settings open as a dialog and the inline menu below is not touched.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                showSettingsDialog();
                return;
            }
            if (functionMenuView.getVisibility() == View.VISIBLE) {
                functionMenuView.setVisibility(View.GONE);
            } else {
                functionMenuView.setVisibility(View.VISIBLE);
            }
            AppSettings deviceInfo = application.getDeviceInfo();
            if (deviceInfo != null) {
                // The switch-camera button needs both a dual-camera device and a rear camera. The
                // vision button is shown when there is a rear camera but is never hidden here.
                if (deviceInfo.isDualCamera() && application.getAppSettings().isDualCamera()) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                } else {
                    switchCameraButton.setVisibility(View.GONE);
                }
                if (application.getAppSettings().isDualCamera()) {
                    bodyButton.setVisibility(View.VISIBLE);
                }
                gestureButton.setVisibility(View.VISIBLE);
                syncButton.setVisibility(View.VISIBLE);
            }
        } else if (view == syncImage || view == syncButton) {
            SoundPlayer.getInstance().playEffect(2);
            // A second tap while a sync is pending cancels it and fires the follow-up message
            // almost at once (10 ms). The first tap leaves any earlier queued message in place and
            // adds one due in 4 s.
            if (((MainActivity) getActivity()).controlSyncPending) {
                ((MainActivity) getActivity()).controlSyncPending = false;
                syncImage.setSelected(false);
                syncButton.setSelected(false);
                uiHandler.removeMessages(MSG_RESET_FUNCTIONS);
                uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 10L);
            } else {
                ((MainActivity) getActivity()).controlSyncPending = true;
                syncImage.setSelected(true);
                syncButton.setSelected(true);
                uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 4000L);
            }
        } else if (view == flyImage || view == takeoffButton) {
            // Take off or land after confirmation
            if (DeviceClientHolder.getClient().isConnected()) {
                SoundPlayer.getInstance().playEffect(2);
                // On GPS models take-off is refused until the drone is unlocked.
                if (!unlocked && application.isGpsEnabled()) {
                    LogHelper.showToast(getString(R.string.gps_unlock_msg));
                    return;
                }
                ConfirmFlightDialog flightDialog = new ConfirmFlightDialog(getActivity(), new ActionListener() {
                    @Override
                    public void onConfirm() {
                        // isFlying is read again at confirm time, so the command follows the state
                        // when the user confirms, not when the dialog was built. The dialog text
                        // below uses the state at build time.
                        if (!VideoFragment.this.isFlying) {
                            VideoFragment.this.droneController.takeOff();
                            VideoFragment fragment = VideoFragment.this;
                            // Icons are swapped here only when gpsSupported is false.
                            if (!fragment.application.isGpsEnabled()) {
                                fragment.flyImage.setImageResource(R.mipmap.btn_comland);
                                VideoFragment.this.takeoffButton.setImageResource(R.mipmap.btn_land_hf);
                            }
                        } else {
                            VideoFragment.this.droneController.land();
                            VideoFragment fragment = VideoFragment.this;
                            if (!fragment.application.isGpsEnabled()) {
                                fragment.flyImage.setImageResource(R.mipmap.btn_rising);
                                VideoFragment.this.takeoffButton.setImageResource(R.mipmap.btn_rising_hf);
                            }
                        }
                        VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
                    }

                    @Override
                    public void onCancel() {
                        SoundPlayer.getInstance().playEffect(2);
                    }
                });
                // Title, message, detail and icon must match the action the confirm callback will
                // choose while isFlying is unchanged.
                if (!isFlying) {
                    flightDialog.setContent(R.string.take_off, R.string.takeoff_msg, R.string.takeoff_detail,
                            R.mipmap.btn_rising);
                } else {
                    flightDialog.setContent(R.string.con_land, R.string.land_msg, R.string.land_detail,
                            R.mipmap.btn_comland);
                }
                flightDialog.show();
            }
        } else if (view == firstPageImage || view == secondPageImage || view == thirdPageImage || view == pageButton) {
            SoundPlayer.getInstance().playEffect(2);
            if (((MainActivity) getActivity()).isPageSwitchable()) {
                ((MainActivity) getActivity()).switchPage();
            }
        } else if (view == stopText) {
            if (DeviceClientHolder.getClient().isConnected()) {
                SoundPlayer.getInstance().playEffect(2);
                NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
                builder.setTitle(R.string.btn_quit_text);
                builder.setMessage(R.string.stop_msg);
                builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        droneController.emergencyStop();
                        stopText.setSelected(true);
                        uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
                    }
                });
                BaseDialogFragment tipDialog = builder.build();
                // The dialog is a fresh instance, and the activity is checked again before showing
                // because show() needs its fragment manager.
                if (!tipDialog.isShowing() && getActivity() != null) {
                    tipDialog.show(getActivity().getSupportFragmentManager(), "Stop_Tips");
                }
            }
        } else if (view == showControlsView || view == showControlsImage) {
            // This handler applies only to GPS models. Elsewhere the tap is ignored without a
            // sound.
            if (!application.isGpsEnabled()) {
                return;
            }
            if (fullScreen) {
                controlsVisible = !controlsVisible;
                setControlsVisible(controlsVisible);
            }
            // The bars slide back in only when both the top bar and the hidden-controls view are
            // not visible. Setting the hidden view to INVISIBLE first keeps this test false on a
            // repeat tap.
            if (topLayout.getVisibility() != View.VISIBLE && controlsHiddenView.getVisibility() != View.VISIBLE) {
                controlsHiddenView.setVisibility(View.INVISIBLE);
                topLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                topLayout.setVisibility(View.VISIBLE);
                funcLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                funcLayout.setVisibility(View.VISIBLE);
                funcLeftLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                funcLeftLayout.setVisibility(View.VISIBLE);
                if (application.isGpsEnabled()) {
                    bottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    bottomLayout.setVisibility(View.VISIBLE);
                    gpsStateLayout.setVisibility(View.VISIBLE);
                }
                setRockerVisible(rockerVisible, true);
            }
            if (settingView.getVisibility() == View.VISIBLE) {
                settingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                settingView.setVisibility(View.GONE);
            }
        } else if (view == clearScreenImage || view == restoreScreenImage || view == clearScreenButton
                || view == restoreScreenButton) {
            // Hide or show the controls over the video
            SoundPlayer.getInstance().playEffect(2);
            circleImageView.setVisibility(View.GONE);
            // Clearing or restoring the screen is blocked while recording. The circle menu is
            // hidden before this check, so it closes even when the rest is blocked.
            if (isRecording) {
                return;
            }
            // An expanded map is collapsed first, so the cleared layout never starts from the
            // expanded state.
            if (mapExpanded) {
                togglePreviewExpand();
            }
            if (controlsHiddenView.getVisibility() != View.VISIBLE) {
                controlsHiddenView.setVisibility(View.VISIBLE);
                if (application.isGpsEnabled()) {
                    topLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    topLayout.setVisibility(View.INVISIBLE);
                    funcLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    funcLayout.setVisibility(View.INVISIBLE);
                    funcLeftLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    funcLeftLayout.setVisibility(View.INVISIBLE);
                    bottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    bottomLayout.setVisibility(View.INVISIBLE);
                    gpsControlsView.setVisibility(View.VISIBLE);
                    gpsStateLayout.setVisibility(View.INVISIBLE);
                    restoreScreenImage.setVisibility(View.VISIBLE);
                } else {
                    gpsControlsView.setVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.GONE);
                    functionMenuView.setVisibility(View.GONE);
                    menuButton.setVisibility(View.INVISIBLE);
                    speedButton.setVisibility(View.INVISIBLE);
                    restoreScreenButton.setVisibility(View.VISIBLE);
                    vrButton.setVisibility(View.VISIBLE);
                    restoreScreenImage.setVisibility(View.INVISIBLE);
                }
                // After clearing, full screen is always turned off. The screen mode depends on
                // orientation: 4 in portrait, otherwise 0.
                if (DeviceClientHolder.getClient().isConnected()) {
                    fullScreen = false;
                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        videoView.setScreenMode(4);
                    } else {
                        videoView.setScreenMode(0);
                    }
                }
            } else {
                controlsHiddenView.setVisibility(View.INVISIBLE);
                if (application.isGpsEnabled()) {
                    topLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                    topLayout.setVisibility(View.VISIBLE);
                    funcLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                    funcLayout.setVisibility(View.VISIBLE);
                    funcLeftLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    funcLeftLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    bottomLayout.setVisibility(View.VISIBLE);
                    gpsStateLayout.setVisibility(View.VISIBLE);
                    gpsControlsView.setVisibility(View.VISIBLE);
                } else {
                    gpsControlsView.setVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.VISIBLE);
                    functionMenuView.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                    speedButton.setVisibility(View.VISIBLE);
                    restoreScreenButton.setVisibility(View.GONE);
                    vrButton.setVisibility(View.GONE);
                }
                // toggleEffectMode runs with the current effectMode before the flag is cleared.
                // Swapping these two lines changes what it sees.
                toggleEffectMode();
                effectMode = false;
                // The filter is reset to 0 on restore, but only when one is set, so setFilter is
                // not called again for no change.
                if (filterMode != 0) {
                    filterMode = 0;
                    videoView.setFilter(0);
                }
                if (isSongPlaying) {
                    updateMusicSelection(false);
                }
            }
            // Both branches end by applying the stored rockerVisible, so the rocker follows the
            // saved choice and not what the layout change left behind.
            setRockerVisible(rockerVisible, true);
        } else if (view == pastimeImage) {
            SoundPlayer.getInstance().playEffect(2);
            showSettingsDialog();
        } else if (view == settingImage) {
            SoundPlayer.getInstance().playEffect(2);
            waypointLayout.setVisibility(View.GONE);
            circleImageView.setVisibility(View.GONE);
            settingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
            settingView.setVisibility(View.VISIBLE);
        } else if (view == rthImage) {
            SoundPlayer.getInstance().playEffect(2);
            droneController.returnHome();
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
        } else if (view == gpsModeText || view == gpsFlightModeText) {
            if (!application.isGpsEnabled()) {
                return;
            }
            SoundPlayer.getInstance().playEffect(2);
            showHoldModeDialog();
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
        } else if (view == closeSettingText) {
            SoundPlayer.getInstance().playEffect(2);
            settingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
            settingView.setVisibility(View.GONE);
        } else if (view == spareImage) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == vrImage || view == vrButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Effects are refused when the player is flagged as unsupported. In that case
            // effectMode stays unchanged.
            if (playerUnsupported) {
                LogHelper.showToast(R.string.player_not_support_dev);
                return;
            }
            effectMode = !effectMode;
            toggleEffectMode();
            vrButton.setSelected(effectMode);
        } else if (view == lockImage) {
            // Lock or unlock the drone
            if (isFlying) {
                return;
            }
            SoundPlayer.getInstance().playEffect(2);
            unlocked = !unlocked;
            if (unlocked) {
                droneController.setAutoFlag(false);
            } else {
                droneController.setAutoFlag(true);
            }
            updateLockIcon(unlocked);
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
        } else if (view == gpsViewsButton) {
            togglePreviewExpand();
        } else if (view == offlineButton) {
            SoundPlayer.getInstance().playEffect(2);
            startActivity(new Intent(getActivity(), OfflineActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (view == calibrateGyroBtn || view == calibrateButton) {
            SoundPlayer.getInstance().playEffect(2);
            calibrateButton.setSelected(true);
            droneController.calibrateGyro();
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
        } else if (view == calibrateInsBtn) {
            SoundPlayer.getInstance().playEffect(2);
            if (!application.isGpsEnabled()) {
                LogHelper.showToast(R.string.curr_dev_not_support);
                return;
            }
            droneController.connect();
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
        } else if (view == calibrateMagBtn) {
            SoundPlayer.getInstance().playEffect(2);
            if (!application.isGpsEnabled()) {
                LogHelper.showToast(R.string.curr_dev_not_support);
                return;
            }
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
            showCalibrationDialog();
        } else if (view == mapModeImage) {
            SoundPlayer.getInstance().playEffect(2);
            if (mapModeGroup.getVisibility() == View.VISIBLE) {
                mapModeGroup.setVisibility(View.GONE);
            } else {
                mapModeGroup.setVisibility(View.VISIBLE);
            }
            mapFineLayout.setVisibility(View.GONE);
        } else if (view == mapFineImage) {
            SoundPlayer.getInstance().playEffect(2);
            if (!application.isGpsEnabled()) {
                LogHelper.showToast(R.string.curr_dev_not_support);
                return;
            }
            if (mapFineLayout.getVisibility() == View.VISIBLE) {
                mapFineLayout.setVisibility(View.GONE);
            } else {
                mapFineLayout.setVisibility(View.VISIBLE);
            }
            mapModeGroup.setVisibility(View.GONE);
        } else if (view == mapUploadImage) {
            // Start a waypoint or follow mission, or stop the running one
            SoundPlayer.getInstance().playEffect(2);
            if (!isVideoPlaying()) {
                LogHelper.showToast(R.string.please_connect_device_to_use);
                return;
            }
            // A missionType of 1 or 2 is treated as a running mission, so this tap stops it
            // instead of starting another.
            int mission = droneController.modeIndex;
            if (mission == 1 || mission == 2) {
                droneController.disconnect();
                return;
            }
            RxMapView map = this.mapView;
            // Outside waypoint and touch-draw modes the tap starts follow, which needs followSelf.
            // Without it only a toast is shown.
            if (!map.waypointMode && !map.touchDrawEnabled) {
                if (map.followSelf) {
                    if (map.selfPoint != null) {
                        CoordinateUtil.Pair latlng = map.getSelfWGS84();
                        // Degrees are sent as integers in units of 1e-7 degree, truncated toward
                        // zero. For example, 22.5431234 becomes 225431234. Even 180 degrees
                        // (1,800,000,000) fits in an int.
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        CaptureSettings tmpPoint = this.mapView.selfPoint;
                        // Follow limit, offset and step come from the user's own point when there
                        // is one. Otherwise the current position is used with 10, 5 and 1.
                        droneController.sendFullFrame(tmpPoint.limit, tmpPoint.offset, tmpPoint.step, lat, lng, 0);
                    } else {
                        CoordinateUtil.Pair latlng = map.getCurrentWGS84();
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        droneController.sendFullFrame(10, 5, 1, lat, lng, 0);
                    }
                    droneController.startSurroundSending(true);
                } else {
                    LogHelper.showToast(getString(R.string.no_data_tip));
                }
            } else if (mapView.waypoints.size() > 0) {
                // The count is sent before the points. It is always the full list size, even when
                // only the first point is sent.
                droneController.setWaypointCount(mapView.waypoints.size());
                if (((MainActivity) getActivity()).flightController.sessionActive) {
                    // Only the first waypoint is sent
                    CaptureSettings spot = mapView.waypoints.get(0);
                    CoordinateUtil.Pair latlng = mapView.convertCoordinate(spot.latitude, spot.longitude);
                    int lat = (int) (latlng.getLatitude() * 1E07);
                    int lng = (int) (latlng.getLongitude() * 1E07);
                    // In single mode the point's own step is sent with index 0. In the loop below
                    // every point gets step 2 and its list index.
                    droneController.sendFullFrameAlt(lat, lng, spot.getLevel(), spot.getMode(), spot.step, 0);
                } else {
                    for (int i = 0; i < mapView.waypoints.size(); i++) {
                        CaptureSettings spot = mapView.waypoints.get(i);
                        CoordinateUtil.Pair latlng = mapView.convertCoordinate(spot.latitude, spot.longitude);
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        droneController.sendFullFrameAlt(lat, lng, spot.getLevel(), spot.getMode(), 2, i);
                    }
                }
                // The mission is enabled only after all points have been sent.
                droneController.startWaypointSending(true);
            } else {
                LogHelper.showToast(getString(R.string.no_data_tip));
            }
        } else if (view == mapCancelImage) {
            SoundPlayer.getInstance().playEffect(2);
            droneController.disconnect();
        } else if (view == mapClearImage) {
            SoundPlayer.getInstance().playEffect(2);
            // Removing the pending message stops the delayed handler from acting on a track that
            // has just been cleared.
            uiHandler.removeMessages(MSG_REDRAW_TRACK);
            mapView.resetTrack();
            mapView.clearAll();
        } else if (view == phoneMapFineImage) {
            SoundPlayer.getInstance().playEffect(2);
            mapView.waypointMode = true;
        } else if (view == planeMapFineImage) {
            SoundPlayer.getInstance().playEffect(2);
            mapView.followSelf = true;
            // A latitude or longitude of exactly 0.0 is treated as no fix, so nothing is saved.
            // The values are stored in the same 1e-7 degree integer form.
            if (droneLatitude != 0.0 && droneLongitude != 0.0) {
                PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1E07));
                PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1E07));
            }
        } else if (view == locateDroneText) {
            SoundPlayer.getInstance().playEffect(2);
            if (droneLatitude != 0.0 && droneLongitude != 0.0) {
                // A second tap while tracking ends the track. Otherwise the map is expanded and
                // centred on the drone, and a message is queued 10 s later, replacing any one
                // still pending.
                if (mapView.hasTarget()) {
                    uiHandler.removeMessages(MSG_REDRAW_TRACK);
                    mapView.resetTrack();
                    mapView.clearAll();
                } else {
                    if (!mapExpanded) {
                        togglePreviewExpand();
                    }
                    mapView.clearAll();
                    mapView.setTrackTarget(droneLatitude, droneLongitude);
                    uiHandler.removeMessages(MSG_REDRAW_TRACK);
                    uiHandler.sendEmptyMessageDelayed(MSG_REDRAW_TRACK, 10000L);
                }
            } else {
                LogHelper.showToast(getString(R.string.no_data_tip));
            }
        } else if (view == openAltitudeImage) {
            SoundPlayer.getInstance().playEffect(2);
            if (altitudeSeekBar.getVisibility() != View.VISIBLE) {
                altitudeSeekBar.setVisibility(View.VISIBLE);
                closeAltitudeImage.setVisibility(View.VISIBLE);
                openAltitudeImage.setVisibility(View.INVISIBLE);
            }
        } else if (view == closeAltitudeImage) {
            SoundPlayer.getInstance().playEffect(2);
            closeAltitudeImage.setVisibility(View.GONE);
            altitudeSeekBar.setVisibility(View.GONE);
            openAltitudeImage.setVisibility(View.VISIBLE);
        } else if (view == musicNameText) {
            SoundPlayer.getInstance().playEffect(2);
            // 10086 is the request code that the result callback must match for a chosen song.
            MusicLibraryActivity.startForResult(this, 10086);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (view == musicFuncImage) {
            SoundPlayer.getInstance().playEffect(2);
            // Music cannot be started or stopped while recording. When a song is playing, this tap
            // deselects it instead of opening the library.
            if (isRecording) {
                return;
            }
            if (isSongPlaying) {
                updateMusicSelection(false);
            } else {
                MusicLibraryActivity.startForResult(this, 10086);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        } else if (view == waypointSpeedText) {
            showAdjustDialog(getString(R.string.input_content_tip), 2);
        } else if (view == waypointTimeText) {
            showAdjustDialog(getString(R.string.input_content_tip), 0);
        } else if (view == waypointHeightText) {
            showAdjustDialog(getString(R.string.input_content_tip), 1);
        } else if (view == speedButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Speed cycles 100% → 30% → 60% → 100% through levels 10, 5 and 7. Any level of 5 or
            // below goes to 7. A level of 6, 8 or 9 matches no branch and nothing changes.
            if (droneController.getSpeedLevel() == 10) {
                droneController.setSpeedLevel(5);
                speedButton.setText("30%");
            } else if (droneController.getSpeedLevel() <= 5) {
                droneController.setSpeedLevel(7);
                speedButton.setText("60%");
            } else if (droneController.getSpeedLevel() == 7) {
                droneController.setSpeedLevel(10);
                speedButton.setText("100%");
            }
        } else if (view == gestureButton) {
            gestureSwitch.setChecked(!gestureSwitch.isChecked());
        } else if (view == spareButton) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == bodyButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Vision mode is refused while obstacle avoidance is both enabled and active, and it
            // also needs a playing stream.
            if (visionDetector != null && visionDetector.isStabMode() && visionDetector.isRunning()) {
                LogHelper.showToast(R.string.bizhang_tip);
                return;
            }
            if (!isVideoPlaying()) {
                LogHelper.showToast(R.string.please_connect_device_to_use);
                return;
            }
            switchMode(visionMode, true);
        } else if (view == trackButton) {
            SoundPlayer.getInstance().playEffect(2);
            if (!isVideoPlaying()) {
                LogHelper.showToast(R.string.please_connect_device_to_use);
                return;
            }
            // When the overlay already has a target, tracking starts on it and the guide lines are
            // cleared. Otherwise mode 0 is entered to pick one.
            if (visionDetector != null && visionDetector.isCallbackEnabled()) {
                visionDetector.setCallbackEnabled(true);
                rectView.setLines(false);
                trackButton.setSelected(true);
                gestureButton.setSelected(false);
            } else {
                switchMode(0, true);
            }
        } else if (view == followButton) {
            if (!isVideoPlaying()) {
                LogHelper.showToast(R.string.please_connect_device_to_use);
                return;
            }
            enterFollowMode(2);
        } else if (view == headnessButton) {
            SoundPlayer.getInstance().playEffect(2);
            // The flag is flipped in the shared flight state first, so the command and the button
            // both read the new value. The toast appears only when headless mode is turned on.
            droneController.getDroneInfo().headless = !droneController.getDroneInfo().headless;
            droneController.setHeadless(droneController.getDroneInfo().headless);
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1000L);
            if (droneController.getDroneInfo().headless) {
                LogHelper.showToast(R.string.start_headless);
            }
            headnessButton.setSelected(droneController.getDroneInfo().headless);
        } else if (view == drawLineButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Drawing needs the rocker, so a hidden rocker is shown first. The draw flag flips
            // only when the rocker is actually visible.
            if (!drawLineEnabled && manualView.getVisibility() != View.VISIBLE) {
                setRockerVisible(true, false);
            }
            if (manualView.getVisibility() == View.VISIBLE) {
                drawLineEnabled = !drawLineEnabled;
                manualView.applyRockerBackgrounds(drawLineEnabled);
                manualView.setDrawLineEnable(drawLineEnabled);
                drawLineButton.setSelected(drawLineEnabled);
            }
        } else if (view == zoomSubImage) {
            SoundPlayer.getInstance().playEffect(2);
            zoomLabel.setVisibility(View.VISIBLE);
            // Each tap moves the scale by 0.1 from the stored zoomScale. The label message is
            // posted per tap and never removed, so repeated taps queue several copies.
            setZoomScale(zoomScale - 0.1F);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_LABEL, 600L);
        } else if (view == zoomAddImage) {
            SoundPlayer.getInstance().playEffect(2);
            zoomLabel.setVisibility(View.VISIBLE);
            setZoomScale(zoomScale + 0.1F);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_LABEL, 600L);
        } else if (view == portraitButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Any orientation other than landscape, including unspecified, switches to landscape.
            // Only landscape switches to portrait.
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Logger.info(tag, "SCREEN_ORIENTATION_LANDSCAPE");
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.info(tag, "SCREEN_ORIENTATION_PORTRAIT");
            }
            // A rotation always ends full screen and turns off line drawing, so neither state
            // carries over into the new layout.
            functionMenuView.setVisibility(View.GONE);
            fullScreen = false;
            videoView.setScreenMode(0);
            fullScreenButton.setSelected(fullScreen);
            drawLineEnabled = false;
            manualView.applyRockerBackgrounds(false);
            manualView.setDrawLineEnable(drawLineEnabled);
            drawLineButton.setSelected(drawLineEnabled);
        } else if (view == folderImage || view == folderButton || view == fileImage) {
            // Playback; while a local recording runs LocalRecording asks to stop it first.
            SoundPlayer.getInstance().playEffect(2);
            LocalRecording.INSTANCE.gotoFullscreen(this);
        } else if (view == filterImage) {
            SoundPlayer.getInstance().playEffect(2);
            showFilterDialog();
        } else if (view == adjustRtsResolutionButton) {
            SoundPlayer.getInstance().playEffect(2);
            showResolutionDialog();
        }

        // Auto-hide the controls while in full screen
        uiHandler.removeMessages(MSG_HIDE_PANEL);
        // The auto-hide timer is restarted on every click that reaches here, so the controls hide
        // 5 s after the last tap, and only while full screen with the controls shown.
        if (fullScreen && controlsVisible) {
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, 5000L);
        }
    }

    private SwitchButton rockerSwitch;
    private RadioButton radioButton;
    private PanelController panelController;

    private View leftPanelView;

    private boolean previewStarted;
    private boolean previewStopped;
    private boolean previewRequested;

    private boolean smallPreviewVisible;
    private boolean bizhangActive;

    private static final int MSG_TIME_UPDATE = 2566;
    private static final int MSG_SAVE_TIME = 2567;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isRecording) {
            // The pending update is removed before a new one is sent, so a configuration change
            // does not leave two timer messages running at once.
            uiHandler.removeMessages(MSG_TIME_UPDATE);
            uiHandler.sendEmptyMessage(MSG_TIME_UPDATE);//刷新视频录制时间
        }
        adjustLayoutForRotation(newConfig.orientation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(tag, "onCreateView...");

        //初始化父View
        rootView = inflater.inflate(R.layout.fragment_video, container, false);

        rectView = (RectView) rootView.findViewById(R.id.rect_view);
        rectView.setOnTouchListener(gestureTouchListener);

        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        // Only modes 1 and 2 change the aspect ratio. Any other value keeps the view's default.
        if (application.getDisplayMode() == 2) {
            videoView.setAspectRatio(3);
        } else if (application.getDisplayMode() == 1) {
            videoView.setAspectRatio(3);
        }

        videoView.setmSurfaceHolderCallback(surfaceCallback);
        smallVideoView = (IjkVideoView) rootView.findViewById(R.id.video_view_small);
        smallVideoView.setAspectRatio(3);

        shareTextureView = (ShareTextureView) rootView.findViewById(R.id.surface_small);

        rtsPlayButton = (AppCompatImageButton) rootView.findViewById(R.id.rts_play);
        voiceControlButton = (AppCompatImageButton) rootView.findViewById(R.id.voice_control);
        recordFlagImage = (ImageView) rootView.findViewById(R.id.record_flag);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.rts_loading);
        adjustRtsResolutionButton = (AppCompatImageButton) rootView.findViewById(R.id.adjust_rts_resolution);
        hudView = (TableLayout) rootView.findViewById(R.id.hud_view);
        videoView.setHudView(hudView);

        //音乐滑动拖动条
        countdownBar = (SeekBar) rootView.findViewById(R.id.music_player_progress);
        //总时间
        countdownLabel = (TextView) rootView.findViewById(R.id.total_time);
        //进度时间
        countdownText = (TextView) rootView.findViewById(R.id.current_time);

        rtsPlayButton.setOnClickListener(this);
        voiceControlButton.setOnClickListener(this);
        adjustRtsResolutionButton.setOnClickListener(this);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);

        //设置页相关
        leftPanelView = inflater.inflate(R.layout.view_setting_layout1, null);// viewpager 1
        planeSettingsView = inflater.inflate(R.layout.view_setting_layout2, null);// viewpager 2
        overlayView = inflater.inflate(R.layout.view_setting_layout3, null);// viewpager 3
        pageViews = new ArrayList<View>();
        pageViews.add(leftPanelView);
        pageViews.add(planeSettingsView);
        pageViews.add(overlayView);


        // Titles are added in the same order as pageViews, one per page.
        fileNames = new ArrayList<String>();
        fileNames.add(getString(R.string.setting_pager_title_0));
        fileNames.add(getString(R.string.setting_pager_title_1));
        fileNames.add(getString(R.string.setting_pager_title_2));

        // getActivity is only non-null here because onCreateView runs while attached.
        droneController = ((MainActivity) getActivity()).flightController;
        // OpenCV, which the frame processor and the detectors use, and the detectors' files.
        GestureDetector2.initOpenCV(application);

        initViews();
        bindFunctionButtons();
        bindExtraViews();

        initMap(savedInstanceState);

        initCircleMenu();

        //设置相关
        setupViews();

        initPanoList();
        updateViewVisibility();
        return rootView;
    }

    public void showStopLocalRecordingDialog(final ActionListener listener) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.recording_will_stop);
        builder.setRefuseButton(R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setAgreeButton(R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        NotifyDialog dialog = builder.build();
        // The dialog cannot be cancelled, so it closes only through one of the two buttons.
        dialog.setCancelable(false);
        // The null check keeps the dialog from being shown after the fragment has left its
        // activity.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is forwarded every lifecycle callback, as MapView requires.
        if (mapView != null) {
            mapView.onDestroy();
        }
        Logger.info(tag, "onDestroy ");
        // The isHeld check matters because releasing a reference-counted wake lock that is not
        // held throws a RuntimeException.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (commandCallback != null) {
            commandCallback.release();
            commandCallback = null;
        }
        if (intercomManager != null) {
            intercomManager.closeClient();
            intercomManager = null;
        }
        // A null token clears every pending message and runnable, so no delayed MSG_TIME_UPDATE or
        // MSG_SAVE_TIME reaches views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        if (previewWidget != null) {
            previewWidget.release();
            previewWidget = null;
        }
        if (panelController != null) {
            panelController.destroy();
            panelController = null;
        }
        System.gc();
    }

    //暂停界面
    @Override
    public void onPause() {
        super.onPause();

        // Pausing clears control state, including the clamp, motion, filter and avoidance flags,
        // so nothing carries over to the next resume.
        channel2Clamped = false;
        waypointLayout.setVisibility(View.GONE);
        resetMotionState();
        Logger.info(tag, "onPause ");
        stopRealtimeStream();
        if (realtimeStream != null) {
            realtimeStream.unregisterStreamListener(realTimeListener);
        }
        if (talking) {
            // The intercom is switched off through the button's own click path, and only while it
            // is active, so the flag and icon follow the same handling as a user tap.
            voiceControlButton.performClick();
        }
        filterMode = 0;
        if (mapView != null) {
            mapView.onPause();
        }
        if (visionDetector != null) {
            visionDetector.stop();
        }
        bizhangActive = false;
        if (videoDecoder != null) {
            videoDecoder.requestStop();
        }
        //保存当前的GPS位置
        if (droneLatitude != 0 && droneLongitude != 0) {
            // Coordinates are stored as int in units of 1e-7 degrees, e.g. 22.5431234 becomes
            // 225431234. The cast truncates toward zero, and ±180 * 1E7 = 1.8e9 still fits in an
            // int. A position is never saved while either coordinate is exactly 0.
            PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1E7));
            PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1E7));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is read from the activity again on every resume, so the field follows the
        // activity's current flightController. This cast throws if the host is not MainActivity.
        droneController = ((MainActivity) getActivity()).flightController;
        // Preview state flags are reset before stopStream and startPreview run, so each resume
        // starts from a stopped preview.
        previewStarted = false;
        cameraSwitchDone = true;
        previewStopped = false;
        if (shareTextureView != null) {
            if (shareTextureView.getVisibility() != View.VISIBLE) {
                smallPreviewVisible = false;
            }
        }
        previewRequested = false;

        // The flight link is dropped before the stream is stopped and the preview is possibly
        // restarted.
        droneController.disconnect();
        stopStream(cameraSwitchDone);
        setRockerVisible(rockerVisible, true);
        Logger.info(tag, "onResume...");
        // Preview and the TF card check only run while the device client is connected. Otherwise
        // the view stays idle until a later resume.
        if (DeviceClientHolder.getClient().isConnected()) {
            startPreview();
            checkTfCard();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        // The last known RSSI is broadcast on resume, so receivers show a value without waiting
        // for the next update.
        Intent l_intent = new Intent("com.rxdrone_rssi");
        l_intent.putExtra("com.rxdrone_rssi_num", application.signalLevel);
        application.sendBroadcast(l_intent);
        initDetector();
        if (!application.orientationLocked) {
            Configuration configuration = getResources().getConfiguration();
            // Mode 0 follows the current configuration, 1 forces portrait and 2 forces landscape.
            // Any other value leaves the layout as it is.
            switch (application.portraitCode) {
                case 0:
                    adjustLayoutForRotation(configuration.orientation);
                    break;
                case 1:
                    adjustLayoutForRotation(Configuration.ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    adjustLayoutForRotation(Configuration.ORIENTATION_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }

        // Only flight modes 1 and 2 set the label. Any other mode keeps whatever text it already
        // had.
        if (droneController.getDroneInfo().flightMode == 1) {
            gpsModeText.setText(R.string.gps_gps_mode);
        } else if (droneController.getDroneInfo().flightMode == 2) {
            gpsModeText.setText(R.string.althold);
        }
    }

    //开始界面
    @Override
    public void onStart() {
        super.onStart();
        Logger.info(tag, "onStart...");
        // Registration in onStart is paired with unregister in onStop, so commands are only
        // received while the fragment is started.
        CommandDispatcher.getInstance().register(this);
        registerFileReceiver();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onState(int event, String msg) {
        if (intercomManager != null) {
            intercomManager.stopSendDataThread();
        }
        // onState may arrive off the main thread, so the flag and icon are updated on the UI
        // thread.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                talking = false;
                updateVoiceControlIcon();
            }
        });
    }

    //停止界面
    @Override
    public void onStop() {
        super.onStop();
        Logger.info(tag, "onStop ");
        // The receiver is set to null after unregistering, so a second onStop skips it.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (fileReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(fileReceiver);
            fileReceiver = null;
        }
        CommandDispatcher.getInstance().unregister(this);
        // Only the save-time message is dropped here. MSG_TIME_UPDATE is cleared in onDestroy.
        uiHandler.removeMessages(MSG_SAVE_TIME);
        stopRecorder();
        if (isSongPlaying) {
            updateMusicSelection(false);
        }
        if (mapView != null) {
            mapView.onStop();
        }
    }
    //view
    private View containerView, funcRightView;
    private MicroTrimView trimView1, trimView2, trimView3;
    /**
     * Set by the first gimbal progress change on GpsHyProtocol. While true, further GpsHyProtocol
     * pitch changes are not sent.
     */
    private boolean pitchThrottled;
    ImageView rollImage, qiangImage, filterImage;
    ImageView wifiStrengthImage, rotateImage;
    private TextView hintText, waitingText, settingTitleText;
    private LinearLayout gpsModeLayout, zoomLayout, yuntaiLayout;
    private ImageView conTimeImage, yuntaiImage, yuntaiCloseImage;
    private RelativeLayout conTrimLayout, gpsMapLayout, gpsMapSetLayout;
    private boolean mapVisible;
    private boolean collectingPoints;

    private RadioGroup radioGroup;
    private RadioButton circleButton;

    /**
     * Writes the "trim4" key and calls setChannelOneTrim, the same as trimListener4.
     */
    private MicroTrimView.ProgressListener trimListener3 = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            // The trim value is written to prefs only when saving is enabled. It is always
            // forwarded to droneController, so the live trim changes either way.
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }
            droneController.setChannelOneTrim(value);
        }
    };
    /**
     * Writes the "trim4" key and calls setChannelOneTrim, the same as trimListener3.
     */
    private MicroTrimView.ProgressListener trimListener4 = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int value) {
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }
            droneController.setChannelOneTrim(value);
        }
    };

    /**
     * Binds views and sets initial UI state. It needs rootView, droneController, application and
     * uiHandler already non-null, since all are dereferenced here. mapView must be set before the
     * map-mode group can fire.
     */
    private void initViews() {
        backImage = rootView.findViewById(R.id.video_back);
        cameraSwitchImage = rootView.findViewById(R.id.video_camera_switch);
        motionImage = rootView.findViewById(R.id.video_motion);
        vrImage = rootView.findViewById(R.id.video_vr);
        menuImage = rootView.findViewById(R.id.video_menu);
        rollImage = rootView.findViewById(R.id.video_roll);
        takePhotoImage = rootView.findViewById(R.id.video_takephoto);
        takeVideoImage = rootView.findViewById(R.id.video_takevideo);
        fileImage = rootView.findViewById(R.id.video_file);
        fileAltImage = rootView.findViewById(R.id.video_file);
        gestureThumbImage = rootView.findViewById(R.id.gesture_thum);
        stopText = rootView.findViewById(R.id.video_stop);
        recTimeText = rootView.findViewById(R.id.tvRecTime);
        waitingText = rootView.findViewById(R.id.waitting);
        zoomLabel = rootView.findViewById(R.id.scale_num);
        musicNameText = rootView.findViewById(R.id.tv_music_name);
        waypointSpeedText = rootView.findViewById(R.id.waypoint_speed);
        waypointTimeText = rootView.findViewById(R.id.waypoint_time);
        waypointHeightText = rootView.findViewById(R.id.waypoint_heigt);
        topLayout = rootView.findViewById(R.id.linear_top);
        gpsStateLayout = rootView.findViewById(R.id.video_gps_state);
        funcLayout = rootView.findViewById(R.id.video_func_ll);
        funcLeftLayout = rootView.findViewById(R.id.video_func_ll_lelt);
        gpsModeLayout = rootView.findViewById(R.id.video_gps_mode_ll);
        zoomLayout = rootView.findViewById(R.id.video_layout_zoom);
        zoomSubImage = rootView.findViewById(R.id.video_zoom_sub);
        zoomAddImage = rootView.findViewById(R.id.video_zoom_add);
        bottomLayout = rootView.findViewById(R.id.relativelayout_small);
        gpsMapLayout = rootView.findViewById(R.id.video_gps_map);
        gpsMapSetLayout = rootView.findViewById(R.id.video_gps_map_set);
        mapLayout = rootView.findViewById(R.id.map_layout);
        manualView = rootView.findViewById(R.id.manualView);
        motionView = rootView.findViewById(R.id.motionView);
        backgroundCtrlImage = rootView.findViewById(R.id.video_background_ctrl);
        conTrimLayout = rootView.findViewById(R.id.con_ll_trim);
        trimView1 = rootView.findViewById(R.id.trim_1);
        trimView2 = rootView.findViewById(R.id.trim_2);
        trimView3 = rootView.findViewById(R.id.trim_3);
        trimView4 = rootView.findViewById(R.id.trim_4);
        functionView = rootView.findViewById(R.id.video_function);
        controlsHiddenView = functionView;
        funcRightView = rootView.findViewById(R.id.func_right);
        cameraOverlay = rootView.findViewById(R.id.video_playerview);
        showControlsView = cameraOverlay;
        settingView = rootView.findViewById(R.id.view_setting_view);
        pastimeImage = rootView.findViewById(R.id.video_pastime);
        exitPastimeImage = rootView.findViewById(R.id.video_exit_pastime);
        photoButtonImage = rootView.findViewById(R.id.video_take_photo);
        videoButtonImage = rootView.findViewById(R.id.video_take_video);
        folderImage = rootView.findViewById(R.id.video_folder);
        settingImage = rootView.findViewById(R.id.video_setting);
        gpsModeText = rootView.findViewById(R.id.video_gps_mode);
        gpsFlightModeText = rootView.findViewById(R.id.video_gps_flight_mode);
        settingTitleText = rootView.findViewById(R.id.setting_title);
        closeSettingText = settingTitleText;
        angleText = rootView.findViewById(R.id.gps_drone_angel);
        distanceText = rootView.findViewById(R.id.gps_drone_distance);
        gpsDroneSpeedText = rootView.findViewById(R.id.gps_drone_speed);
        gpsDroneHeightText = rootView.findViewById(R.id.gps_drone_height);
        gpsDroneWeixingText = rootView.findViewById(R.id.gps_drone_weixing);
        gpsDroneDiciText = rootView.findViewById(R.id.gps_drone_dici);
        gpsDroneBatText = rootView.findViewById(R.id.gps_drone_bat);
        batteryWarningText = rootView.findViewById(R.id.video_plane_low_bat);
        rthImage = rootView.findViewById(R.id.video_rth);
        filterImage = rootView.findViewById(R.id.video_filter);
        rockerImage = rootView.findViewById(R.id.video_rocker);
        qiangImage = rootView.findViewById(R.id.video_qiang);
        rotateImage = rootView.findViewById(R.id.video_rotate);
        lockImage = rootView.findViewById(R.id.video_lock);
        flyImage = rootView.findViewById(R.id.video_fly);
        gpsDroneWeixingImage = rootView.findViewById(R.id.gps_drone_weixing_img);
        gpsDroneDiciImage = rootView.findViewById(R.id.gps_drone_dici_img);
        batteryIcon = rootView.findViewById(R.id.gps_drone_bat_img);
        wifiStrengthImage = rootView.findViewById(R.id.gps_wifi_strength);
        gpsViewsButton = rootView.findViewById(R.id.gps_views);
        offlineButton = rootView.findViewById(R.id.dl_offline);

        // INVISIBLE, not GONE, keeps the button's space in the layout, so neighbouring views do
        // not shift when it is hidden.
        if (MainApplication.offlineMapEnabled) {
            offlineButton.setVisibility(View.VISIBLE);
        } else {
            offlineButton.setVisibility(View.INVISIBLE);
        }

        musicFuncImage = rootView.findViewById(R.id.iv_music_func_btn);
        conTimeImage = rootView.findViewById(R.id.video_con_time);

        mapModeImage = rootView.findViewById(R.id.video_map_mode);
        mapFineImage = rootView.findViewById(R.id.video_map_fine);
        mapUploadImage = rootView.findViewById(R.id.video_map_upload);
        mapCancelImage = rootView.findViewById(R.id.video_map_cancel);
        mapClearImage = rootView.findViewById(R.id.video_map_clear);
        phoneMapFineImage = rootView.findViewById(R.id.video_phonemap_fine);
        planeMapFineImage = rootView.findViewById(R.id.video_planemap_fine);
        yuntaiImage = rootView.findViewById(R.id.video_yuntai);
        yuntaiCloseImage = rootView.findViewById(R.id.video_yuntai_close);
        yuntaiPitchSeekBar = rootView.findViewById(R.id.gps_yun_pitch);
        yuntaiLayout = rootView.findViewById(R.id.video_yuntai_ll);
        waypointLayout = rootView.findViewById(R.id.waypoint_layout);
        mapFineLayout = rootView.findViewById(R.id.video_map_fine_ll);
        mapModeGroup = rootView.findViewById(R.id.video_map_mode_rg);
        mapModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The click sound plays only while active is true, so programmatic checks made
                // before that are silent.
                if (active) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                // Radio ids map to map types 1, 2 and 3. Any other checked id, including -1 on
                // clearCheck, leaves the current map type unchanged.
                if (checkedId == R.id.map_mode_0) {
                    mapView.setMapType(1);
                } else if (checkedId == R.id.map_mode_1) {
                    mapView.setMapType(2);
                } else if (checkedId == R.id.map_mode_2) {
                    mapView.setMapType(3);
                }

            }
        });
        yuntaiPitchSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // On finger lift, post 2582 with arg1 = 1 after 50 ms. The throttle path
                        // posts 2582 with arg1 = 0, so arg1 is the only thing telling the two
                        // apart.
                        Message msg = new Message();
                        msg.what = MSG_GIMBAL_PITCH_RESET;
                        msg.arg1 = 1;
                        uiHandler.sendMessageDelayed(msg, 50);
                        break;
                }
                // Returning false leaves the event unconsumed, so the seek bar still tracks the
                // drag and fires its change callbacks.
                return false;
            }
        });
        yuntaiPitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (droneController instanceof GpsHyProtocol) {
                    // For GpsHyProtocol only the first progress change is sent. Later changes are
                    // dropped while pitchThrottled stays true, so the device sees at most one
                    // pitch value per pending 2582 message.
                    if (!pitchThrottled) {
                        pitchThrottled = true;
                        droneController.sendStickPair(progress, 0);
                        // removeMessages(2582) drops every queued 2582, including the one posted
                        // on ACTION_UP with arg1 = 1. Dragging right after a release cancels that
                        // delayed message and leaves only this 200 ms one.
                        uiHandler.removeMessages(MSG_GIMBAL_PITCH_RESET);
                        uiHandler.sendEmptyMessageDelayed(MSG_GIMBAL_PITCH_RESET, 200);
                    }
                } else {
                    // Protocols other than GpsHyProtocol get every progress change, with no rate
                    // limit.
                    droneController.sendStickPair(progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The gimbal pitch snaps back to 50 for GpsHyProtocol and DroneProtocolCodec, or
                // when keepPitchPosition is off. Otherwise the last dragged value stays.
                if (droneController instanceof GpsHyProtocol || droneController instanceof DroneProtocolCodec || !application.keepPitchPosition) {
                    droneController.sendStickPair(50, 0);
                    // If the progress actually changes, setProgress calls onProgressChanged again
                    // with fromUser false. For GpsHyProtocol that second send is skipped while
                    // still throttled.
                    yuntaiPitchSeekBar.setProgress(50);
                }
                // 2577 is posted after every release, whether or not the pitch was reset.
                uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 1);
            }
        });
        backgroundCtrlImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cameraSwitchImage.setOnClickListener(this);
        photoButtonImage.setOnClickListener(this);
        motionImage.setOnClickListener(this);
        vrImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        rollImage.setOnClickListener(this);
        takePhotoImage.setOnClickListener(this);
        takeVideoImage.setOnClickListener(this);
        fileImage.setOnClickListener(this);
        fileAltImage.setOnClickListener(this);
        stopText.setOnClickListener(this);
        musicNameText.setOnClickListener(this);
        waypointSpeedText.setOnClickListener(this);
        waypointTimeText.setOnClickListener(this);
        waypointHeightText.setOnClickListener(this);
        cameraOverlay.setOnClickListener(this);
        cameraOverlay.setOnTouchListener(zoomTouchListener);
        pastimeImage.setOnClickListener(this);
        exitPastimeImage.setOnClickListener(this);
        photoButtonImage.setOnClickListener(this);
        videoButtonImage.setOnClickListener(this);
        folderImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        gpsModeText.setOnClickListener(this);
        gpsFlightModeText.setOnClickListener(this);
        settingTitleText.setOnClickListener(this);
        rthImage.setOnClickListener(this);
        filterImage.setOnClickListener(this);
        rockerImage.setOnClickListener(this);
        qiangImage.setOnClickListener(this);
        rotateImage.setOnClickListener(this);
        lockImage.setOnClickListener(this);
        flyImage.setOnClickListener(this);
        gpsViewsButton.setOnClickListener(this);
        offlineButton.setOnClickListener(this);
        musicFuncImage.setOnClickListener(this);
        mapModeImage.setOnClickListener(this);
        mapFineImage.setOnClickListener(this);
        mapUploadImage.setOnClickListener(this);
        mapCancelImage.setOnClickListener(this);
        mapClearImage.setOnClickListener(this);
        phoneMapFineImage.setOnClickListener(this);
        planeMapFineImage.setOnClickListener(this);
        yuntaiImage.setOnClickListener(this);
        yuntaiCloseImage.setOnClickListener(this);
        zoomSubImage.setOnClickListener(this);
        zoomAddImage.setOnClickListener(this);
        setupRockerController();
        // trim listeners are attached once the layout has settled
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are attached before restoreTrimPositions and the focus calls. Any trim
                // change reported while restoring therefore goes through the same save-and-send
                // path as a user change.
                trimView1.setProgressListener(trimListenerOne);
                trimView2.setProgressListener(trimListenerOneSwap);
                trimView3.setProgressListener(trimListener3);
                trimView4.setProgressListener(trimListener4);
                restoreTrimPositions();
                // Each trim view and the manual view is told it has window focus. This runs 1000
                // ms after initViews, when the layout has been measured.
                trimView1.onWindowFocusChanged(true);
                trimView2.onWindowFocusChanged(true);
                trimView3.onWindowFocusChanged(true);
                trimView4.onWindowFocusChanged(true);
                manualView.onWindowFocusChanged(true);
            }
        }, 1000);
        //设置初始状态
        droneController.setSpeedLevel(modeIndex);
        // A uiStyle other than 1 or 2 keeps the backgrounds and text colours from the layout.
        if (application.uiStyle == 1) {
            gpsModeLayout.setBackgroundResource(R.mipmap.bg_gps_mode);
            funcLayout.setBackgroundResource(R.color.black_transparent_30);
            gpsModeText.setTextColor(getResources().getColor(R.color.white));
            gpsFlightModeText.setTextColor(getResources().getColor(R.color.white));
        } else if (application.uiStyle == 2) {
            gpsModeLayout.setBackgroundResource(R.color.background_transparent);
            funcLayout.setBackgroundResource(R.color.background_transparent);
            gpsModeText.setTextColor(getResources().getColor(R.color.text_red));
            gpsFlightModeText.setTextColor(getResources().getColor(R.color.text_red));
        }
        // Only controllerType 0 to 3 change the background. Type 0 also needs ctrlBackgroundIndex
        // 0 to 3; any other index keeps the layout image.
        if (MainApplication.controllerStyle == 0) {
            if (MainApplication.controlBackgroundIndex == 0) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (MainApplication.controlBackgroundIndex == 1) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (MainApplication.controlBackgroundIndex == 2) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_2);
            }else if (MainApplication.controlBackgroundIndex == 3) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
            // Types 0 and 1 set rockerImage visibility explicitly. Types 2 and 3 leave it as the
            // layout defines.
            rockerImage.setVisibility(View.VISIBLE);
        } else if (MainApplication.controllerStyle == 1) {
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
            rockerImage.setVisibility(View.GONE);
        } else if (MainApplication.controllerStyle == 2) {
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
        }else if(MainApplication.controllerStyle == 3){
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_4drc);
            // Only type 3 hides the rotate button. INVISIBLE keeps its slot in the layout.
            rotateImage.setVisibility(View.INVISIBLE);
        }
        // The mode flags are reset on every initViews call. cameraSwitchDone starts true; the
        // others start false.
        classicalSelected = false;
        unlocked = false;
        cameraSwitchDone = true;
        mapVisible = false;
        collectingPoints = false;
        debugView= rootView.findViewById(R.id.view_debug_view);
        rollText=rootView.findViewById(R.id.roll_text);
        pitchText=rootView.findViewById(R.id.pitch_text);
        yawText=rootView.findViewById(R.id.yaw_text);
        latText=rootView.findViewById(R.id.lat_text);
        lonText=rootView.findViewById(R.id.lon_text);
        heightText=rootView.findViewById(R.id.height_text);
        debugDistanceText=rootView.findViewById(R.id.distance_text);
        // Debug mode only shows the debug panel here; nothing in this method hides it again.
        if (application.debugMode) {
            debugView.setVisibility(View.VISIBLE);
        }

    }

    private TextView tvDistance1;
    private boolean photoRequested;
    private TextView tvDistance2;
    boolean useScreenSize;
    private TextView tvDistance3;
    private boolean recorderStarted;
    private int frameIndex;
    private RadioButton rb_show;
    private TextView tvRecording;
    private ImageView iv_trim_left;
    private LinearLayout bottomLayout1;
    private PagerTabStrip mTabStrip;
    private LinearLayout bottomLayout2_;
    private TextView tvTitle;
    private boolean pendingFlag = false;
    String lastPhotoPath = "";
    private int fps = 25;

    private void startVideoProcessor() {
        if (frameStabilizer == null) {
            // The native stabiliser is set up only when no FrameStabilizer exists yet, with an
            // eighth of the width (1280 / 8 = 160 by default).
            openCVJni.initStab(videoWidth / 8);
            this.frameStabilizer =
                    new FrameStabilizer(application.getApplicationContext(), application.getAppSettings().getVideoFormat(),
                            new FrameStabilizer.FrameListener() {
                                @Override
                                public void onFrame(Mat mat) {
                                    // Frames are passed on only while the stabiliser is running
                                    // and a video view exists. Otherwise the Mat is left untouched
                                    // here.
                                    if ((videoView != null) && frameStabilizer.isRunning()) {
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
        this.frameStabilizer.setFrameSize(videoWidth, videoHeight);
        this.frameStabilizer.startStabilizing();
    }

    private void setupVideoView() {
        videoView.setSurfaceSize(application.videoWidth, application.videoHeight);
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
                            String fileName = LanguageUtil.generatePhotoName();
                            String filePath = StoragePaths.cameraPath + File.separator + fileName;
                            Bitmap bitmap = Bitmap.createBitmap(videoView.getSurfaceWidth(), videoView.getSurfaceHeight(), Bitmap.Config.ARGB_8888);
                            // The duplicate shares the pixel data but has its own position, so
                            // rewinding it leaves the caller's buffer position unchanged.
                            IntBuffer intBuffer2 = buffer.duplicate();
                            intBuffer2.rewind();
                            bitmap.copyPixelsFromBuffer(intBuffer2);
                            // The thumbnail is 256 x 144, a 16:9 size.
                            snapshotThumbnail = BitmapTransformer.scale(bitmap, 256.0F, 144.0F, false);
                            Bitmap result;
                            // Portrait uses viewWidth x viewHeight and landscape swaps them. The
                            // fixed 720 x 1280 size is the same in both orientations. Offsets are
                            // negated and rotation is truncated to whole degrees.
                            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                if (useScreenSize) {
                                    result = BitmapTransformer.transform(bitmap, MainApplication.screenWidth, MainApplication.screenHeight, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                                } else {
                                    result = BitmapTransformer.transform(bitmap, 720, 1280, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                                }
                            } else if (useScreenSize) {
                                result = BitmapTransformer.transform(bitmap, MainApplication.screenHeight, MainApplication.screenWidth, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                            } else {
                                result = BitmapTransformer.transform(bitmap, 720, 1280, -VideoFragment.this.offsetX, -VideoFragment.this.offsetY, (int) VideoFragment.this.rotation, VideoFragment.this.currentScale, null, true);
                            }
                            uiHandler.sendEmptyMessage(MSG_SHOW_SNAPSHOT);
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
                        VideoFragment.this.recordedVideoPath = path;
                        // In portrait the saved width and height are passed swapped as the output
                        // size. The surface size is passed unchanged.
                        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            VideoFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, videoView.getSurfaceWidth(), videoView.getSurfaceHeight(),
                                    application.videoHeight, application.videoWidth, 12441600,
                                    false, null, getContext()));
                        } else {
                            VideoFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, videoView.getSurfaceWidth(), videoView.getSurfaceHeight(),
                                    application.videoWidth, application.videoHeight, 12441600,
                                    false, null, getContext()));
                        }
                        VideoFragment.this.recordingThread.queueTextureCreate(0);
                        // The flag follows isRunning, so if the encoder did not start, the next
                        // frame tries startRecording again.
                        VideoFragment.this.recorderStarted = VideoFragment.this.recordingThread.isRunning();
                    }
                    int frameRate = getFps(application.getAppSettings().getCameraType());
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
                if (s.contains("stop") && VideoFragment.this.shareTextureView != null) {
                    VideoFragment.this.shareTextureView.stop();
                }
            }

            @Override
            public void onProgress(int i) {
                VideoRenderer renderer;
                // Frames are drawn only while the render view is visible.
                if (VideoFragment.this.shareTextureView != null && VideoFragment.this.shareTextureView.getVisibility() == View.VISIBLE) {
                    VideoFragment.this.shareTextureView.setTextureID(i);
                    // The render size and shared EGL context are set only until the view reports
                    // ready. The context comes from whichever of the two renderer types is active.
                    if (!VideoFragment.this.shareTextureView.isReady() && (renderer = VideoFragment.this.videoView.getVideoTextureRenderer()) != null) {
                        VideoFragment.this.shareTextureView.setRenderSize(VideoFragment.this.shareTextureView.getWidth(), VideoFragment.this.shareTextureView.getHeight());
                        if (renderer instanceof VideoTextureRenderer2) {
                            VideoFragment.this.shareTextureView.setEglContext(((VideoTextureRenderer2) renderer).getEglContext());
                        } else if (renderer instanceof VideoTextureRenderer) {
                            VideoFragment.this.shareTextureView.setEglContext(((VideoTextureRenderer) renderer).getEglContext());
                        }
                    }

                    VideoFragment.this.shareTextureView.drawFrame();
                }
                if (VideoFragment.this.recordingController != null) {
                    VideoFragment.this.recordingController.setDisplayMode(i);
                    if (VideoFragment.this.recordingController.isRecording()) {
                        // While the encoder is inactive, each frame retries the surface size and
                        // EGL setup. Once it is active, frames go to pauseRecording instead.
                        if (!VideoFragment.this.recordingController.isEncoderActive()) {
                            if ((renderer = VideoFragment.this.videoView.getVideoTextureRenderer()) != null) {
                                Logger.info(className, "onSizeChange-videoWidthSave= " + application.videoWidth + " ,videoHeightSave= " + application.videoHeight);
                                VideoFragment.this.recordingController.setSurfaceSize(application.videoWidth, application.videoHeight);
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
                            if (frameIndex < recordElapsedSeconds * fps - 2.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                            if (frameIndex < recordElapsedSeconds * fps - 8.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                            if (frameIndex < recordElapsedSeconds * fps - 16.0F) {
                                VideoFragment.this.recordingController.pauseRecording();
                                frameIndex++;
                            }
                        }
                    }
                }
            }

        }, false);
    }
    private boolean saveToSd;
    private boolean rockerEnabled;
    private RadioGroup followModeGroup;
    private RadioGroup unitModeGroup;
    private RadioGroup portraitGroup;
    private MultiRadioGroup photoModeGroup;
    private MultiRadioGroup voiceModeGroup;
    private TextView findPlaneBtn;
    private TextView sdResolutionBtn;
    private RadioButton leftModeBtn;
    private RadioButton radioAuto;
    private RadioButton unitMetricBtn;
    private RadioButton modeRadioButton1;
    private ImageView iconView;
    private RadioButton photoMode1Btn;
    private RadioButton photoMode4Btn;
    private RadioButton photoMode5Btn;
    private RadioButton videoMode0Btn;
    private RadioButton videoMode1Btn;
    private RadioButton videoMode2Btn;
    private RadioButton voiceMode0Btn;
    private RadioButton voiceMode1Btn;
    private RadioButton voiceMode2Btn;
    private RadioButton voiceMode3Btn;
    private RadioButton rockerMode0Btn;
    private RadioButton rockerMode1Btn;
    private RadioButton rockerMode2Btn;
    private RadioButton rockerMode3Btn;
    private SwitchButton recordSwitch;
    private RadioButton portraitLandscapeBtn;
    private RadioButton portraitVerticalBtn;
    AppCompatImageButton bizhangButton;

    /**
     * This binds views from rootView, leftPanelView, planeSettingsView and overlayView, so all
     * four must be inflated before the call. It starts with active false, so restoring saved
     * choices plays no click sound.
     */
    private void setupViews() {
        this.active = false;
        this.viewPager = this.rootView.findViewById(R.id.viewpager_setting);
        this.tabStrip = this.rootView.findViewById(R.id.viewpager_setting_tab);
        this.heightLimitText = this.leftPanelView.findViewById(R.id.limit_tv_height);
        this.distanceLimitText = this.leftPanelView.findViewById(R.id.limit_tv_distance);
        this.returnHeightText = this.leftPanelView.findViewById(R.id.limit_tv_rth);
        this.heightLimitBar = this.leftPanelView.findViewById(R.id.limit_seekbar_height);
        this.distanceLimitBar = this.leftPanelView.findViewById(R.id.limit_seekbar_distance);
        this.returnHeightBar = this.leftPanelView.findViewById(R.id.limit_seekbar_rth);
        // Progress is set before the listeners below are attached, so these initial values do not
        // reach altitudeListener.
        this.heightLimitBar.setProgress(this.droneController.getDroneInfo().heightLimit);
        this.distanceLimitBar.setProgress(this.droneController.getDroneInfo().distanceLimit);
        this.returnHeightBar.setProgress(this.droneController.getDroneInfo().returnHeight);
        this.heightLimitBar.setOnSeekBarChangeListener(this.altitudeListener);
        this.distanceLimitBar.setOnSeekBarChangeListener(this.altitudeListener);
        this.returnHeightBar.setOnSeekBarChangeListener(this.altitudeListener);
        this.calibrateInsBtn = this.leftPanelView.findViewById(R.id.cali_ins_btn);
        this.calibrateGyroBtn = this.leftPanelView.findViewById(R.id.cali_gyro_btn);
        this.calibrateMagBtn = this.leftPanelView.findViewById(R.id.cali_mag_btn);
        this.findPlaneBtn = this.planeSettingsView.findViewById(R.id.plane_find_btn);
        final RelativeLayout bizhangLayout = this.planeSettingsView.findViewById(R.id.plane_bizhang);
        final RelativeLayout findLayout = this.planeSettingsView.findViewById(R.id.plane_find_layout);
        final TextView rockerTitle = this.planeSettingsView.findViewById(R.id.title_rocker);
        final RelativeLayout rockerSwitchLayout = this.planeSettingsView.findViewById(R.id.layout_rocker_sw);
        final RelativeLayout rockerSetLayout = this.planeSettingsView.findViewById(R.id.layout_rocker_set);
        final RelativeLayout followSetLayout = this.planeSettingsView.findViewById(R.id.layout_follow_set);
        final RelativeLayout rockerModeLayout = this.planeSettingsView.findViewById(R.id.layout_rocker_mode);
        final RelativeLayout speedLayout = this.planeSettingsView.findViewById(R.id.layout_speed);
        this.flipBtn = this.overlayView.findViewById(R.id.pv_flip_btn);
        this.sdResolutionBtn = this.overlayView.findViewById(R.id.pv_resulotion_sd);
        this.calibrateInsBtn.setOnClickListener(this);
        this.calibrateGyroBtn.setOnClickListener(this);
        this.calibrateMagBtn.setOnClickListener(this);
        this.flipBtn.setOnClickListener(this);
        this.sdResolutionBtn.setOnClickListener(this);
        this.findPlaneBtn.setOnClickListener(this);
        this.tabStrip.setTabIndicatorColorResource(R.color.text_orange);
        this.tabStrip.setTextColor(this.getResources().getColor(R.color.white));
        this.tabStrip.setTextSpacing(0);
        // The adapter pages come from pageViews and fileNames as they stand when setup runs.
        this.settingAdapter = new PagerSettingAdapter(this.getContext(), this.pageViews, this.fileNames);
        this.viewPager.setAdapter(this.settingAdapter);
        final TextView limitTitle = this.leftPanelView.findViewById(R.id.title_limit);
        final RelativeLayout newerLayout = this.leftPanelView.findViewById(R.id.limit_layout_newer);
        final RelativeLayout heightLayout = this.leftPanelView.findViewById(R.id.limit_layout_height);
        final RelativeLayout distanceLayout = this.leftPanelView.findViewById(R.id.limit_layout_dis);
        final RelativeLayout rthLayout = this.leftPanelView.findViewById(R.id.limit_layout_rth);
        this.limitNewerSwitch = this.leftPanelView.findViewById(R.id.limit_newer_sb);
        this.rockerSwitch = this.planeSettingsView.findViewById(R.id.rocker_open_sb);
        this.bizhangSwitch = this.planeSettingsView.findViewById(R.id.plane_bizhang_sb);
        this.recordSwitch = this.overlayView.findViewById(R.id.pv_sound_open_sb);
        this.saveSdSwitch = this.overlayView.findViewById(R.id.pv_save_sd_sb);
        this.gestureSwitch = this.overlayView.findViewById(R.id.pv_gesture_sb);
        this.autoSwitch = this.overlayView.findViewById(R.id.pv_user_eis_sb);
        this.whiteBalanceText = this.overlayView.findViewById(R.id.pv_tv_wb);
        this.isoText = this.overlayView.findViewById(R.id.pv_tv_iso);
        this.exposureText = this.overlayView.findViewById(R.id.pv_tv_ev);
        this.whiteBalanceBar = this.overlayView.findViewById(R.id.pv_seekbar_wb);
        this.isoBar = this.overlayView.findViewById(R.id.pv_seekbar_iso);
        this.exposureBar = this.overlayView.findViewById(R.id.pv_seekbar_ev);
        final TextView proTitle = this.overlayView.findViewById(R.id.title_pro);
        final RelativeLayout wbLayout = this.overlayView.findViewById(R.id.pv_rl_wb);
        final RelativeLayout isoLayout = this.overlayView.findViewById(R.id.pv_rl_iso);
        final RelativeLayout evLayout = this.overlayView.findViewById(R.id.pv_rl_ev);
        final RelativeLayout gestureLayout = this.overlayView.findViewById(R.id.layout_gesture);
        final RelativeLayout flipLayout = this.overlayView.findViewById(R.id.pv_flip_layout);
        final RelativeLayout userEisLayout = this.overlayView.findViewById(R.id.pv_user_eis);
        final RelativeLayout resolutionSdLayout = this.overlayView.findViewById(R.id.pv_resulotion_sd_rl);
        final RelativeLayout portraitLayout = this.overlayView.findViewById(R.id.pv_portrait_rl);
        // The portrait row is always shown, while the white balance, ISO, EV and SD resolution
        // rows and their title stay hidden. Their bars still get listeners.
        portraitLayout.setVisibility(View.VISIBLE);
        proTitle.setVisibility(View.GONE);
        wbLayout.setVisibility(View.GONE);
        isoLayout.setVisibility(View.GONE);
        evLayout.setVisibility(View.GONE);
        resolutionSdLayout.setVisibility(View.GONE);
        this.whiteBalanceBar.setOnSeekBarChangeListener(this.cameraSettingListener);
        this.isoBar.setOnSeekBarChangeListener(this.cameraSettingListener);
        this.exposureBar.setOnSeekBarChangeListener(this.cameraSettingListener);
        // The three limit bars are locked while this switch is on and forced to 30, 30 and 20.
        // Those setProgress calls happen with altitudeListener already attached, so it sees the
        // forced values. The checked state itself goes to droneController.setCameraEnabled.
        this.limitNewerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.droneController.setCameraEnabled(isChecked);
            if (isChecked) {
                this.heightLimitBar.setProgress(30);
                this.distanceLimitBar.setProgress(30);
                this.returnHeightBar.setProgress(20);
            }
            this.heightLimitBar.setClickable(!isChecked);
            this.heightLimitBar.setEnabled(!isChecked);
            this.heightLimitBar.setFocusable(!isChecked);
            this.distanceLimitBar.setClickable(!isChecked);
            this.distanceLimitBar.setEnabled(!isChecked);
            this.distanceLimitBar.setFocusable(!isChecked);
            this.returnHeightBar.setClickable(!isChecked);
            this.returnHeightBar.setEnabled(!isChecked);
            this.returnHeightBar.setFocusable(!isChecked);

        });
        this.rockerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.rockerEnabled = isChecked;
            this.setRockerVisible(isChecked, true);
        });
        // The sound switch is disabled from the start, and its listener only plays the click
        // effect.
        this.recordSwitch.setEnabled(false);
        this.recordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
        });
        this.saveSdSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.saveToSd = isChecked;
        });
        // The gesture and bizhang switches exclude each other: turning one on disables the other.
        // A running visionDetector is reused by toggling its gesture trigger; otherwise switchMode(0,
        // false) starts it.
        this.gestureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (isChecked) {
                if (this.visionDetector != null && this.visionDetector.isRunning()) {
                    this.visionDetector.setGestureTriggerEnabled(true);
                    this.rectView.setLines(true);
                    this.rectView.setVisibility(View.VISIBLE);
                    this.bizhangButton.setSelected(false);
                    this.gestureButton.setSelected(true);
                } else {
                    this.switchMode(0, false);
                }

                this.bizhangSwitch.setEnabled(false);
                this.bizhangTip.setVisibility(View.GONE);
            } else {
                if (this.visionDetector != null) {
                    this.visionDetector.stop();
                }

                // The camera panel is stopped only on link type 1 while the drone settings report
                // no connection. Any other link keeps the panel running when gesture mode ends.
                if (this.application.getAppSettings().getLinkType() == 1
                        && !this.application.getDroneSettings().isConnected()) {
                    if (this.videoDecoder != null) {
                        this.videoDecoder.stop();
                    }
                }
                this.rectView.setVisibility(View.GONE);
                this.bizhangSwitch.setEnabled(true);
                this.channel2Clamped = false;
                this.bizhangTip.setVisibility(View.GONE);
                this.gestureButton.setSelected(false);
                // Mode 7 is reset to -1 here, so currentMode does not keep a mode whose switch is
                // off. Other modes are left as they are.
                if (this.currentMode == 7) {
                    this.currentMode = -1;
                }
            }
        });
        this.autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (this.frameStabilizer != null) {
                this.frameStabilizer.setStabilizationEnabled(isChecked);
            }
        });
        // This mirrors the gesture switch: it reuses a running visionDetector with the gesture
        // trigger off, or starts mode 3. It also locks the gesture switch and sends the
        // obstacle-avoidance state to the drone in both branches.
        this.bizhangSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.bizhangActive = isChecked;
            if (isChecked) {
                if (this.visionDetector != null && this.visionDetector.isRunning()) {
                    this.visionDetector.setGestureTriggerEnabled(false);
                } else {
                    this.switchMode(3, false);
                }
                this.rectView.setVisibility(View.GONE);
                this.gestureSwitch.setEnabled(false);

                this.droneController.setVideoEnabled(true);
            } else {
                if (this.visionDetector != null) {
                    this.visionDetector.stop();
                }

                // This uses the same link and connection condition as the gesture switch for
                // stopping the camera panel.
                if (this.application.getAppSettings().getLinkType() == 1
                        && !this.application.getDroneSettings().isConnected()) {
                    if (this.videoDecoder != null) {
                        this.videoDecoder.stop();
                    }
                }
                this.rectView.setVisibility(View.GONE);
                this.gestureSwitch.setEnabled(true);
                this.droneController.setVideoEnabled(false);
            }
        });
        this.handModeGroup = this.planeSettingsView.findViewById(R.id.hand_mode);
        this.followModeGroup = this.planeSettingsView.findViewById(R.id.follow_mode);
        this.firstRadioGroup = this.planeSettingsView.findViewById(R.id.speed_mode);
        this.unitModeGroup = this.planeSettingsView.findViewById(R.id.unit_mode);
        this.multiGroup = this.planeSettingsView.findViewById(R.id.rocker_mode);
        this.photoModeGroup = this.overlayView.findViewById(R.id.photo_mode);
        this.videoModeGroup = this.overlayView.findViewById(R.id.video_mode);
        this.portraitGroup = this.overlayView.findViewById(R.id.video_portrait);
        this.voiceModeGroup = this.overlayView.findViewById(R.id.voice_mode);
        this.leftModeBtn = this.planeSettingsView.findViewById(R.id.left_mode);
        this.radioButton = this.planeSettingsView.findViewById(R.id.right_mode);
        this.defaultRadio = this.planeSettingsView.findViewById(R.id.speed_mode_0);
        this.radioAuto = this.planeSettingsView.findViewById(R.id.speed_mode_1);
        this.lowSpeedButton = this.planeSettingsView.findViewById(R.id.speed_mode_2);
        this.unitMetricBtn = this.planeSettingsView.findViewById(R.id.unit_gong);
        this.modeRadioButton1 = this.planeSettingsView.findViewById(R.id.unit_ying);
        this.rockerMode0Btn = this.planeSettingsView.findViewById(R.id.rocker_mode_0);
        this.rockerMode1Btn = this.planeSettingsView.findViewById(R.id.rocker_mode_1);
        this.rockerMode2Btn = this.planeSettingsView.findViewById(R.id.rocker_mode_2);
        this.rockerMode3Btn = this.planeSettingsView.findViewById(R.id.rocker_mode_3);
        this.circleButton = this.overlayView.findViewById(R.id.photo_mode_0);
        this.photoMode1Btn = this.overlayView.findViewById(R.id.photo_mode_1);
        this.modeRadioButton3 = this.overlayView.findViewById(R.id.photo_mode_2);
        this.modeRadioButton4 = this.overlayView.findViewById(R.id.photo_mode_3);
        this.photoMode4Btn = this.overlayView.findViewById(R.id.photo_mode_4);
        this.photoMode5Btn = this.overlayView.findViewById(R.id.photo_mode_5);
        this.videoMode0Btn = this.overlayView.findViewById(R.id.video_mode_0);
        this.videoMode1Btn = this.overlayView.findViewById(R.id.video_mode_1);
        this.videoMode2Btn = this.overlayView.findViewById(R.id.video_mode_2);
        this.portraitLandscapeBtn = this.overlayView.findViewById(R.id.video_portrait_0);
        this.portraitVerticalBtn = this.overlayView.findViewById(R.id.video_portrait_1);
        this.voiceMode0Btn = this.overlayView.findViewById(R.id.voice_mode_0);
        this.voiceMode1Btn = this.overlayView.findViewById(R.id.voice_mode_1);
        this.voiceMode2Btn = this.overlayView.findViewById(R.id.voice_mode_2);
        this.voiceMode3Btn = this.overlayView.findViewById(R.id.voice_mode_3);
        // Without drone settings, none of the photo or video filtering runs and the auto switch
        // stays disabled.
        DroneSettings pref = this.application.getDroneSettings();
        if (pref != null) {
            if (pref.isConnected()) {
                this.autoSwitch.setEnabled(true);
            } else {
                this.autoSwitch.setEnabled(false);
            }
            // Photo buttons 2..5 are hidden by the photo value unless modelType is 0, which keeps
            // all six. For example, "2" keeps photo_mode_0..2 and "4" hides only photo_mode_5. Any
            // unlisted value keeps only the first two, like "0" and "1".
            final String photoSize = pref.getInterval();
            final String videoSize = pref.getEndValue();
            if (photoSize.equals("0")) {
                if (MainApplication.deviceModel != 0) {
                    this.modeRadioButton3.setVisibility(View.GONE);
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("1")) {
                if (MainApplication.deviceModel != 0) {
                    this.modeRadioButton3.setVisibility(View.GONE);
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("2")) {
                if (MainApplication.deviceModel != 0) {
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("3")) {
                if (MainApplication.deviceModel != 0) {
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("4")) {
                if (MainApplication.deviceModel != 0) {
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (MainApplication.deviceModel != 0) {
                this.modeRadioButton3.setVisibility(View.GONE);
                this.modeRadioButton4.setVisibility(View.GONE);
                this.photoMode4Btn.setVisibility(View.GONE);
                this.photoMode5Btn.setVisibility(View.GONE);
            }
            // The photo mode listener is attached further down, so these setChecked calls do not
            // write back into application.photoWidth or photoHeight. An unmatched width, for
            // example 4000, checks the 1920 button but leaves the stored width at 4000.
            final int photoWidth = this.application.photoWidth;
            if (photoWidth == 1280) {
                this.circleButton.setChecked(true);
            } else if (photoWidth == 1920) {
                this.photoMode1Btn.setChecked(true);
            } else if (photoWidth == 2560) {
                this.modeRadioButton3.setChecked(true);
            } else if (photoWidth == 3840) {
                this.modeRadioButton4.setChecked(true);
            } else if (photoWidth == 6144) {
                this.photoMode4Btn.setChecked(true);
            } else if (photoWidth == 7680) {
                this.photoMode5Btn.setChecked(true);
            } else {
                this.photoMode1Btn.setChecked(true);
            }
            // Only "3" keeps all three video buttons. "0" leaves only the 1280 button, and every
            // other value hides the 2048 button. This filter does not depend on modelType.
            if (videoSize.equals("0")) {
                this.videoMode1Btn.setVisibility(View.GONE);
                this.videoMode2Btn.setVisibility(View.GONE);
            } else if (videoSize.equals("1")) {
                this.videoMode2Btn.setVisibility(View.GONE);
            } else if (videoSize.equals("2")) {
                this.videoMode2Btn.setVisibility(View.GONE);
            } else if (!videoSize.equals("3")) {
                this.videoMode2Btn.setVisibility(View.GONE);
            }
            // A width of 640 checks no video button at all. Any other unmatched width checks the
            // 1920 button without changing application.videoWidth, because the listener is
            // attached later.
            final int videoWidth = this.application.videoWidth;
            if (videoWidth != 640) {
                if (videoWidth == 1280) {
                    this.videoMode0Btn.setChecked(true);
                } else if (videoWidth == 1920) {
                    this.videoMode1Btn.setChecked(true);
                } else if (videoWidth == 2048) {
                    this.videoMode2Btn.setChecked(true);
                } else {
                    this.videoMode1Btn.setChecked(true);
                }
            }
        } else {
            this.autoSwitch.setEnabled(false);
        }
        // This listener is attached before rocker_code is restored, so the restore re-applies the
        // hand setting to manualView and the control settings. It also writes the same code back.
        // A stored code other than 0 or 1 checks neither button.
        this.handModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.left_mode) {
                this.manualView.setRight(false);
                this.manualView.applyRockerBackgrounds(false);
                application.setRightHandMode(false);
                PrefsUtil.putInt(this.application.getApplicationContext(), "rocker_code", 0);
            } else if (checkedId == R.id.right_mode) {
                this.manualView.setRight(true);
                this.manualView.applyRockerBackgrounds(true);
                application.setRightHandMode(true);
                PrefsUtil.putInt(this.application.getApplicationContext(), "rocker_code", 1);
            }
        });
        final int rockerCode = PrefsUtil.getPreferences(this.application.getApplicationContext()).getInt("rocker_code", 0);
        if (rockerCode == 0) {
            this.leftModeBtn.setChecked(true);
        } else if (rockerCode == 1) {
            this.radioButton.setChecked(true);
        }
        // The follow choice is not restored from preferences. defaultMode keeps its field value of
        // 2 until the user picks face mode, which sets 1.
        this.followModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.body_mode) {
                this.defaultMode = 2;
            } else if (checkedId == R.id.face_mode) {
                this.defaultMode = 1;
            }
        });
        // The speed listener is attached only after this restore, so checking a button here sends
        // no setSpeedLevel to the drone. Any modeIndex other than 5 or 7 is rewritten to 10,
        // matching the third button's level. With the field's initial 7, speed_mode_1 is checked.
        if (this.modeIndex == 5) {
            this.defaultRadio.setChecked(true);
        } else if (this.modeIndex == 7) {
            this.radioAuto.setChecked(true);
        } else {
            this.modeIndex = 10;
            this.lowSpeedButton.setChecked(true);
        }
        this.firstRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.speed_mode_0) {
                this.droneController.setSpeedLevel(5);
            } else if (checkedId == R.id.speed_mode_1) {
                this.droneController.setSpeedLevel(7);
            } else if (checkedId == R.id.speed_mode_2) {
                this.droneController.setSpeedLevel(10);
            }
        });
        // Switching units re-reads the three limits from the drone and relabels them. This
        // listener is attached before unit_code is restored, so that refresh also runs once during
        // setup.
        this.unitModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.unit_gong) {
                this.imperialUnits = false;
                this.useImperialUnits = false;
                PrefsUtil.putInt(this.application.getApplicationContext(), "unit_code", 0);
            } else if (checkedId == R.id.unit_ying) {
                this.imperialUnits = true;
                this.useImperialUnits = true;
                PrefsUtil.putInt(this.application.getApplicationContext(), "unit_code", 1);
            }
            this.heightLimitBar.setProgress(this.droneController.getDroneInfo().heightLimit);
            this.distanceLimitBar.setProgress(this.droneController.getDroneInfo().distanceLimit);
            this.returnHeightBar.setProgress(this.droneController.getDroneInfo().returnHeight);
            this.updateDistanceLabels();
        });
        // With no saved value, metric is used. A code other than 0 or 1 checks neither unit
        // button.
        final int unitCode = PrefsUtil.getPreferences(this.application.getApplicationContext()).getInt("unit_code", 0);
        if (unitCode == 0) {
            this.unitMetricBtn.setChecked(true);
        } else if (unitCode == 1) {
            this.modeRadioButton1.setChecked(true);
        }
        this.multiGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.rocker_mode_0) {
                this.applyRockerMode(0);
            } else if (checkedId == R.id.rocker_mode_1) {
                this.applyRockerMode(1);
            } else if (checkedId == R.id.rocker_mode_2) {
                this.applyRockerMode(2);
            } else if (checkedId == R.id.rocker_mode_3) {
                this.applyRockerMode(3);
            }
        });
        // performClick() checks the button and fires the rocker-mode listener attached just above,
        // so the saved code goes through applyRockerMode on every setup. A code outside 0..3
        // leaves no rocker mode selected and applies none.
        final int rockerModeCode = PrefsUtil.getPreferences(this.application.getApplicationContext()).getInt("rocker_mode_code", 0);
        if (rockerModeCode == 0) {
            this.rockerMode0Btn.performClick();
        } else if (rockerModeCode == 1) {
            this.rockerMode1Btn.performClick();
        } else if (rockerModeCode == 2) {
            this.rockerMode2Btn.performClick();
        } else if (rockerModeCode == 3) {
            this.rockerMode3Btn.performClick();
        }

        // These listeners are attached after the saved sizes were shown, so they only record later
        // user choices. Every photo size and the first two video sizes are 16:9; video_mode_2 is
        // 2048x1080.
        this.photoModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.photo_mode_0) {
                this.application.photoWidth = 1280;
                this.application.photoHeight = 720;
            } else if (checkedId == R.id.photo_mode_1) {
                this.application.photoWidth = 1920;
                this.application.photoHeight = 1080;
            } else if (checkedId == R.id.photo_mode_2) {
                this.application.photoWidth = 2560;
                this.application.photoHeight = 1440;
            } else if (checkedId == R.id.photo_mode_3) {
                this.application.photoWidth = 3840;
                this.application.photoHeight = 2160;
            } else if (checkedId == R.id.photo_mode_4) {
                this.application.photoWidth = 6144;
                this.application.photoHeight = 3456;
            } else if (checkedId == R.id.photo_mode_5) {
                this.application.photoWidth = 7680;
                this.application.photoHeight = 4320;
            }
        });
        this.videoModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.video_mode_0) {
                this.application.videoWidth = 1280;
                this.application.videoHeight = 720;
            } else if (checkedId == R.id.video_mode_1) {
                this.application.videoWidth = 1920;
                this.application.videoHeight = 1080;
            } else if (checkedId == R.id.video_mode_2) {
                this.application.videoWidth = 2048;
                this.application.videoHeight = 1080;
            }
        });
        this.portraitGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.video_portrait_0) {
                // Here 0 and 1 are Android's landscape and portrait orientation constants. The
                // call is skipped when that orientation is already requested.
                if (this.getActivity().getRequestedOrientation() != 0) {
                    this.getActivity().setRequestedOrientation(0);
                    Logger.info(this.tag, "SCREEN_ORIENTATION_LANDSCAPE");
                }
            } else if (checkedId == R.id.video_portrait_1 &&
                    this.getActivity().getRequestedOrientation() != 1) {
                this.getActivity().setRequestedOrientation(1);
                Logger.info(this.tag, "SCREEN_ORIENTATION_PORTRAIT");
            }
        });
        // The voice buttons are checked before their listener is attached, so restoring does not
        // reload a voice pack or rewrite voice_code. With no saved value, the default is 3 when
        // voice is unsupported and 1 otherwise.
        final int defaultVoiceCode = !MainApplication.voiceFlag ? 3 : 1;
        final int voiceCode = PrefsUtil.getPreferences(this.application.getApplicationContext()).getInt("voice_code", defaultVoiceCode);
        if (voiceCode == 0) {
            this.voiceMode0Btn.setChecked(true);
        } else if (voiceCode == 1) {
            this.voiceMode1Btn.setChecked(true);
        } else if (voiceCode == 2) {
            this.voiceMode2Btn.setChecked(true);
        } else if (voiceCode == 3) {
            this.voiceMode3Btn.setChecked(true);
        }
        this.voiceModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.voice_mode_0) {
                SoundPlayer.getInstance().loadVoicePack(0);
                PrefsUtil.putInt(this.application.getApplicationContext(), "voice_code", 0);
            } else if (checkedId == R.id.voice_mode_1) {
                SoundPlayer.getInstance().loadVoicePack(1);
                PrefsUtil.putInt(this.application.getApplicationContext(), "voice_code", 1);
            } else if (checkedId == R.id.voice_mode_2) {
                SoundPlayer.getInstance().loadVoicePack(2);
                PrefsUtil.putInt(this.application.getApplicationContext(), "voice_code", 2);
            } else if (checkedId == R.id.voice_mode_3) {
                SoundPlayer.getInstance().loadVoicePack(3);
                PrefsUtil.putInt(this.application.getApplicationContext(), "voice_code", 3);
            }
        });
        // Click sounds start only after the saved settings above have been applied.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoFragment.this.active = true;
            }
        }, 1000L);
        // The labels are refreshed here as well, because when the unit listener does not fire
        // during restore they would otherwise not be set.
        this.updateDistanceLabels();
        MainApplication app = this.application;
        final int modelType = MainApplication.deviceModel;
        // Each model type hides its own set of panels. Type 1 hides the limit, rocker, follow,
        // speed and gesture rows, and type 2 hides only the limit rows. Type 3 hides the rocker
        // switch, speed, find, gesture, flip and follow rows. Only other types reach the isMuted
        // check, so for types 1..3 the bizhang row keeps its layout visibility.
        if (modelType == 1) {
            limitTitle.setVisibility(View.GONE);
            newerLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.GONE);
            rthLayout.setVisibility(View.GONE);
            rockerTitle.setVisibility(View.GONE);
            rockerSwitchLayout.setVisibility(View.GONE);
            rockerSetLayout.setVisibility(View.GONE);
            followSetLayout.setVisibility(View.GONE);
            rockerModeLayout.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            gestureLayout.setVisibility(View.GONE);
        } else if (modelType == 2) {
            limitTitle.setVisibility(View.GONE);
            newerLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.GONE);
            rthLayout.setVisibility(View.GONE);
        } else if (modelType == 3) {
            rockerSwitchLayout.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            findLayout.setVisibility(View.GONE);
            gestureLayout.setVisibility(View.GONE);
            flipLayout.setVisibility(View.GONE);
            followSetLayout.setVisibility(View.GONE);
        } else if (app.getDroneSettings().isMuted()) {
            bizhangLayout.setVisibility(View.VISIBLE);
        } else {
            bizhangLayout.setVisibility(View.GONE);
        }
    }

    AppCompatImageButton firstActionButton;

    AppCompatImageButton secondActionButton;
    private boolean dismissPending;
    private RadioButton modeRadioButton;
    private boolean captureRequested;
    private TextView distanceLabel;
    private int connectionState = -1;
    private boolean motionModeFlag;
    private RadioGroup directionRadioGroup;
    private int recordTicks;


    int fileCount;
    boolean fileListPending;
    private MultiRadioGroup optionRadioGroup;
    private MultiRadioGroup trimRadioGroup;
    private GpsCaliDialog holdModeDialog;

    private CountdownProgress countdownTimer;

    private VideoFuncDialog settingsDialog;
    private RadioGroup cameraRadioGroup;
    private RadioGroup speedRadioGroup;
    private RadioGroup heightRadioGroup;


  /**
   * RTSP mode asks the video view and the other mode asks the realtime stream; a null source
   * counts as not playing.
   */
  private boolean isVideoPlaying() {
    if (isRtspMode) {//判断是否正在播放
      if (videoView == null || !videoView.isPlaying()) {
        return false;
      } else {
        return true;
      }
    } else {
      if (realtimeStream == null || !realtimeStream.isReceiving()) {
        return false;
      } else {
        return true;
      }
    }


  }

    /**
   * 打开实时视频
   */
  private void openRealtimeStream() {
    // The player control is started on the realtime stream before either path; startRecorder does
    // nothing if it is already playing.
    startRecorder();
    rtsPlayButton.setVisibility(View.GONE);//隐藏打开实时视频按钮
    loadingBar.setVisibility(View.VISIBLE);//显示视频加载loading
    if (isRtspMode) {//是否是RTSP
      String url = LanguageUtil.getStreamUrl();
      startPlayer(url);//开启播放器
      // Only the RTSP path clears cameraSwitching here.
      cameraSwitching = false;

    } else {
      // A stream that is already receiving is not reopened.
      if (isVideoPlaying()) {
        Logger.debug(className, "It is playing, please stop it first.");
        return;
      }

      int encodeType = LanguageUtil.getEncodeType();
      // This local value hides the cameraType field, which stays unchanged here.
      int cameraType = application.getDeviceInfo().getCameraType();
      int[] size = LanguageUtil.getResolution(LanguageUtil.getResolutionIndex());
      Logger.info(className,
          "ConnectdDevice- open rts........... front? " + cameraType + ", h264? "
              + (encodeType == 1));
      DeviceClientHolder.getClient()
          .tryToOpenRTStream(cameraType, encodeType, size[0], size[1], getFps(cameraType),
              new SendResponse() {//发送打开的结果
                @Override
                public void onResponse(Integer integer) {
                  // A response of 1 means the request was sent; any other value is only logged.
                  if (integer != 1) {
                    Logger.debug(className, "Send failed!!!");
                  }
                }
              });
    }
  }


  private void registerFileReceiver() {
    // The receiver is created once and reused by later registrations.
    if(fileReceiver==null)
      fileReceiver = new VideoActionReceiver();
    IntentFilter intentFilter = new IntentFilter(
        "com.rxdrone_device_file_updated");
      intentFilter.addAction("com.rxdrone_format_sdcard");
      intentFilter.addAction("com.rxdrone_language_change");
      intentFilter.addAction("com.rxdrone_device_file_json_updated");
      intentFilter.addAction("com.rxdrone_take_photo");
      intentFilter.addAction("com.rxdrone_take_video");
      intentFilter.addAction("com.rxdrone_time_finish");
      intentFilter.addAction("com.rxdrone_time_finish_video");
      intentFilter.addAction("com.rxdrone_hold");
      intentFilter.addAction("com.rxdrone_rssi");
    // Registered on the application, not the activity, so it is not tied to this fragment's view.
    MainApplication.getInstance().registerReceiver(fileReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
  }

  private void deletePanoTempFiles() {
    List<String> filePaths = new LinkedList<>();
    File fileDir = new File(StoragePaths.cachePath);
    if (fileDir.exists()) {
      for (File file : fileDir.listFiles()) {
        // Matches "pano_num" anywhere in the name, not only as a prefix.
        if (file.getName().contains("pano_num")) {
          file.delete();
        }
      }
    }
  }

    private void requestFileList() {
        Logger.warning(className, "-requestFileMsgText-isSdcardExist="+application.isMediaReady() );
        // Without an SD card no request is sent and cameraType keeps its previous value.
        if(application.isMediaReady()){
            cameraType = application.getDeviceInfo().getCameraType();
            Logger.warning(className, "-requestFileMsgText- CameraType : " + cameraType);
            DeviceClientHolder.getClient().tryToRequestMediaFiles(cameraType, new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer != 1) {
                        Logger.debug(className, "Send failed");
                    }
                }
            });
        }
    }


        /**
   * 恢复原始大小
   */
  private void resetZoom() {
    // Returns rotation, transform, pan offsets, zoom and label to the identity state; zoomScale
    // and the "1.0x" text must stay in step.
    zoomButton.setSelected(false);
    videoView.setRotation(0);
    videoView.setTransform(0.0F, 1.0F, 0.0F, 0.0F);
    videoView.setPivot(videoView.getPivotX(), videoView.getPivotY());
    dragOriginX = 0.0F;
    dragOriginY = 0.0F;
    offsetX = 0.0F;
    offsetY = 0.0F;
    isZoomReset = true;
    videoView.setZoom(1.0F, 1.0F);
    currentScale = 1.0F;
    zoomScale = 1.0F;
    zoomLabel.setText("1.0x");
  }

  /**
   * Takes a photo of the live video: directly when no filter, orientation or
   * portrait mode applies, otherwise by capturing the rendered frame.
   */
  private void captureLivePhoto() {
    if (isVideoPlaying()) {
      if (isRtspMode) {
        LogHelper.showToast(getString(R.string.not_supported_in_rtsp_mode));
        return;
      }

      // A direct snapshot is used only when the shown frame matches the raw stream; a filter,
      // portrait orientation or a non-zero drone orientation changes the picture, so the rendered
      // frame is captured instead.
      if (filterMode != 0 || getActivity().getRequestedOrientation()
          == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
          application.getAppSettings().getOrientation() != 0) {
        // The flag is raised before the renderer is stopped, so the capture request is already set
        // when the renderer stops.
        photoRequested = true;
        setupVideoView();
        videoView.stopRenderer();
      } else {
        takePhoto(false);//拍照
      }
      SoundPlayer.getInstance().playClick();


    } else if (!dismissPending && !cameraSwitching) {
      LogHelper.showToastInDefaultStyle(getString(R.string.open_rts_tip));//请点击实时视频
    }
  }

  private void restoreTrimPositions() {
    SharedPreferences defaultSharedPreferences = PrefsUtil.getPrefs(getContext());
    // 128 is used as the centre position, both as the stored default and when not calibrated.
    if (application.shouldSaveTrim()) {
      Logger.info(className, "trim1 = " + defaultSharedPreferences.getInt("trim1", 128));
      Logger.info(className, "trim2 = " + defaultSharedPreferences.getInt("trim2", 128));
      Logger.info(className, "trim3 = " + defaultSharedPreferences.getInt("trim4", 128));
      trimView1.setPosition(defaultSharedPreferences.getInt(application.isRightHanded() ? "trim2" : "trim1", 128));
      trimView2.setPosition(defaultSharedPreferences.getInt(application.isRightHanded() ? "trim1" : "trim2", 128));
      trimView3.setPosition(defaultSharedPreferences.getInt("trim4", 128));
      trimView4.setPosition(defaultSharedPreferences.getInt("trim4", 128));
    } else {
      trimView1.setPosition(128);
      trimView2.setPosition(128);
      trimView3.setPosition(128);
      trimView4.setPosition(128);
    }
  }

  /**
   * toggles motion mode hide/show panel
   */
  private void toggleMotionMode() {
    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    // Stores the display rotation, one of the Surface.ROTATION_* values 0 to 3.
    this.displayRotation = windowManager.getDefaultDisplay().getRotation();
    if (motionModeFlag) {
      motionView.setGravityEnabled(true);
      motionModeFlag = false;
      initMotionView();
      manualView.setMotionModeN(true);
    } else {
      // Entering motion mode recentres the stick on the side the user flies with, then sets
      // channel one trim and raw value to the centre 128 before resetting motion state.
      motionModeFlag = true;
      if (!application.isRightHanded()) {
        manualView.setLeftRudderPoint(new Point(128, 128));
      } else {
        manualView.setRightRudderPoint(new Point(128, 128));
      }
      droneController.setChannelOne(128);
      droneController.setChannelTwo(128);
      resetMotionState();
      // Flips the rocker panel from its current visibility.
      boolean bVisible = manualView.getVisibility() != View.VISIBLE;

      setRockerVisible(bVisible, false);
    }
  }

  /**
   * show calibration dialog
   */
  private void showCalibrationDialog() {
    // The dialog is built once and reused; it is not shown again while already showing.
    if (calibrationDialog == null) {
      calibrationDialog = CaliMagDialog.newInstance();

    }
    if (!calibrationDialog.isShowing()) {
      calibrationDialog
          .show(getActivity().getSupportFragmentManager(), "calibration");
    }
  }

  /**
   * show/hide filter panel
   */
  private void showFilterDialog() {
    // Does nothing until the device is ready.
    if(!application.deviceReady){
      return;
    }
    // The flag flips on every call, whether or not a filter is then picked.
    isFilterShown = !isFilterShown;
    RenderDialog dialog = new RenderDialog(getActivity(), filterMode, new ValueCallback() {
      @Override
      public void onValue(Object value) {
        // The callback value is cast to Integer; any non-zero mode makes captureLivePhoto capture
        // the rendered frame.
        filterMode = (Integer) value;
        int mode = filterMode;
        videoView.setFilter(filterMode);//设置渲染效果
      }
    });
    dialog.show();
  }

  /**
   * show Header Settings dialog
   */
  private void showSettingsDialog() {
  //设置弹窗
    if (settingsDialog == null) {
      // Built once, but the enable flags below are set again on every open so they follow the
      // current device and drone state.
      settingsDialog = new VideoFuncDialog(getActivity(), buttonListener, -1);
    }
    settingsDialog.setSwitchCameraEnabled(application.getDeviceInfo().isDualCamera() && application.getAppSettings().isVideoSupported());
    settingsDialog.setPipEnabled(false);
    settingsDialog.setPanoEnabled(false);
    settingsDialog.setFollowBodyEnabled(application.getAppSettings().isBodyFollowing());
    settingsDialog.setFollowPalmEnabled(application.getAppSettings().isPalmFollowing());
    settingsDialog.setTakePalmEnabled(application.getAppSettings().isPalmTaking());
    settingsDialog.setBizhangEnabled(false);
    settingsDialog.setNoHeadEnabled(true);
    settingsDialog.setVrEnabled(true);
    settingsDialog.setPortCameraEnabled(true);
    settingsDialog.setMotionEnabled(true);
    settingsDialog.setRollEnabled(true);
    settingsDialog.setDrawLineEnabled(true);
    settingsDialog.setFlipEnabled(true);
        settingsDialog.showForDevice( DeviceClientHolder.getClient().isConnected(), connectionState);
  }


  /**
   * show Hold Mode dialog
   */
  private void showHoldModeDialog() {
    if (holdModeDialog == null) {
      holdModeDialog = new GpsCaliDialog(getActivity(), new OnCaliSelectListener() {
        @Override
        public void onCaliSelected(int module, int command) {
          SoundPlayer.getInstance().playEffect(2);
          // Module 0 sends byte 2, module 1 sends 4, module 2 sends 1; any other module sends
          // nothing.
          if (module == 0) {
            droneController.sendCommand((byte) 2);
          } else if (module == 1) {
            droneController.sendCommand((byte) 4);
          } else if (module == 2) {
            droneController.sendCommand((byte) 1);
          }
        }
      }, -1);
    }
    // Clears the previous selection each time the dialog is shown.
    holdModeDialog.setSelectedIndex(-1);//选择模式
    holdModeDialog.showWithTexts(2,
        getString(R.string.althold),
        getString(R.string.gps_gps_mode),
        getString(R.string.change_hold_mode),
        getString(R.string.gps_control));
  }

  private void onRecordingStarted() {//录像开始
    // A local recording runs: leaving the screen asks to stop it first.
    LocalRecording.INSTANCE.setState(new StopRecordingOperation());
    if (wakeLock != null) {
      // The wake lock times out after 216000 ms, that is 216 s or 3.6 minutes, even if recording
      // continues.
      wakeLock.acquire(216000L);
    }
    recordFlagImage.setVisibility(View.VISIBLE);
    recTimeText.setVisibility(View.VISIBLE);
    uiHandler.post(recordTickRunnable);
    if (isSongPlaying) {
      // The bar maximum is in seconds, matching the rounded seconds that onTick sets.
      countdownBar.setMax(currentSong.duration / 1000);
      String formatSeconds = TimeFormatter.formatSeconds(
          countdownDuration / 1000);
      countdownLabel.setText("" + formatSeconds);
      countdownText.setText("00:00");
      countdownBar.setProgress(0);
      startProgressCountdown();
      MusicPlayerController.getInstance().play(getActivity(), currentSong.path);
    }
  }

  /**
   * starts the player control on the realtime stream
   */
    private void startRecorder() {//视频播放器状态设置为开始状态
        if (playerControl != null) {
            // check if it is already playing
            if (!playerControl.isPlaying()) {
                playerControl.setClient(realtimeStream);
                playerControl.start();
            }
        }
    }

    private void initLocalRecorder() {
        streamRecorder = RecorderManager.getRecorder(realtimeStream);
        // The recorder's listener is registered on the stream before recording starts, so it
        // receives the stream frames.
        realtimeStream.registerStreamListener(streamRecorder.getPlayerListener());
        streamRecorder.setOnRecordStateListener(new StatusListener() {
            @Override
            public void onStart() {
                onRecordingStarted();
            }

            @Override
            public void onError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Logger.debug(className, "Record error:" + msg);
                } else {
                    // An empty message is replaced so the shown text is never blank.
                    msg = "ERROR";
                }
                // A storage permission hint is appended when writing to external storage is not
                // granted.
                if (ContextCompat.checkSelfPermission(application,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    msg += "--" + getString(R.string
                            .request_sdcard_permission);
                }
                LogHelper.showToastInDefaultStyle(msg);
                release();
            }

            @Override
            public void onStop() {
                Logger.info(className, "LocalRecord: onStop");
                resetRecordingState();
            }

            @Override
            public void onResult(final String path) {
          Logger.info(className, "LocalRecord: onCompletion- " + path);
          // Handled 500 ms later on the UI handler.
          uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The recorder reports a name relative to the camera folder, so it is joined here.
              recordedVideoPath = StoragePaths.cameraPath + File.separator+path;
              // With a song, a 2584 message is queued after 1 s in place of the media scan;
              // removing the old one first keeps a single pending message.
              if (isSongPlaying && currentSong != null && currentSong.path != null) {
                uiHandler.removeMessages(MSG_RECORD_SONG);
                uiHandler.sendEmptyMessageDelayed(MSG_RECORD_SONG, 1000);
              } else {
                FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(recordedVideoPath), "video/mp4");
              }
            }
          },500);
        }
        });
        streamRecorder.start();
        LocalRecording.INSTANCE.setState(new StopRecordingOperation());

    }

  private void startRecordingSession() {
    // A ready device records from the rendered video view; otherwise the local stream recorder
    // records the realtime stream.
    initRecorder();
    if (application.deviceReady) {
      setupVideoView();
      isRecording = true;
      recordTicks = 0;
            videoView.setRecordState(true);
      onRecordingStarted();
    } else {
      initLocalRecorder();
    }

  }

  /**
   * starts recording with the recording controller
   */
  private void startWidgetRecording() {
    if (recordingController == null) {
      recordingController = new RecordingController(getContext());
      recordingController.setListener(new PanoListener() {
        @Override
        public void onError() {
          // Posted to the UI thread because it reads resources and shows UI.
          getActivity().runOnUiThread(() -> {
            String msg = getString(R.string.record_fail);
            if (ContextCompat.checkSelfPermission(application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              msg += "--" + getString(R.string.request_sdcard_permission);
            }
            LogHelper.showToastInDefaultStyle(msg);
          });
        }

        @Override
        public void onFinished(String path) {
          if (isSongPlaying && currentSong != null && currentSong.path != null) {
            // This callback gives a full path, unlike onResult, which gives a name inside the
            // camera folder.
            recordedVideoPath = path;
            uiHandler.removeMessages(MSG_RECORD_SONG);
            uiHandler.sendEmptyMessageDelayed(MSG_RECORD_SONG, 1000);
          } else {
            FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(path), "video/mp4");
          }
        }
      });
    }

    // A new recording starts only when the encoder is not already active.
    if (recordingController != null && !recordingController.isEncoderActive()) {
      isRecording = true;
      recordTicks = 0;
      // The file name carries the current time in milliseconds, e.g. REC_t1700000000000.mp4.
      recordedVideoPath = StoragePaths.cameraPath + "/REC_t"
          + System.currentTimeMillis() + ".mp4";

      Logger.info(className, "startRecording-videoWidthSave= " + application.videoWidth + " ," + "videoHeightSave= " + application
          .videoHeight);
      recordingController.startRecording(application.videoWidth, application.videoHeight,12441600,recordedVideoPath,frameRate);




      onRecordingStarted();
    }

  }


  private void startProgressCountdown() {//倒计时的方法
    // The timer is built only once, so its length is the countdownDuration at that first call;
    // later values only change what onTick computes.
    if (countdownTimer == null) {
      countdownTimer = new CountdownProgress(countdownDuration, 1000);
    }

    countdownBar.setVisibility(View.VISIBLE);
    countdownLabel.setVisibility(View.VISIBLE);
    countdownText.setVisibility(View.VISIBLE);
    // Clears the per-recording second counter and recordElapsedSeconds before the timer starts.
    recordSeconds = 0;
    recordElapsedSeconds = 0;
    countdownTimer.start();
  }

  /**
   * stops the player control
   */
  private void stopRecorder() {
    if (playerControl != null) {
      if (playerControl.isPlaying()) {
        playerControl.stop();
      }
    }
  }

  private void onRecordingSaved() {
    // Acts only while the thread recording is active; clearing the flag makes a repeated call do
    // nothing.
    if (recorderStarted) {
            videoView.setRecordState(isRecording);
      recordingThread.stopRecording();
      recorderStarted = false;
      if (isSongPlaying && currentSong != null && currentSong.path != null) {
        uiHandler.removeMessages(MSG_RECORD_SONG);
        uiHandler.sendEmptyMessageDelayed(MSG_RECORD_SONG, 1000);
      } else {
        FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(recordedVideoPath), "video/mp4");
      }


    }
  }

  /**
   * stops recording with the recording controller
   */
  private void stopWidgetRecording() {
    if (recordingController != null) {
      recordingController.resumeRecording();
    }
    // isRecording is cleared before the controller is told to stop.
    isRecording = false;
    if (recordingController != null) {
      recordingController.stopRecording();
    }
  }

  private void clearFileList() {
    // Clears the count, the pending flag and the list together, and hides both the thumbnails and
    // the empty label.
    fileCount = 0;
    fileListPending = false;
    fileList.clear();
    thumbnailList.setVisibility(View.GONE);
    emptyLabel.setVisibility(View.GONE);
    ImageStitcher.release();
  }

    RecyclerView thumbnailList;
    private AppCompatButton confirmButtonB;
    boolean frameProcessEnabled;
    private boolean recordState;
    private boolean voiceOpen;
    private RadioButton firstModeRadio;
    private RadioButton secondModeRadio;
    private RadioButton thirdModeRadio;
    private boolean started;
    private RadioButton fourthModeRadio;
    private boolean keepAspectRatio;
    private LinearLayout resolutionLayout;
    int panoramaShotCount;
    private LinearLayout sideLayout;
    private ImageStitcher openCvProcessor;
    private SwitchButton modeSwitch;
    private SwitchButton unitSwitch;
    private int selectedMode = 1;
    private int previewState = 0;
    /**
     * These are only initial values. initTrackingView recomputes both scales from the real surface
     * size.
     */
    private float scaleX = MainApplication.screenWidth / 1280;
    int panoramaFrameCount = 10;

    /**
     * Stitches the captured panorama frames into one photo on a background thread and posts every
     * view change back through uiHandler. With no stitcher it only deletes the temp files.
     */
    private void mergePicture() {
        if (this.openCvProcessor == null) {
            deletePanoTempFiles();
            return;
        }
        // Stitching and saving block for a long time, so they run off the UI thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Logger.info("全景", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                String picName = LanguageUtil.generatePhotoName();
                String picPath = StoragePaths.cameraPath + File.separator + picName;
                ImageStitcher imageStitcher = VideoFragment.this.openCvProcessor;
                Bitmap result = imageStitcher.stitch(VideoFragment.this.application.getApplicationContext(), picPath, picName, panoramaStep, frameStep, panoramaFrameCount);
                if (result != null) {
                    // The 256x144 RGB_565 thumbnail is copied from result before saving, because
                    // result is recycled a few lines below and can't be read afterwards.
                    snapshotThumbnail = BitmapTransformer.scale(result.copy(Bitmap.Config.RGB_565, true), 256.0f, 144.0f, false);
                    LanguageUtil.saveBitmap(VideoFragment.this.application.getApplicationContext(), result, picPath, picName, 100);
                    FileIoUtils.scanMediaFile(VideoFragment.this.application.getApplicationContext(), new File(picPath), "image/jpeg");
                    // Recycling comes only after the save and media scan, since both still read
                    // the bitmap.
                    result.recycle();
                    Logger.info("全景", "MergePicture-拍照保存成功: ");

                    uiHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            LogHelper.showToastInDefaultStyle(VideoFragment.this.getString(R.string.save_success));
                            VideoFragment.this.thumbnailList.setVisibility(View.GONE);
                            VideoFragment.this.emptyLabel.setVisibility(View.GONE);
                            VideoFragment.this.fileList.clear();
                            VideoFragment.this.thumbAdapter.setItems(VideoFragment.this.fileList);
                            VideoFragment.this.thumbAdapter.notifyDataSetChanged();
                            // On success the temp files are deleted on the UI thread, after the
                            // thumbnail list is cleared. On failure they are deleted at once on
                            // the worker thread.
                            deletePanoTempFiles();
                            uiHandler.sendEmptyMessage(MSG_SHOW_SNAPSHOT);
                        }
                    });

                    ImageStitcher imageStitcher2 = VideoFragment.this.openCvProcessor;
                    // release is static and runs on both the success and failure paths, so the
                    // stitcher state is always freed after one attempt.
                    ImageStitcher.release();
                    // The shot count resets only after a successful stitch. After a failure it
                    // keeps its value.
                    panoramaShotCount = 0;
                } else {
                    Logger.info("全景", "MergePicture-拍照合成失败: ");
                    deletePanoTempFiles();

                    uiHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            LogHelper.showToastInDefaultStyle(VideoFragment.this.getString(R.string.failure_photo));
                            VideoFragment.this.emptyLabel.setVisibility(View.GONE);
                            VideoFragment.this.thumbnailList.setVisibility(View.GONE);
                            VideoFragment.this.emptyLabel.setVisibility(View.GONE);
                            VideoFragment.this.fileList.clear();
                            VideoFragment.this.thumbAdapter.setItems(VideoFragment.this.fileList);
                            VideoFragment.this.thumbAdapter.notifyDataSetChanged();
                        }
                    });

                    ImageStitcher imageStitcher3 = VideoFragment.this.openCvProcessor;
                    ImageStitcher.release();
                }
            }
        }).start();
    }

    /**
     * Applies the device settings, touching the voice icon, device name and file list only when
     * their value has changed. With null settings it only logs, and no change is announced.
     */
    private void refreshDeviceSettings() {
        AppSettings settings = this.application.getAppSettings();
        if (settings != null) {
            if (this.recordState != settings.isRecordState()) {
                this.recordState = settings.isRecordState();
            }
            if (this.voiceOpen != settings.isVoiceOpen()) {
                this.voiceOpen = settings.isVoiceOpen();
                updateVoiceControlIcon();
            }
            settings.isStreamOpen();
            if (this.cameraType != settings.getCameraType()) {
                this.cameraType = settings.getCameraType();
                updateDeviceName();
                // A camera type change means a different file set, so the list is requested again.
                requestFileList();
            }
            updateResolutionIcon();
            this.application.notifySettingsChanged();
            return;
        }
        Logger.warning(this.className, "Device setting info is null");
    }

    /**
     * Toggles between the expanded map view and the normal preview by moving mapLayout between
     * gpsMapLayout and bottomLayout. The map is paused while views move and resumed afterwards.
     */
    private void togglePreviewExpand() {
        try {
            resetZoom();
            this.resolutionLayout.setVisibility(View.GONE);
            // mapExpanded flips before any view is moved, and an IllegalStateException from below
            // is swallowed with the flag already flipped.
            boolean z = !this.mapExpanded;
            this.mapExpanded = z;
            if (z) {
                this.mapView.setAllGesturesEnabled(false);
                this.mapView.onPause();
                // A view can have only one parent, so mapLayout is detached before addView.
                // Without this, addView throws IllegalStateException.
                ViewGroup parent = (ViewGroup) this.mapLayout.getParent();
                if (parent != null) {
                    parent.removeView(this.mapLayout);
                }
                // Index 0 puts mapLayout first among the children, so it is drawn beneath the
                // others.
                this.gpsMapLayout.addView(this.mapLayout, 0);
                this.gpsMapLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_in));
                this.gpsMapLayout.setVisibility(View.VISIBLE);
                this.gpsMapSetLayout.setVisibility(View.VISIBLE);
                this.topLayout.setVisibility(View.INVISIBLE);
                this.confirmButtonB.setVisibility(View.INVISIBLE);
                this.shareTextureView.setVisibility(View.VISIBLE);
                // The control background is set only while no video is playing. With uiStyle 0
                // only ctrlBackground 0 to 3 pick an image, and any other value leaves the
                // background unchanged.
                if (!isVideoPlaying()) {
                    if (application.uiStyle == 0) {
                        if (MainApplication.controlBackgroundIndex == 0) {
                            this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.controlBackgroundIndex == 1) {
                            this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.controlBackgroundIndex == 2) {
                            this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.controlBackgroundIndex == 3) {
                            this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (application.uiStyle == 1) {
                        this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (application.uiStyle == 2) {
                        this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (application.uiStyle == 3) {
                        this.backgroundCtrlImage.setBackgroundResource(R.mipmap.bg_background_4drc);
                    }
                }
                this.mapView.onResume();
                this.mapView.setMyLocationConfiguration(false);
            } else {
                // On collapse, reparenting and visibility changes wait for onAnimationEnd so the
                // scale-out animation plays on the still-filled layout.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationStart(Animation animation2) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationRepeat(Animation animation2) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationEnd(Animation animation2) {
                        VideoFragment.this.mapView.onPause();
                        ViewGroup parent2 = (ViewGroup) VideoFragment.this.mapLayout.getParent();
                        if (parent2 != null) {
                            parent2.removeView(VideoFragment.this.mapLayout);
                        }
                        VideoFragment.this.bottomLayout.addView(VideoFragment.this.mapLayout, 0);
                        VideoFragment.this.gpsMapLayout.setVisibility(View.GONE);
                        VideoFragment.this.gpsMapSetLayout.setVisibility(View.GONE);
                        VideoFragment.this.topLayout.setVisibility(View.VISIBLE);
                        if (MainApplication.confirmButtonVisible) {
                            VideoFragment.this.confirmButtonB.setVisibility(View.VISIBLE);
                        } else {
                            VideoFragment.this.confirmButtonB.setVisibility(View.INVISIBLE);
                        }
                        VideoFragment.this.shareTextureView.setVisibility(View.GONE);
                        // A transparent color plus alpha 0 clears the control background that the
                        // expand branch may have set.
                        VideoFragment.this.backgroundCtrlImage.setBackgroundColor(0);
                        VideoFragment.this.backgroundCtrlImage.getBackground().setAlpha(0);
                        VideoFragment.this.mapView.onResume();
                        VideoFragment.this.mapView.setMyLocationConfiguration(true);
                    }
                });
                this.gpsMapLayout.setAnimation(animation);
                this.gpsMapLayout.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e2) {
        }
    }

    private void updateDeviceName() {
        String name;
        // Connection type 1 names the device by client address. Otherwise the P2P device name is
        // used, falling back to the formatted Wi-Fi SSID when that name is empty.
        if (this.application.getConnectionMode() == 1) {
            name = DeviceClientHolder.getClient().getAddress();
        } else {
            WifiP2pDevice device = P2pManager.getInstance(getContext()).getConnectedDevice();
            String name2 = device != null ? device.deviceName : "";
            if (TextUtils.isEmpty(name2) && this.wifiHelper.getConnectionInfo() != null) {
                name2 = WifiHelper.formatSsid(this.wifiHelper.getConnectionInfo().getSSID());
            }
            name = name2;
        }
        if (!TextUtils.isEmpty(name)) {
            // The device name prefix is stripped before display. The title is shown only outside
            // GPS mode.
            String title = name.replace(ActivityCallback.DEVICE_NAME_PREFIX, "");
            // Front and rear view suffixes are built but not shown
            String frontTitle = "(" + this.application.getString(R.string.front_view) + ")";
            if (this.application.getAppSettings().getCameraType() == 1) {
                String rearTitle = "(" + getString(R.string.rear_view) + ")";
            }
            if (!this.application.isGpsEnabled()) {
                this.gpsModeText.setText(title);
            }
        }
    }

    /**
     * Builds the three distance labels from the brightness, contrast and saturation bars, in
     * metres or feet depending on useImperialUnits.
     */
    private void updateDistanceLabels() {
        double va = this.heightLimitBar.getProgress();
        double vb = this.distanceLimitBar.getProgress();
        double vc = this.returnHeightBar.getProgress();
        // Each slider value is raised to at least 15 before conversion. The int cast truncates, so
        // progress 10 gives 15 m, or 15 x 3.28 = 49.2, shown as "49ft".
        if (va < 15.0d) {
            va = 15.0d;
        }
        if (vb < 15.0d) {
            vb = 15.0d;
        }
        if (vc < 15.0d) {
            vc = 15.0d;
        }
        String unit = "m";
        if (this.useImperialUnits) {
            va *= 3.28d;
            vb *= 3.28d;
            vc *= 3.28d;
            unit = "ft";
        }
        this.heightLimitText.setText(((int) va) + unit);
        this.distanceLimitText.setText(((int) vb) + unit);
        this.returnHeightText.setText(((int) vc) + unit);
    }

    private void updateResolutionIcon() {
        int currentLevel;
        String[] resolutions;
        // RTSP mode and record mode read separate resolution levels and lists.
        if (this.isRtspMode) {
            currentLevel = LanguageUtil.getRtspResolutionLevel();
            resolutions = LanguageUtil.getRtspResolutions();
        } else {
            currentLevel = LanguageUtil.getRecordResolutionLevel();
            resolutions = LanguageUtil.getRecordResolutions();
        }
        // A null or empty resolution list hides the button instead of showing an icon for an
        // unknown level.
        if (resolutions != null && resolutions.length > 0) {
            this.adjustRtsResolutionButton.setVisibility(View.VISIBLE);
            this.adjustRtsResolutionButton.setImageResource(LanguageUtil.getResolutionIcon(currentLevel));
            Logger.info(this.className, "updateResolutionIcon currentLevel=" + currentLevel);
            return;
        }
        Logger.warning(this.className, "resolutions is null");
        this.adjustRtsResolutionButton.setVisibility(View.GONE);
    }

    private void refreshTitle() {
        updateDeviceName();
    }

    private void initTrackingView() {
        // The detector and its callback are created once. Layout and scaling below are recomputed
        // on every call.
        if (this.visionDetector == null) {
            this.visionDetector = new GestureDetector2(this.application.getApplicationContext(), this.application.getAppSettings().getDeviceType());
            this.visionDetector.setCallback(new GestureDetector2.DetectorCallback() {
                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onGestureRect(final Rect detectRect) {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.setValue(detectRect);
                            ((MainActivity) VideoFragment.this.getActivity()).handleGesture(detectRect, VideoFragment.this.visionDetector.isFaceDetectMode(), true, true, !VideoFragment.this.visionDetector.inGestureMode(), VideoFragment.this.videoView.getWidth(), VideoFragment.this.videoView.getHeight());
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onGestureRects(final List<Rect> detectRects) {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.setRects(detectRects, "R");
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onNoGesture() {
                    VideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            VideoFragment.this.rectView.reset();
                        }
                    });
                }

                @Override // com.ixdafen.rxdrone.ui.widget.GestureDetector2.DetectorCallback
                public void onStableChanged(final boolean isStable) {
                    Message msg = new Message();
                    msg.what = MSG_DEV_CHANNEL_RANGE_UPDATE;
                    if (isStable) {
                        if (VideoFragment.this.bizhangTip.getVisibility() != View.VISIBLE) {
                            VideoFragment.this.channel2Clamped = true;
                            msg.arg1 = 1;
                            // Pending 2585 messages are cleared before the arg1 = 1 message is
                            // sent. If the gesture turns stable again within 4000 ms, the delayed
                            // arg1 = 2 message from the unstable branch is cancelled instead of
                            // arriving late.
                            VideoFragment.this.uiHandler.removeMessages(MSG_DEV_CHANNEL_RANGE_UPDATE);
                            VideoFragment.this.uiHandler.sendMessage(msg);
                        }
                        // Cap the control value at 128 while the gesture is held
                        if ((VideoFragment.this.droneController.getChannelTwoByte() & 255) > 128) {
                            VideoFragment.this.droneController.setChannelTwo(128);
                        }
                        VideoFragment.this.droneController.setGestureMode(true);
                    } else {
                        msg.arg1 = 2;
                        // The arg1 = 2 message waits 4000 ms, while gesture control is switched
                        // off at once.
                        VideoFragment.this.uiHandler.sendMessageDelayed(msg, 4000L);
                        VideoFragment.this.droneController.setGestureMode(false);
                    }
                }
            });
        }
        RelativeLayout.LayoutParams rectParams = (RelativeLayout.LayoutParams) this.rectView.getLayoutParams();
        // -1 is MATCH_PARENT. With keepAspectRatio the overlay height follows the video surface,
        // so rectangles line up with the picture and not the whole view.
        if (this.keepAspectRatio) {
            rectParams.width = -1;
            rectParams.height = this.videoView.getSurfaceHeight();
            this.rectView.setLayoutParams(rectParams);
        } else {
            rectParams.width = -1;
            rectParams.height = -1;
            this.rectView.setLayoutParams(rectParams);
        }
        // The scales map frame pixels to surface pixels. A 1920x1080 surface over a 1280x720 frame
        // gives 1.5 on both axes.
        this.scaleX = (float) this.videoView.getSurfaceWidth() / this.videoWidth;
        this.heightScale = (float) this.videoView.getSurfaceHeight() / this.videoHeight;
        this.visionDetector.setSizeRatio(this.scaleX, this.heightScale);
        this.visionDetector.setPreviewSize(this.videoWidth, this.videoHeight);
    }

    private void initDetector() {
        // The decoder and its frame callback are created once. Each decoded frame is fanned out to
        // the gesture detector and the frame processor.
        if (this.videoDecoder == null) {
            this.videoDecoder = new VideoDecoder(this.application.getApplicationContext());
            this.videoDecoder.setDetectorCallBack(new ValueCallback() {
                @Override // com.ixdafen.callback2.ValueCallback
                public void onValue(Object result) {
                    byte[] data = (byte[]) result;
                    if (VideoFragment.this.visionDetector != null) {
                        // The gesture detector and the frame processor each get their own copy of
                        // the frame, so neither can see the other's changes or alter the caller's
                        // buffer.
                        byte[] temp = new byte[data.length];
                        System.arraycopy(data, 0, temp, 0, data.length);
                        VideoFragment.this.visionDetector.offerFrame(temp);
                    }
                    if (VideoFragment.this.frameStabilizer != null) {
                        if (VideoFragment.this.frameProcessEnabled) {
                            byte[] temp2 = new byte[data.length];
                            System.arraycopy(data, 0, temp2, 0, data.length);
                            VideoFragment.this.frameStabilizer.enqueueFrame(temp2);
                            // When frame processing is on, the YUV-to-bitmap conversion and
                            // captureFrame are skipped for this frame.
                            return;
                        }
                        // The frame is read as videoWidth x videoHeight, so data must match the
                        // size last passed to setVideoSize.
                        Bitmap bm = YuvToRgbConverter.getInstance().convert(data, VideoFragment.this.videoWidth, VideoFragment.this.videoHeight);
                        VideoFragment.this.videoView.captureFrame(bm);
                    }
                }
            });
        }
        // The size is set before initDecoder on every call, even when the decoder already exists,
        // so a changed video size reaches the decoder.
        this.videoDecoder.setVideoSize(this.videoWidth, this.videoHeight);
        this.videoDecoder.initDecoder();
    }

    /**
     * Outside GPS mode bottomLayout is INVISIBLE rather than GONE, so it keeps its space, and the
     * limit switch is disabled.
     */
    private void updateViewVisibility() {
        if (!this.application.isGpsEnabled()) {
            this.bottomLayout.setVisibility(View.INVISIBLE);
            this.gpsModeText.setText(((MainActivity) getActivity()).wifiSsid);
            this.functionLeftView.setVisibility(View.VISIBLE);
            this.functionRightView.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.VISIBLE);
            this.limitNewerSwitch.setEnabled(false);
            return;
        }
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.gpsDroneWeixingImage.setVisibility(View.VISIBLE);
        this.topLayout.setVisibility(View.VISIBLE);
        this.angleText.setVisibility(View.VISIBLE);
        this.distanceText.setVisibility(View.VISIBLE);
        this.gpsDroneHeightText.setVisibility(View.VISIBLE);
        this.gpsDroneSpeedText.setVisibility(View.VISIBLE);
        this.gpsDroneWeixingText.setVisibility(View.VISIBLE);
        this.gpsDroneWeixingImage.setVisibility(View.VISIBLE);
        this.batteryIcon.setVisibility(View.VISIBLE);
        this.gpsDroneBatText.setVisibility(View.VISIBLE);
        // Only droneType 3 shows the battery level and dici image and disables the limit switch.
        // For other types the switch is left as it was.
        if (this.application.deviceType == 3) {
            this.gpsDroneDiciText.setVisibility(View.VISIBLE);
            this.gpsDroneDiciImage.setVisibility(View.VISIBLE);
            this.limitNewerSwitch.setEnabled(false);
        } else {
            this.gpsDroneDiciText.setVisibility(View.GONE);
            this.gpsDroneDiciImage.setVisibility(View.GONE);
        }
        this.functionLeftView.setVisibility(View.GONE);
        this.functionRightView.setVisibility(View.GONE);
        this.funcLayout.setVisibility(View.VISIBLE);
        this.funcLeftLayout.setVisibility(View.VISIBLE);
        this.topLayout.setVisibility(View.VISIBLE);
        this.gpsStateLayout.setVisibility(View.VISIBLE);
        this.mapLayout.setVisibility(View.VISIBLE);
    }
    AppCompatImageButton reverseButton;
    private boolean pendingMotionToggle;
    private boolean recorderRunning;
    private boolean tfOnline;
    private boolean isPortrait;
    AppCompatImageButton folderButton;
    AppCompatImageButton musicReturnButton;
    AppCompatImageButton musicRotationButton;
    private View mainMenuView;
    private View settingMenuView;
    AppCompatImageButton fixButton;
    AppCompatImageButton panoButton;

    /**
     * Every function button uses this fragment's onClick, so a new button needs both a
     * findViewById and a setOnClickListener here.
     */
    private void bindFunctionButtons() {

        functionLeftView = rootView.findViewById(R.id.video_function_left_hf);
        functionRightView = rootView.findViewById(R.id.video_function_right_hf);
        functionMenuView = rootView.findViewById(R.id.video_function_menu_hf);
        exitButton = (AppCompatImageButton) rootView.findViewById(R.id.video_exit_hf);
        calibrateButton = (AppCompatImageButton) rootView.findViewById(R.id.video_cali);
        folderButton = (AppCompatImageButton) rootView.findViewById(R.id.video_folder_hf);
        musicModeButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_mode);
        takeoffButton = (AppCompatImageButton) rootView.findViewById(R.id.video_takeoff);
        menuButton = (AppCompatImageButton) rootView.findViewById(R.id.video_menu_drc);
        musicReturnButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_return);
        speedButton = (AppCompatButton) rootView.findViewById(R.id.video_speed_hf);
        musicRotationButton = (AppCompatImageButton) rootView.findViewById(R.id.video_music_rotation);
        photoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_photo_hf);
        videoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_video_hf);
        rockerOffButton = (AppCompatImageButton) rootView.findViewById(R.id.video_rocker_off);
        motionButton = (AppCompatImageButton) rootView.findViewById(R.id.video_motion_hf);
        rollButton = (AppCompatImageButton) rootView.findViewById(R.id.video_roll_hf);
        switchCameraButton = (AppCompatImageButton) rootView.findViewById(R.id.video_switch_camera_hf);
        portraitButton = (AppCompatImageButton) rootView.findViewById(R.id.video_portarit_hf);
        gestureButton = (AppCompatImageButton) rootView.findViewById(R.id.video_gesture);
        fixButton = (AppCompatImageButton) rootView.findViewById(R.id.video_fix);
        bodyButton = (AppCompatImageButton) rootView.findViewById(R.id.video_body);
        bizhangButton = (AppCompatImageButton) rootView.findViewById(R.id.video_palm_follow);
        panoButton = (AppCompatImageButton) rootView.findViewById(R.id.video_pano);
        vrButton = (AppCompatImageButton) rootView.findViewById(R.id.video_vr_hf);
        headnessButton = (AppCompatImageButton) rootView.findViewById(R.id.video_headness_hf);
        drawLineButton = (AppCompatImageButton) rootView.findViewById(R.id.video_drawline);
        reverseButton = (AppCompatImageButton) rootView.findViewById(R.id.video_rev_hf);
        exitButton.setOnClickListener(this);
        calibrateButton.setOnClickListener(this);
        folderButton.setOnClickListener(this);
        musicModeButton.setOnClickListener(this);
        takeoffButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        musicReturnButton.setOnClickListener(this);
        musicRotationButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        rockerOffButton.setOnClickListener(this);
        motionButton.setOnClickListener(this);
        rollButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        portraitButton.setOnClickListener(this);
        gestureButton.setOnClickListener(this);
        fixButton.setOnClickListener(this);
        bodyButton.setOnClickListener(this);
        bizhangButton.setOnClickListener(this);
        panoButton.setOnClickListener(this);
        vrButton.setOnClickListener(this);
        headnessButton.setOnClickListener(this);
        drawLineButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
    }

    private void initPanoList() {
        thumbnailList = (RecyclerView) rootView.findViewById(R.id.video_pano_photo);
        emptyLabel = (TextView) rootView.findViewById(R.id.video_pano_text);
        bizhangTip = (LinearLayout) rootView.findViewById(R.id.tip_bizhang);
        // Horizontal thumbnail strip with 2 units of spacing. setHasFixedSize relies on item
        // changes not altering the list's own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.addItemDecoration(new SpacesItemDecoration(2));
        thumbnailList.setItemAnimator(new DefaultItemAnimator());
        thumbnailList.setHasFixedSize(true);
        thumbAdapter = new DeviceMediaThumbAdapter();
        thumbAdapter.setOnItemClickListener(thumbItemClickListener);
        thumbnailList.setAdapter(thumbAdapter);
    }

    private void initRecorder() {
        // The recorder is created and its listener attached only once. recorderRunning records its
        // running state only at that moment and is not refreshed here.
        if (recordingThread == null) {
            recordingThread = new RecordingThread();
            recordingThread.setListener(new PanoListener() {


                @Override
                public void onError() {
                    // The listener may be called off the UI thread, so the tip is built and the
                    // release is done on the UI thread.
                    getActivity().runOnUiThread(() -> {
                        String tip = getString(R.string.record_fail);
                        // Without the storage write permission, the failure tip also asks the user
                        // for it.
                        if (ContextCompat.checkSelfPermission(application, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            tip += "--" + getString(R.string.request_sdcard_permission);
                        }
                        LogHelper.showToastInDefaultStyle(tip);
                        VideoFragment.this.release();
                    });
                }

                @Override
                public void onFinished(String path) {
                    // While a song is playing with a known file path, the recorded file is handed
                    // to the 2584 message one second later and is not scanned here. Otherwise it
                    // is registered with the media scanner as video/mp4 so it appears in the
                    // gallery.
                    if (isSongPlaying && currentSong != null && currentSong.path != null) {
                        recordedVideoPath = path;
                        // Any earlier pending 2584 message is dropped first, so repeated finishes
                        // within a second leave only one pending message, carrying the latest path
                        // in recordedVideoPath.
                        uiHandler.removeMessages(MSG_RECORD_SONG);
                        uiHandler.sendEmptyMessageDelayed(MSG_RECORD_SONG, 1000);
                    } else {
                        //受扫描的文件对象
                        File file = new File(path);
                        //通知系统扫描
                        FileIoUtils.scanMediaFile(application.getApplicationContext(), file,"video/mp4");
                    }
                }
            });
            recorderRunning = recordingThread.isRunning();
        }
    }

    private void resetMotionState() {
        classicalSelected = false;
        // Setting this flag lets a motion toggle already posted by applyRockerMode(2) run when its
        // delay expires.
        pendingMotionToggle = true;
        motionView.setGravityEnabled(false);
        motionImage.setSelected(false);
        manualView.setMotionModeN(false);
        manualView.setMotionMode(false);
        motionView.stopSensors();
    }

    private int getFps(int cameraType) {
        AppSettings temp = MainApplication.getInstance().getAppSettings();
        if (temp != null) {
            // Camera type 1 uses the rear frame rate and any other value the front one. When no
            // settings are loaded, 30 fps is used.
            return cameraType == 1 ? temp.getRearFps() : temp.getFrontFps();
        }
        return 30;
    }

    private void stopRealtimeStream() {
        Logger.info(className, "ConnectdDevice- close rts................");
        bizhangSwitch.setChecked(false);
        // Message 2585 with arg1 = 2 is posted on every stop, before any other teardown.
        Message msg = new Message();
        msg.what = MSG_DEV_CHANNEL_RANGE_UPDATE;
        msg.arg1 = 2;
        uiHandler.sendMessage(msg);
        // The local player is released before the device is asked to stop streaming.
        deinitPlayer();
        // The device is asked to close the stream only outside RTSP mode, and only while video is
        // playing or a camera switch is in progress. The result is only logged, and any value
        // other than 1 is logged as a failure.
        if (!isRtspMode) {
            if (isVideoPlaying() || cameraSwitching) {
                int type = application.getAppSettings().getCameraType();
                Logger.info(className, "cameraType = " + type);
                DeviceClientHolder.getClient().tryToCloseRTStream(type, new SendResponse() {
                    @Override
                    public void onResponse(Integer result) {
                        if (result.intValue() != 1) {
                            Logger.debug(className, "Send failed!!!");
                        }
                    }
                });
            } else {
                Logger.debug(className, "Not playing");
            }
            // In non-RTSP mode the local stream object is closed whether or not the close request
            // was sent.
            if (realtimeStream != null) {
                realtimeStream.close();
            }
        } else {
            Logger.info(className, "Rtsp Enable");
        }
        // The flag is cleared before onRecordingSaved runs, so the save path sees recording as
        // already stopped.
        if (isRecording) {
            isRecording = false;
            onRecordingSaved();
        }

        release();

    }

    /**
     * The layout follows the given orientation: landscape gives the landscape layout, portrait
     * the portrait one.
     */
    private void adjustLayoutForRotation(int orientation) {
        Logger.info(className, "setPortrait= " + orientation);
        LinearLayout.LayoutParams gpsParams = (LinearLayout.LayoutParams) gpsModeLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) settingView
                .getLayoutParams();
        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) funcLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams middleMenuParams = (RelativeLayout.LayoutParams) funcLeftLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams rockerGroupParams = (RelativeLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams rectParams = (RelativeLayout.LayoutParams) rectView
                .getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            gpsStateLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            handModeGroup.setOrientation(LinearLayout.HORIZONTAL);
            unitModeGroup.setOrientation(LinearLayout.HORIZONTAL);
            // A width of 0 with a weight of 1 makes this layout share the row's leftover space in
            // the horizontal layout.
            gpsParams.width = 0;
            gpsParams.weight = 1;
            gpsModeLayout.setLayoutParams(gpsParams);
            overlayParams.leftMargin = LanguageUtil.dp2px(getContext(),
                    150);
            settingView.setLayoutParams(overlayParams);
            bottomBarParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBarParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            funcLayout.setLayoutParams(bottomBarParams);
            funcLayout.setOrientation(LinearLayout.VERTICAL);
            middleMenuParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            middleMenuParams.removeRule(RelativeLayout.ABOVE);
            middleMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
            middleMenuParams.bottomMargin = 0;
            funcLeftLayout.setLayoutParams(middleMenuParams);
            rockerGroupParams.removeRule(RelativeLayout.ABOVE);
            rockerGroupParams.bottomMargin = 0;
            bottomLayout.setLayoutParams(rockerGroupParams);
            // The camera overlay is visible only while video is playing.
            if (isVideoPlaying()) {
                cameraOverlay.setVisibility(View.VISIBLE);
            } else {
                cameraOverlay.setVisibility(View.INVISIBLE);
            }
            // Both orientations use aspect ratio 3. Only the screen mode differs: 0 in landscape
            // and 4 in portrait.
            videoView.setAspectRatio(3);
            videoView.refreshRenderView();
            videoView.setScreenMode(0);
            rockerSwitch.setEnabled(true);
            rectParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(rectParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            gpsStateLayout.setOrientation(LinearLayout.VERTICAL);
            firstRadioGroup.setOrientation(LinearLayout.VERTICAL);
            handModeGroup.setOrientation(LinearLayout.VERTICAL);
            unitModeGroup.setOrientation(LinearLayout.VERTICAL);
            gpsParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            gpsModeLayout.setLayoutParams(gpsParams);
            overlayParams.leftMargin = LanguageUtil.dp2px(getContext(),
                    0);
            settingView.setLayoutParams(overlayParams);
            bottomBarParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            bottomBarParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            funcLayout.setLayoutParams(bottomBarParams);
            funcLayout.setOrientation(LinearLayout.HORIZONTAL);
            rockerGroupParams.bottomMargin = LanguageUtil.dp2px(getContext(), 65);
            bottomLayout.setLayoutParams(rockerGroupParams);

            middleMenuParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            middleMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            middleMenuParams.bottomMargin = LanguageUtil.dp2px(getContext(), 140);
            funcLeftLayout.setLayoutParams(middleMenuParams);
            if (isVideoPlaying()) {
                cameraOverlay.setVisibility(View.VISIBLE);
            } else {
                cameraOverlay.setVisibility(View.INVISIBLE);
            }
            videoView.setAspectRatio(3);

            videoView.refreshRenderView();
            videoView.setScreenMode(4);
            // In portrait the rocker is unchecked, disabled and hidden, and rockerEnabled is
            // cleared. Landscape only re-enables the switch and leaves it unchecked.
            rockerSwitch.setChecked(false);
            rockerSwitch.setEnabled(false);
            rockerEnabled = false;
            setRockerVisible(false, true);
            rectParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In portrait the overlay is only as tall as the video surface, so it lines up with
            // the picture and not the whole screen.
            rectParams.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(rectParams);
        }
    }

    private void applyRockerMode(int mode) {
        // The mode is saved before any checks, so values other than 0 to 3 are still stored. Those
        // values only save the mode and reset the right rudder point.
        PrefsUtil.putInt(application.getApplicationContext(), "rocker_mode_code", mode);
        // The right rudder point is reset to (128, 128) on every mode change, before the
        // mode-specific setup.
        manualView.setRightRudderPoint(new Point(128, 128));
        if (mode == 0) {
            manualView.setRockerMode(true);
        } else if (mode == 1) {
            manualView.setClassicalMode(true);
        } else if (mode == 2) {
            // Mode 2 marks the classical/motion selection on both the icon and the button before
            // switching the view into motion mode.
            classicalSelected = true;
            motionImage.setSelected(classicalSelected);
            manualView.setMotionState(true);
            motionButton.setSelected(classicalSelected);
            manualView.setMotionMode(true);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pendingMotionToggle is read when the runnable runs, 500 ms later, not when
                    // it is posted. Anything that changes the flag in between decides whether the
                    // toggle happens.
                    if (pendingMotionToggle) toggleMotionMode();
                }
            }, 500);
        } else if(mode == 3){
            manualView.setHiddenMode(true);
        }
    }

    private void showDownloadDialog(int msgId) {
        // Only one dialog is shown at a time; a request made while one is visible is ignored.
        if (notifyDialog != null && notifyDialog.isShowing()) {
            return;
        }
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(msgId);
        builder.setShowHorizontal(true);
        builder.setCancelable2(true);
        notifyDialog = builder.build();
        // The dialog is shown only while the fragment is attached to an activity.
        if (notifyDialog != null && getActivity() != null) {
            notifyDialog.show(getActivity().getSupportFragmentManager(), "DownloadDialog");
        }
    }

    private void checkTfCard() {
        // When the card is online, current state is released before the file list is requested.
        // The switch always ends up matching tfOnline.
        if (application.isMediaReady()) {
            Logger.info(className, "TF state online ");
            release();
            requestFileList();
            tfOnline = true;
        } else tfOnline = false;
        // With a card in the drone, a recording is also made on the card.
        recordOnDevice = tfOnline;
        saveSdSwitch.setChecked(tfOnline);
    }

    private void updateVoiceControlIcon() {
        if (talking) {
            voiceControlButton.setImageResource(R.mipmap.ic_microphone_selected);
        } else {
            voiceControlButton.setImageResource(R.drawable.drawable_voice_control);
        }
    }
    private void resetRecordingState(){
        PowerManager.WakeLock lock = wakeLock;
        // Releasing a wake lock that is not held throws, so it is released only while held.
        if (lock != null && lock.isHeld()) {
            wakeLock.release();
        }
        recordFlagImage.setVisibility(View.GONE);
        recTimeText.setVisibility(View.GONE);
        // The recording counter and the zoom minimum go back to zero, and the label is reset to
        // 00:00.
        recordSeconds =0;
        recordElapsedSeconds=0; //归0
        recTimeText.setText("00:00");
        // Any pending recordTickRunnable is cancelled so it cannot run after the state has been reset.
        uiHandler.removeCallbacks(recordTickRunnable);
        // In song mode the countdown is hidden and the music player is stopped together with the
        // recording.
        if (isSongPlaying) {
            cancelCountdown();
            MusicPlayerController.getInstance().stop(getActivity());
        }
    }
    /**
     * Distinct what codes keep these messages apart on uiHandler. MSG_DOWNLOAD_PROGRESS is cleared by
     * resetPanoramaState.
     */
    private static final int MSG_CMD_RESULT_PHOTO = 2587;
    private static final int MSG_VIDEO_RECORD_TIME = 2588;
    boolean frontCamera;
    private boolean motionDisabled;
    private SeekBar seekBar;
    ImageView selectIcon;
    private boolean lockState;
    private ScreenProjector screenProjector;
    private boolean screenProjecting;
    private RadioButton leftRadio;
    private RadioButton middleRadio;
    private TextView detailText;
    private boolean adjustResolution;
    private RadioButton rightRadio;
    private RelativeLayout videoContainer;
    private PagerTabStrip pagerTabStrip;
    boolean panoramaRunning;
    private View settingsPanel;
    private LinearLayout toolbarLayout;
    private SwitchButton switchButton;
    private View guideView;
    int countdownMax = 40;
    private boolean profiling = false;
    private boolean deferReconnect = false;
    private float scaleY = MainApplication.screenHeight / 720;

    /**
     * Shared icons are set first, then variant-specific ones fill slots 3, 6 and 7. Variant 3 also
     * overrides outer slot 4 and inner slots 0 and 3.
     */
    private void initCircleMenu() {
        circleImageView = (CircleImageView) rootView.findViewById(R.id.circle_image_view);
        circleImageView.setOuterIcon(0, getResources().getDrawable(R.mipmap.btn_gps_follow));
        circleImageView.setOuterIcon(1, getResources().getDrawable(R.mipmap.btn_gps_circle));
        circleImageView.setOuterIcon(2, getResources().getDrawable(R.mipmap.btn_gps_waypoint));
        circleImageView.setOuterIcon(4, getResources().getDrawable(R.mipmap.ic_add_dev));
        circleImageView.setOuterIcon(5, getResources().getDrawable(R.mipmap.btn_nohead));
        circleImageView.setInnerIcon(0, getResources().getDrawable(R.mipmap.btn_not_ui));
        circleImageView.setInnerIcon(1, getResources().getDrawable(R.mipmap.btn_vr));
        circleImageView.setInnerIcon(2, getResources().getDrawable(R.mipmap.btn_qiehuan));
        circleImageView.setInnerIcon(3, getResources().getDrawable(R.mipmap.btn_pano));
        int appVariant = MainApplication.appVariant;
        if (appVariant == 0) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_more_vision_obstacle));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (appVariant == 1) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.ic_add_dev));
        } else if (appVariant == 2) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (appVariant == 3) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.btn_zoom));
            circleImageView.setOuterIcon(4, getResources().getDrawable(R.mipmap.btn_speed_60));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_find));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_gesture));
            circleImageView.setInnerIcon(0, getResources().getDrawable(R.mipmap.btn_inverted));
            circleImageView.setInnerIcon(3, getResources().getDrawable(R.mipmap.btn_rocker));
        }
        circleImageView.setOnMenuClickListener(buttonListener);
    }

    public void initController() {
        droneController = ((MainActivity) getActivity()).flightController;
    }

    private void cancelCountdown() {
        // The null check makes repeated calls harmless, and nulling the timer allows a fresh
        // countdown afterwards.
        if (countdownTimer != null) {
            countdownBar.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Every call registers this fragment with the dispatcher again before opening the stream.
     */
    public void startPreview() {
        CommandDispatcher.getInstance().register(this);
        if (isRtspMode) {
            openRealtimeStream();
        } else {
            connectStream();
        }
    }

    public void stopPreview() {
        stopWidgetRecording();
        resetRecordingState();
        isRecording = false;
        // The stream listener is unregistered before the recorder is released, so the stream never
        // feeds a released recorder.
        if (streamRecorder != null) {
            realtimeStream.unregisterStreamListener(streamRecorder.getPlayerListener());
            streamRecorder.stop();
            streamRecorder = null;
        }
        // Local recording always returns to idle, even when no recorder was active.
        LocalRecording.INSTANCE.setState(new IdleRecordingOperation());
    }

    /**
     * 重置全景拍摄状态
     */
    final void resetPanoramaState() {
        // The dialog is dismissed only while showing, but the reference is always dropped so a new
        // one can be created.
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
        // Removing the pending go message stops a delayed panorama step from firing after the
        // reset.
        uiHandler.removeMessages(MSG_DOWNLOAD_PROGRESS);
        downloadProgress = 0;
        countdownMax = 40;
    }

    private GpsCaliDialog panoramaDialog;

    /**
     * 显示全景拍摄模式选择界面
     */
    private void showPanoramaDialog(int position) {
        // Tapping again while a panorama is running cancels it and clears its files instead of
        // reopening the chooser.
        if (panoramaRunning) {
            // 全景拍摄进行中时停止
            panoramaRunning = false;
            clearFileList();
            deletePanoTempFiles();
            return;
        }
        // The dialog and its listener are built once and reused on later taps.
        if (panoramaDialog == null) {
            panoramaDialog = new GpsCaliDialog(getActivity(), new GpsCaliDialog.OnCaliSelectListener() {
                @Override
                public void onCaliSelected(int type, int position) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Types 0 and 1 start a capture at once. Types 2 and 3 only set the step
                    // values and capture nothing yet.
                    if (type == 0 || type == 1) {
                        thumbnailList.setVisibility(View.VISIBLE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        emptyLabel.setText(R.string.pano_msg_2);
                        panoramaStep = 0;
                        frameStep = 1;
                        panoramaRunning = true;
                        takePhoto(true);
                        LogHelper.showToast(getString(R.string.pano_msg_0));
                    } else if (type == 2) {
                        panoramaStep = 0;
                        frameStep = 2;
                    } else if (type == 3) {
                        panoramaStep = 2;
                        frameStep = 1;
                    }
                }
            }, -1);
        }
        // Clearing the selection each time keeps the previous choice from showing as already
        // picked.
        panoramaDialog.setSelectedIndex(-1);
        panoramaDialog.showWithTexts(position, getString(R.string.text_panorama_0),
                getString(R.string.text_panorama_1),
                getString(R.string.text_panorama_2),
                getString(R.string.text_panorama_3));
    }

    /**
     * arg1 is always 1 and arg2 carries the result. Sending through uiHandler makes this callable
     * from any thread.
     */
    public void notifyTakeOffState(int res) {
        Message msg = new Message();
        msg.what = MSG_DEV_TAKE_OFF_LAND_STATE;
        msg.arg1 = 1;
        msg.arg2 = res;
        uiHandler.sendMessage(msg);
    }

    public void notifyRecordTime(int arg) {
        Message msg = new Message();
        msg.what = MSG_VIDEO_RECORD_TIME;
        msg.arg1 = arg;
        uiHandler.sendMessage(msg);
    }

    /**
     * 释放播放器，并恢复控制界面背景图。
     */
    private void deinitPlayer() {
        Logger.warning(className, "ConnectdDevice- deinit Player");
        // The player is stopped before release and before its service is cleared. The camera panel
        // and stabilizer are stopped only while the device is still connected.
        if (videoView != null) {
            videoView.stopAndRelease();
            videoView.releasePlayer(true);
            videoView.clearPlayerService();
            if (DeviceClientHolder.getClient().isConnected()) {
                // The camera panel runs only in video mode 1, so it is stopped only then.
                if (application.getAppSettings().getVideoMode() == 1) {
                    if (videoDecoder != null) {
                        videoDecoder.stop();
                    }
                }
                if (frameStabilizer != null) {
                    frameStabilizer.stop();
                }
            }
        }
        // Profiling is ended only if it was started, but the flag is always reset.
        if (profiling) {
            IjkMediaPlayer.native_profileEnd();
        }
        profiling = false;
        // With no activity, for example after detaching, the background reset is skipped.
        if (getActivity() != null) {
            // The background image is reset on the UI thread, since this method can be called from
            // other threads.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainApplication.appVariant == 0) {
                        // A background index outside 0 to 3 leaves the current image unchanged.
                        if (MainApplication.backgroundIndex == 0) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.backgroundIndex == 1) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.backgroundIndex == 2) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.backgroundIndex == 3) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (MainApplication.appVariant == 1) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (MainApplication.appVariant == 2) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (MainApplication.appVariant == 3) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_4drc);
                    }
                }
            });
        }
    }

    /**
     * 更新解锁按钮图标
     */
    private void updateLockIcon(boolean isLock) {
        // A true value shows the btn_unlock image. The state is stored after the icon changes.
        if (isLock) {
            lockImage.setImageResource(R.mipmap.btn_unlock);
        } else {
            lockImage.setImageResource(R.mipmap.btn_lock);
        }
        unlocked = isLock;
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (RxMapView) rootView.findViewById(R.id.rxmap);
        mapView.setUpMap(savedInstanceState, new RxMapView.MapCallback() {
            @Override
            public boolean onMarkerAction(int type) {
                // In mode 6, marker taps are consumed without toggling the panel or updating mode
                // info.
                if (application.getMode() == 6) {
                    return true;
                }
                if (waypointLayout.getVisibility() != View.VISIBLE) {
                    waypointLayout.setVisibility(View.VISIBLE);
                } else {
                    waypointLayout.setVisibility(View.GONE);
                }
                updateModeInfo(type);
                return true;
            }

            @Override
            public boolean isTouchEnabled() {
                // Returns false only when this click hid the bottom panel.
                if (waypointLayout.getVisibility() == View.VISIBLE) {
                    waypointLayout.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }

            @Override
            public boolean onLocationUpdate(double lat, double lon) {
                return false;
            }

            @Override
            public boolean onAddressFound(String name) {
                return false;
            }
        });
    }

    /**
     * 处理设备命令回调
     */
    private void handleCommand(CmdInfo cmdInfo) {
        switch (cmdInfo.getTopic()) {
            case "FLIGHT_FLIP":
                // A flip is sent only while one is pending. If "fsd" is missing, the request stays
                // pending for the next FLIGHT_FLIP; a non-numeric value throws from
                // Integer.valueOf.
                if (flipPending && cmdInfo.getParams() != null) {
                    String flip = cmdInfo.getParams().get("fsd");
                    if (flip != null) {
                        int intValue = Integer.valueOf(flip);
                        FlipCommands.getInstance().setFlip(intValue, new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {
                            }
                        });
                        // Clearing the flag right after sending ensures one request produces at
                        // most one flip.
                        flipPending = false;
                    }
                }
                break;
            case "OPEN_PULL_RT_STREAM":
            case "OPEN_RT_STREAM":
                frontCamera = application.getAppSettings().getCameraType() == 0;
                String encodeType = cmdInfo.getParams().get("format");
                String frameRate = cmdInfo.getParams().get("fps");
                String sampleRate = cmdInfo.getParams().get("rate");
                String width = cmdInfo.getParams().get("w");
                String height = cmdInfo.getParams().get("h");
                // Width and height are updated independently and only from digit-only strings, so
                // a missing or malformed value keeps the previous size and scale.
                if (!TextUtils.isEmpty(width) && TextUtils.isDigitsOnly(width)) {
                    videoWidth = Integer.parseInt(width);
                    // The scale maps stream pixels to view pixels. For example, a 1920 px wide
                    // view showing a 1280 px stream gives 1.5.
                    scaleX = videoView.getWidth() / (float) videoWidth;
                }
                if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height)) {
                    videoHeight = Integer.parseInt(height);
                    scaleY = videoView.getHeight() / (float) videoHeight;
                }
                Logger.info(className, "ConnectdDevice- isFrontCamera: " + frontCamera + ", Open result:" + cmdInfo);
                SharedPreferences sharedPreferences;
                // The front and rear cameras keep separate stream settings, chosen by camera type
                // 0 versus any other type.
                if (frontCamera) {
                    sharedPreferences = PrefsUtil.getPreferences("front_view_info");
                } else {
                    sharedPreferences = PrefsUtil.getPreferences("rear_view_info");
                }
                realtimeStream = SpeechHelper.getRealtimeStream(DeviceClientHolder.getClient());
                // The stored resolution is applied only when live_v_format is 0. Frame rate and
                // sample rate are always applied, defaulting to 30 fps and 8000 Hz.
                if (sharedPreferences.getInt("live_v_format", 0) == 0) {
                    int w = sharedPreferences.getInt("live_v_width", 640);
                    int h = sharedPreferences.getInt("live_v_height", 480);
                    realtimeStream.setResolution(w, h);
                }
                realtimeStream.setFrameRate(sharedPreferences.getInt("live_v_fps", 30));
                realtimeStream.setSampleRate(sharedPreferences.getInt("live_a_sample", 8000));
                // The player reads from a local loopback address, not directly from the device
                // address.
                startPlayer("tcp://127.0.0.1:6789");
                if (!application.getAppSettings().isDualCamera()) {
                    updateDeviceName();
                }
                // Opening a stream completes any pending camera switch.
                if (cameraSwitching) {
                    cameraSwitching = false;
                }
                break;
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_RT_STREAM":
                if (cmdInfo.getParams() != null) {
                    boolean result = "1".equals(cmdInfo.getParams().get("status"));
                    Logger.warning(className, "ConnectdDevice- close rt stream result : " + result + ", isAdjustResolution=" + adjustResolution + ", isSwitchCamera=" + cameraSwitching);
                    // The stream is reopened only when the close succeeded and was caused by a
                    // resolution change or a camera switch. Other closes leave the preview
                    // stopped.
                    if (result && (adjustResolution || cameraSwitching)) {
                        Logger.debug(className, "close=ok=" + cmdInfo.getTopic());
                        if (adjustResolution) {
                            adjustResolution = false;
                        }
                        // deferReconnect skips exactly one reconnect. It is cleared here, so the
                        // next qualifying close reconnects again.
                        if (!deferReconnect) {
                            connectStream();
                        } else {
                            if (cameraSwitching) {
                                cameraSwitching = false;
                            }
                            deferReconnect = false;
                            updateDeviceName();
                        }
                    }
                }
                break;
            case "SD_STATUS":
                Logger.info(className, "tf status=" + cmdInfo);
                checkTfCard();
                break;
            case "VIDEO_CTRL":
                Logger.info(className, "VIDEO_CTRL" + cmdInfo);
                break;
            case "APP_TAKE_PHOTO":
                break;
            case "APP_VIDEO_REC":
                if (isRtspMode) {
                    LogHelper.showLongToast(getString(R.string.not_supported_in_rtsp_mode));
                } else if (application.isMediaReady()) {
                    LogHelper.showLongToast(getString(R.string.dialog_card_inserted));
                } else {
                    // When recording is reported on, the local recording state is read after 300
                    // ms instead of immediately.
                    if ("1".equals(cmdInfo.getParams().get("status"))) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean state = LocalRecording.INSTANCE.isRecording();
                            }
                        }, 300L);

                    } else {
                        boolean state = LocalRecording.INSTANCE.isRecording();
                    }
                }
                break;
            case "RT_TALK_CTL":
                if (cmdInfo.getParams() != null) {
                    talking = "1".equals(cmdInfo.getParams().get("status"));
                    if (talking) {
                        // The command callback is created lazily and this fragment registers as
                        // its listener once. The intercom send thread starts only when the
                        // callback state is 1.
                        if (commandCallback == null) {
                            commandCallback = CommandCallback.getInstance();
                            commandCallback.setListener(this);
                        }
                        if (commandCallback.getState() == 1) {
                            intercomManager = IntercomManager.getInstance(DeviceClientHolder.getClient().getAddress());
                            intercomManager.initSendThread();
                            intercomManager.setOnSendStateListener(this);
                        }
                    } else {
                        if (commandCallback != null) {
                            commandCallback.stop();
                        }
                        if (intercomManager != null) {
                            intercomManager.stopSendDataThread();
                        }
                    }
                    updateVoiceControlIcon();
                }
                break;
            case "NET_SCR":
                Logger.warning(className, " getTopic=" + cmdInfo.getTopic());
                if (cmdInfo.getParams() != null) {
                    screenProjecting = "1".equals(cmdInfo.getParams().get("status"));
                    // The projector is created and started only once, but every "on" status gives
                    // it a new SurfaceTexture.
                    if (screenProjecting) {
                        if (screenProjector == null) {
                            screenProjector = new ScreenProjector();
                            screenProjector.start();
                        }
                        screenProjector.setSurfaceTexture(new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
                    } else {
                        // On "off" the projector is stopped, released and dropped, so the next
                        // "on" builds a fresh one.
                        if (screenProjector != null) {
                            screenProjector.stop();
                            screenProjector.release();
                            screenProjector = null;
                            screenProjecting = false;
                        }
                    }
                    // After an "off" the projector is null, so this only runs while projecting.
                    if (screenProjector != null) {
                        screenProjector.setEnabled(screenProjecting);
                    }
                }
                break;

            case "FILES_DELETE":
                if (cmdInfo.getParams() == null) {
                    return;
                }
                String status = cmdInfo.getParams().get("path");
                if (!TextUtils.isEmpty(status)) {

                }
                break;

            case "PULL_VIDEO_STATUS"://后视图连接状态监听
                if (cmdInfo.getParams() == null) {
                    // Returning here leaves handleCommand entirely, so refreshDeviceSettings below
                    // is skipped when the message has no params.
                    return;
                }
                boolean isOnline = "1".equals(cmdInfo.getParams().get("status"));
                Logger.warning(className, "PULL_VIDEO_STATUS >>>is rear camera online=" + isOnline);
                if (isOnline) {
                    SharedPreferences preferences = PrefsUtil.getPreferences(application);
                    String key = LanguageUtil.getRearCameraKey(application);
                    boolean isRearCamera = preferences.getBoolean(key, false);
                    Logger.info(className, "is RearCamera=" + isRearCamera + ", " + cameraType);
                } else {
                    LogHelper.showToast(getString(R.string.rear_camera_offline));
                    Logger.warning(className, "is playing " + isVideoPlaying() + ", mCameraType=" + cameraType);
                    // Recovery happens only if the rear camera (type 1) is playing when it goes
                    // offline. Otherwise only the toast is shown.
                    if (isVideoPlaying() && cameraType == 1) {
                        // In RTSP mode the camera type is switched back to 0 and the flag is
                        // persisted before restarting, so the restart opens the front camera.
                        if (isRtspMode) {
                            application.getAppSettings().setCameraType(0);
                            String language = LanguageUtil.getRearCameraKey(application);
                            PrefsUtil.putBoolean(application, language, true);
                        }
                        stopRealtimeStream();
                        // Preview restarts 250 ms after the stream is stopped.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPreview();
                            }
                        }, 250);
                    }
                }
                refreshDeviceSettings();
                break;
            case "VIDEO_CYC_SAVEFILE":
                if (cmdInfo.getParams() != null) {
                    boolean isSuccess = "1".equals(cmdInfo.getParams().get("status"));
                    Logger.warning(className, "cyc save video : " + isSuccess);
                    if (!isSuccess) LogHelper.showToast(getString(R.string.cyc_save_video_failed));
                }
                break;
        }
    }

    public void notifyPhotoResult(int arg) {
        Message msg = new Message();
        msg.what = MSG_CMD_RESULT_PHOTO;
        msg.arg1 = arg;
        uiHandler.sendMessage(msg);
    }

    public boolean isIconSelected() {
        return selectIcon.isSelected();
    }

    public void initMotionView() {
        motionView.startSensors();
        motionView.setMsgCallback(new MessageHandlerCallback() {

            @Override
            public void onReset(Message msg) {//DOWN

                // Pressing down re-centers trim and the raw channels at 128, so a new drag always
                // starts from neutral.
                droneController.setChannelOne(128);
                droneController.setChannelTwo(128);
                droneController.setChannelThree(128);
                droneController.setChannelFour(128);
            }

            @Override
            public void onMessage(Message msg) {//MOVE
                // While motion is disabled, moves are ignored but onDown still re-centers the
                // channels.
                if (motionDisabled) {
                    return;
                }

                // Only this message code carries channel data. Other move messages are ignored.
                if (msg.what == 131077) {
                    Bundle bundle = msg.getData();
                    int Channel1 = bundle.getInt("Channel1");
                    int Channel2 = bundle.getInt("Channel2");
                    bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step");
                    if (displayRotation == 1) {
                        // In camera mode 1 the vertical axis is inverted before use, so a raw
                        // value of 200 becomes 55 and the center value 128 becomes 127.
                        Channel2 = 255 - Channel2;
                    }
                    if (manualView.getMotionState()) {
                        if (!manualView.isRightHand()) {
                            droneController.setChannelOne(Channel1);
                            // While channel2Clamped is set, values above 128 are dropped, not
                            // limited. For example 200 is ignored and the previous raw value stays
                            // in effect, while 100 is still sent.
                            if (channel2Clamped && Channel2 > 128) {

                            } else {
                                droneController.setChannelTwo(Channel2);
                            }
                            // The drawn point flips Channel2 back with 255 - Channel2, so in
                            // camera mode 1 it shows the raw joystick value: raw 200 is sent as 55
                            // but drawn at y = 200.
                            manualView.setLeftRudderPoint(new Point(Channel1, 255 - Channel2));
                        } else {
                            droneController.setChannelOne(Channel1);
                            if (channel2Clamped && Channel2 > 128) {

                            } else {
                                droneController.setChannelTwo(Channel2);
                            }
                            manualView.setRightRudderPoint(new Point(Channel1, 255 - Channel2));
                        }
                    }
                }
            }
        });
    }
    private TextView exportProgressText;
    private View coverView;
    private PreviewWidget zoomPopup;
    private boolean playerStarted = false;
    private boolean previewFailed = false;
    private MultiRadioGroup firstMultiRadioGroup;
    private MultiRadioGroup secondMultiRadioGroup;
    private PhotoRecorder captureHelper;
    private boolean landingMode;

    /**
     * Both the text and flightStatus are updated inside a runnable posted to uiHandler, so this
     * can be called from any thread. The new flightStatus is only set once the runnable runs.
     */
    public void updateGpsModeText(final int mode) { //机控模式
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // currentMode starts at -1 on every update, so modes 0, 1, 5 and unknown values
                // leave it at -1. Only follow (2 -> 0), surround (3 -> 1) and waypoint (4 -> 2)
                // set it.
                currentMode = -1;
                if (mode == 0) {
                    if (droneController.getDroneInfo().modeType == 1) { //gps普通模式
                        gpsModeText.setText(R.string.gps_gps_mode);
                    } else if (droneController.getDroneInfo().modeType == 2) { //定高模式
                        gpsModeText.setText(R.string.althold);
                    } else {
                        gpsModeText.setText(R.string.gps_control);
                    }
                    droneController.modeIndex = 0;
                } else if (mode == 1) {
                    gpsModeText.setText(R.string.gps_return);
                    droneController.modeIndex = 0;
                } else if (mode == 2) {
                    gpsModeText.setText(R.string.gps_follow);
                    SoundPlayer.getInstance().playVoice(12);
                    droneController.modeIndex = 3;
                    currentMode = 0;
                } else if (mode == 3) {
                    gpsModeText.setText(R.string.gps_surround);
                    droneController.modeIndex = 1;
                    currentMode = 1;
                } else if (mode == 4) {
                    gpsModeText.setText(R.string.gps_waypoint);
                    droneController.modeIndex = 2;
                    currentMode = 2;
                } else if (mode == 5) {
                    gpsModeText.setText(R.string.gps_cruise);
                    droneController.modeIndex = 0;
                }
            }
        });
    }

    /**
     * With no realtime stream this does nothing. The recorder is built once from the stream mode's
     * live format and reused, but its player listener is registered again on every call.
     */
    private void takePhoto(boolean fullSize) {
        if (realtimeStream == null)
            return;
        if (captureHelper == null) {
            int streamMode = application.getAppSettings().getStreamMode();
            int liveFormat = MediaUtils.getLiveFormat(streamMode);
            captureHelper = RecorderFactory.createPhotoRecorder(realtimeStream, liveFormat);
        }
        realtimeStream.registerStreamListener(captureHelper.getPlayerListener());
        captureHelper.setOnCaptureListener(new BitmapListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCapture(Bitmap bp) {
                Logger.info(className, "bitmap getWidth= " + bp.getWidth() + " ,bitmap getHeight= " + bp.getHeight());
                if (captureHelper.isFullSize()) {
                    savePanorama(bp);
                    // Full size applies to one capture only and is cleared afterwards, so the next
                    // capture defaults to a normal photo.
                    captureHelper.setFullSize(false);
                } else {
                    lastPhotoPath = captureHelper.getOutputPath();
                    FileIoUtils.scanMediaFile(application.getApplicationContext(),
                            new File(captureHelper.getOutputPath()), "image/jpeg");

                    // The bitmap is kept only while it is still usable. Message 2569 tells
                    // uiHandler to pick it up from snapshotThumbnail.
                    if (bp != null && !bp.isRecycled()) {
                        snapshotThumbnail = bp;
                        uiHandler.sendEmptyMessage(MSG_SHOW_SNAPSHOT);
                    }
                }
                // Unregistering after each capture stops stream frames from reaching the recorder
                // between shots.
                realtimeStream.unregisterStreamListener(captureHelper.getPlayerListener());
                captureHelper.stop();
            }
        });

        captureHelper.setFullSize(fullSize);
        captureHelper.start();

    }


    private void stopStream(boolean sendCommand) {
        SpeechHelper.release();
    }

    private void handleCommandError(CmdInfo cmdInfo) {
        Logger.debug(className, "handleCommandError " + cmdInfo);
        // Error types 11, 16 and 17 are handled by code regardless of topic. All other error types
        // are then told apart by topic.
        switch (cmdInfo.getErrorType()) {
            case 11:
                LogHelper.showToastInDefaultStyle(getString(R.string.open_file_failed));
                break;
            case 17:
                // previewFailed is set before the stream is stopped, so anything reacting to the
                // stop can already see the failure.
                previewFailed = true;
                LogHelper.showToast(getString(R.string.preview_failed));
                stopRealtimeStream();
                break;
            case 16:
                // The device rejected the rear camera, so the config falls back to camera index 0.
                application.getAppSettings().setCameraIndex(0);
                Logger.warning(className, "The device does not support rear camera");
                break;
            default:
                switch (cmdInfo.getTopic()) {
                    case "MULTI_COVER_FIGURE":
                        Logger.debug(className, "data : " + cmdInfo.toString());
                        break;
                    case "VIDEO_CYC_SAVEFILE":
                        Logger.warning(className, "CYC SAVE VIDEO failed, reason : "
                                + Code.getCodeDescription(cmdInfo.getErrorType()));
                        LogHelper.showToastInDefaultStyle(getString(R.string.cyc_save_video_failed));
                        break;
                    default:
                        Logger.debug(className, "Device command error:" + cmdInfo);
                        break;
                }
                break;
        }
    }

    private void updateModeInfo(int mode) {
        double scale = 1;
        String unitStr = "m";
        if (useImperialUnits) {
            unitStr = "ft";
            // There are 3.28 feet per metre. For example, a 10 m radius is shown as 32.8ft.
            scale = 3.28;
        }
        if (mode == 0) { //环绕
            waypointSpeedText.setVisibility(View.VISIBLE);
            waypointTimeText.setText(application.getString(R.string.gps_surround_radius) + mapView.selfPoint.offset * scale + unitStr);
            waypointHeightText.setText(application.getString(R.string.gps_surround_height) + mapView.selfPoint.limit * scale + unitStr);
            waypointSpeedText.setText(application.getString(R.string.gps_surround_speed) + mapView.selfPoint.step * scale + unitStr + "/s");
        } else if (mode == 1) { //航点
            // Waypoint fields are shown only when selectedIndex points inside the list. With no
            // waypoints, the texts keep their previous values.
            if (mapView.waypoints.size() > mapView.waypointIndex) {
                waypointTimeText.setText(application.getString(R.string.gps_standing_time) + mapView.waypoints.get(mapView.waypointIndex).mode * scale + "s");
                waypointHeightText.setText(application.getString(R.string.gps_standing_height) + mapView.waypoints.get(mapView.waypointIndex).level * scale + unitStr);
                waypointSpeedText.setText(application.getString(R.string.gps_surround_speed) + mapView.waypoints.get(mapView.waypointIndex).step * scale + unitStr + "/s");
            }
            // In waypoint mode the speed line is shown only when controlMode is 3.
            if (MainApplication.rcControlType == 3) {
                waypointSpeedText.setVisibility(View.VISIBLE);
            } else {
                waypointSpeedText.setVisibility(View.GONE);
            }
        } else if (mode == 2) { //巡航
            waypointLayout.setVisibility(View.VISIBLE);
        }
    }

    public void notifyLandState(int fm) {
        // what 2580 with arg1 2 carries the flight mode in arg2, so uiHandler applies it on its
        // own thread.
        Message msg = new Message();
        msg.what = MSG_DEV_TAKE_OFF_LAND_STATE;
        msg.arg1 = 2;
        msg.arg2 = fm;
        uiHandler.sendMessage(msg);
    }

    public void showNoCardDialog() { //无tf卡录像弹框
        startRecordingSession();
        // The dialog is built once and reused on later calls.
        if (cardTipDialog == null) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_tips);
            builder.setMessage(R.string.no_card_record_tip);

            builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecordingSession();
                }
            });

            cardTipDialog = builder.build();
            // Not cancelable, so the dialog can only be closed with one of its buttons.
            cardTipDialog.setCancelable(false);
        }
        if (!cardTipDialog.isShowing()) {
            getActivity();
        }
    }

    public void sendWaypoint(int i) {
        ProtocolBase controller;
        if (i < mapView.waypoints.size()) {
            CaptureSettings wp = mapView.waypoints.get(i);
            CoordinateUtil.Pair coordinate = mapView.convertCoordinate(wp.latitude, wp.longitude);
            // Degrees are scaled by 1E7 and truncated toward zero to fit an int. For example,
            // 22.5431234 becomes 225431234. Even 180 degrees gives 1800000000, which is still
            // below Integer.MAX_VALUE.
            int lat = (int) (coordinate.getLatitude() * 1E7);
            int lng = (int) (coordinate.getLongitude() * 1E7);

            controller = droneController;
            controller.sendFullFrameAlt(lat, lng, wp.getLevel(), wp.getMode(), wp.step, i);
        }
        // This runs whether or not the index was in range, so an out-of-range index still enables
        // the light but sends no frame.
        controller = droneController;
        controller.startWaypointSending(true);
    }

    public void setupRockerController() {
        rockerEnabled = true;
        motionView.setVisibility(View.GONE);
        // The right rudder starts centred at 128,128, the same value onReset restores.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setRight(MainApplication.getInstance().isRightHanded());
        manualView.setSpeed(2);
        manualView.setRockerMode(true);
        manualView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onMessage(Message message) {
                if (message.what == 131078) {
                    Bundle bundle = message.getData();
                    if (manualView.getVisibility() == View.VISIBLE) {
                        // The bundle keys and the controller setters are not paired by number:
                        // Channel2 feeds setChannelOneRaw, Channel4 feeds setChannelThreeRaw and
                        // Channel3 feeds setChannelFourRaw. Any change to either side must keep
                        // this pairing.
                        int channelOneRaw = bundle.getInt("Channel1");
                        droneController.setChannelOne(channelOneRaw);
                        int channelTwoRaw = bundle.getInt("Channel2");
                        // Channel 2 values above the centre are ignored while clamped
                        if (!channel2Clamped || channelTwoRaw <= 128) {
                            droneController.setChannelTwo(bundle.getInt("Channel2"));
                        }
                        droneController.setChannelThree(bundle.getInt("Channel4"));
                        droneController.setChannelFour(bundle.getInt("Channel3"));
                    }
                }
            }

            @Override
            public void onReset(Message message) {
                // Reset puts every channel back to 128, the same centre used for the right rudder
                // point and for the Channel 2 clamp.
                droneController.setChannelOne(128);
                droneController.setChannelTwo(128);
                droneController.setChannelThree(128);
                droneController.setChannelFour(128);
            }
        });
    }

    public void updateLockState(final int state) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lock button is shown as active for spinning (1) and landing (2), and
                // inactive for stopped (0) and unknown states.
                updateLockIcon(state == 1 || state == 2);
                if (state == 0) { //停浆
                    flyImage.setImageResource(R.mipmap.btn_rising);
                    landingMode = false;
                    LogHelper.showToast(R.string.gps_lock);
                } else if (state == 1) { //转浆
                    landingMode = false;
                    LogHelper.showToast(R.string.gps_unlock);
                } else if (state == 2) { //降落
                    flyImage.setImageResource(R.mipmap.btn_comland);
                    landingMode = true;
                }
            }
        });
    }

    public void onVideoStopped() {
        // The flag is set before stopping, so a command error that comes back afterwards clears it
        // in onCommand.
        dismissPending = true;
        stopRealtimeStream();
    }

    public void updateGpsStatus(final int status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 0) { //没对准
                    gpsFlightModeText.setText(R.string.gps_notfine_mode);
                } else if (status == 1) {
                    gpsModeText.setText(R.string.gps_gps_mode);
                    if (droneController.getDroneInfo().gpsFine) {
                        gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing_fine);
                    } else {
                        gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing);
                    }
                } else if (status == 2) {
                    gpsModeText.setText(R.string.althold);
                    gpsDroneWeixingImage.setImageResource(R.mipmap.btn_fisheye_gps);
                } else if (status == 3) { //gps姿态
                    gpsFlightModeText.setText(R.string.gps_posture);
                } else if (status == 4) {
                    gpsFlightModeText.setText(R.string.gps_height_mode);
                }
            }
        });
    }

    private void startPlayer(final String url) {
        // A missing view or URL skips only the player setup. The background change and the delayed
        // screen-mode update below still run.
        if (videoView == null || TextUtils.isEmpty(url)) {
            Logger.debug(className, "init player failed");
        } else {
            cameraOverlay.setVisibility(View.VISIBLE);
            videoView.clearTextureRenderer(false);
            Logger.info(className, "ConnectdDevice- Init Player. url=" + url);
            Uri uri = Uri.parse(url);
            // The native libraries must be loaded before the native profiling call and before the
            // view starts playback.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerStarted = true;
            videoView.setGlSurfaceSize(videoWidth, videoHeight);
            videoView.setRealtime(true);
            videoView.setVideoURI(uri);

            // Device rotation is applied only in stream mode 1. Every other stream mode plays
            // unrotated.
            if (application.getAppSettings().getStreamMode() == 1) {
                videoView.setRotationMode(application.getAppSettings().getRotation());
                videoView.setScreenMode(0);
            } else {
                videoView.setRotationMode(0);
                videoView.setScreenMode(0);
            }
            videoView.start();
            videoView.setMode(0);
            videoView.setFilter(filterMode);
            videoView.setFrameRate(getFps(application.getAppSettings().getStreamMode()));
            if (application.getAppSettings().isEnabled()) {
                // The processor and detector are started only when the device config is enabled.
                // The detector and decoder also need preview mode 1.
                startVideoProcessor();
                if (application.getAppSettings().getPreviewMode() == 1) {
                    initDetector();
                    videoDecoder.startDecoding(false);
                }
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundCtrlImage.setImageResource(R.color.black);
                    // A fully transparent background colour plus alpha 0 hides the button's
                    // background while leaving the button in place.
                    backgroundCtrlImage.setBackgroundColor(0x00000000);
                    backgroundCtrlImage.getBackground().setAlpha(0x00);
                }
            });
        }
        // After 500 ms, a portrait request (Android's requested orientation 1) switches to screen
        // mode 4, and anything else uses mode 0. The activity check covers a fragment that was
        // detached in the meantime.
        uiHandler.postDelayed(new Runnable() { //UI更新屏幕展示
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().getRequestedOrientation() == 1) {
                    videoView.setScreenMode(4);
                } else {
                    videoView.setScreenMode(0);
                }
            }
        }, 500);
    }


    private void updateMusicSelection(boolean selected) {
        // The selection cannot change while recording, so the countdown stays fixed for the whole
        // recording.
        if (isRecording) {
            return;
        }
        if (selected) {
            // Selecting with no current song changes nothing.
            if (currentSong == null) {
                return;
            }
            isSongPlaying = true;
            countdownDuration = currentSong.duration;
            // Values above 100000 are shortened by 15000. For example, 120000 gives a countdown of
            // 105000, while 90000 is used unchanged.
            if (countdownDuration > 100000) //很长的音频时间
            {
                countdownDuration = currentSong.duration - 15000;
            }
            // An empty song name is shown as blank rather than falling back to the select-music
            // label.
            musicNameText.setText(TextUtils.isEmpty(currentSong.title) ? "" : currentSong.title);
            musicFuncImage.setImageResource(R.mipmap.ic_cancle_et_x);

        } else {
            isSongPlaying = false;
            musicNameText.setText(R.string.select_music);
            countdownDuration = 0;
            musicFuncImage.setImageResource(R.mipmap.music_select);
        }
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }
        String topic = cmdInfo.getTopic();
        // Keep-alive and topic-less commands are dropped here, so they never reset the recording
        // state or reach either handler.
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
            return;
        }
        // Any non-zero error resets the device recording state to idle before the error is
        // handled, whatever the topic.
        if (cmdInfo.getErrorType() != 0) {
            DeviceRecording.INSTANCE.setState(new IdleRecordState());
            if (dismissPending) {
                dismissPending = false;
            }
            handleCommandError(cmdInfo);
        } else {
            handleCommand(cmdInfo);
        }
    }

    private void connectStream() {
        int protocolType = application.getAppSettings().getProtocolType();
        if (protocolType < 0) {
            Logger.debug(className, "Unknown protocol:" + protocolType);
            return;
        }
        // Protocol 0 keeps 2229. Protocol 1 picks 2224 for stream mode 0 and 2225 for any other
        // stream mode.
        int port = 2229;
        if (application.getAppSettings().getProtocolType() == 1) {
            if (application.getAppSettings().getStreamMode() == 0) {
                port = 2224;
            } else {
                port = 2225;
            }
        }
        realtimeStream = SpeechHelper.createStream(protocolType);
        realtimeStream.registerStreamListener(realTimeListener);
        Logger.info(className, "ConnectdDevice- createStream==========protocol=" + protocolType + ", port=" + port
                + ", " + realtimeStream.isReceiving());
        // A stream that is already receiving is left alone, so this method never opens a second
        // one.
        if (!realtimeStream.isReceiving()) {
            boolean ret = false;
            if (protocolType == 0) {
                String address = DeviceClientHolder.getClient().getAddress();
                // Protocol 0 needs the device address. Without one, ret stays false and the stream
                // is closed below.
                if (!TextUtils.isEmpty(address)) {
                    ret = realtimeStream.create(port, address);
                } else {
                    Logger.debug(className, "IP is null");
                }
            } else if (protocolType == 1) {
                ret = realtimeStream.create(port);
            } else {
                Logger.debug(className, "Unknown protocol:" + protocolType);
            }
            if (ret) { // 创建数据流成功
                realtimeStream.setSoTimeout(5000);
                realtimeStream.useDeviceTimestamp(true);
                // This must follow create() and the timeout settings, and it comes before
                // openRealtimeStream().
                realtimeStream.configure(6666, 1234); // 设置自定义的配置标识，并打开视频流数据
                openRealtimeStream();
            } else { // 创建数据流失败
                realtimeStream.close();
                Logger.debug(className, "Create client failed");
            }
        } else {
            Logger.warning(className, "It's streaming");
        }
    }

    @Override
    public void onSuccess2(String s, String s1) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                exportProgressText.setVisibility(View.GONE);
            }
        });
        File file = new File(s1);
        File file2 = null;
        if (s != null) {
            file2 = new File(s);
            if (file2.isFile()) {
            }
        }
        // The exported file at s1 is added to the media store as video/mp4.
        FileIoUtils.scanMediaFile(getActivity().getApplicationContext(), new File(s1), "video/mp4");
    }

    @Override
    public void onError2() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                exportProgressText.setVisibility(View.GONE);
            }
        });
        // On error, recordedVideoPath is scanned as video/mp4. A null recordedVideoPath reaches the File
        // constructor here.
        FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(recordedVideoPath), "video/mp4");
    }

    private void setRockerVisible(boolean show, boolean v2) {
        if (show) {
            // The rocker mode comes from the saved preference, defaulting to 0. Only values 0 to 3
            // pick a mode. Other values show the view without changing its mode.
            int saveMode = PrefsUtil.getPrefs(application.getApplicationContext())
                    .getInt("rocker_mode_code", 0);
            int mode = saveMode;
            manualView.setVisibility(View.VISIBLE);
            if (mode == 0) {
                manualView.setRockerMode(true);
            } else if (mode == 1) {
                manualView.setClassicalMode(true);
            } else if (mode == 2) {
                manualView.setMotionMode(true);
            } else if (mode == 3) {
                manualView.setHiddenMode(true);
            }
            classicalSelected = false;
            rockerEnabled = true;
            motionImage.setSelected(false);
            motionButton.setSelected(classicalSelected);
            if (!application.isGpsEnabled())
                hintText.setVisibility(View.VISIBLE);
            rockerImage.setImageResource(R.mipmap.btn_on);
            // Trim controls appear only when the camera config is not in local mode.
            if (!application.getAppSettings().isLocalMode()) {
                conTrimLayout.setVisibility(View.VISIBLE);
                trimView4.setVisibility(View.VISIBLE);
            }
            // v2 also toggles the fly button. The extra control image follows it only when GPS is
            // present.
            if (v2) {
                flyImage.setVisibility(View.VISIBLE);
                if (application.isGpsEnabled())
                    lockImage.setVisibility(View.VISIBLE);
            }
        } else {
            manualView.setVisibility(View.INVISIBLE);
            // Hiding the rockers also turns off line drawing and the gun flag, so both start off
            // the next time they are shown.
            drawLineEnabled = false;
            manualView.applyRockerBackgrounds(false);
            manualView.setDrawLineEnable(drawLineEnabled);
            hintText.setVisibility(View.INVISIBLE);
            rockerImage.setImageResource(R.mipmap.btn_off);
            conTrimLayout.setVisibility(View.GONE);
            trimView4.setVisibility(View.GONE);
            if (v2) {
                flyImage.setVisibility(View.GONE);
                if (application.isGpsEnabled())
                    lockImage.setVisibility(View.GONE);
            }
        }
    }

    //缩放级别选择器
    private void showPopupMenu(View anchor) {
        int streamMode = application.getAppSettings().getStreamMode();
        boolean recording = DeviceRecording.INSTANCE.isRecording();
        Map<Integer, Integer> levels = LanguageUtil.getLevelMap(isRtspMode, recording, streamMode);
        // A null map means there are not enough zoom levels to offer, so no popup is shown.
        if (levels == null) {
            Logger.debug(className, "showPopupMenu: levels <=1 ");
            return;
        }
        // Any existing popup is dismissed first, so only one zoom popup is ever open.
        if (zoomPopup != null) {
            zoomPopup.dismiss();
            zoomPopup = null;
        }
        zoomPopup = new PreviewWidget(getContext(), levels);
        zoomPopup.setOnPopItemClickListener(progressListener);
        zoomPopup.show(anchor);
    }
    AppCompatImageButton toolButton;
    AppCompatImageButton optionButton;

    private void downloadFile(FileInfo fileInfo) {
        String ipaddress = (DeviceClientHolder.getClient().getAddress());
        String saveurlMedia = LanguageUtil.generatePhotoName();
        String saveurl = StoragePaths.cameraPath + File.separator + saveurlMedia;

        String succ = StoragePaths.cameraPath + File.separator + LanguageUtil.createName("download");
        Logger.warning(className, "tryToDownload: saveUrl=" + saveurl);
        // The message and the progress dialog are issued before the existence check, so they also
        // happen when the file is already saved and nothing is downloaded.
        downloadProgress = 0;
        uiHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_PROGRESS, 30);
        showDownloadDialog(R.string.download_photo);

        if (new File(saveurl).exists()) {
            LogHelper.showToastInDefaultStyle(getString(R.string.saved));
            return;
        }

        UriInfo uriInfo = new UriInfo();
        uriInfo.setSavePath(saveurl);
        uriInfo.setKey(fileInfo.buildUniqueKey());
        // Files are fetched from the connected device's address on port 8080. The unique key
        // identifies the item to the image loader.
        uriInfo.setUrl(LanguageUtil.buildUrl(ipaddress, 8080, fileInfo.getPath()));
        ImageLoader.getInstance().downloadImage(uriInfo, new ThumbnailLoadListener(this, saveurl, saveurlMedia));
    }

    @Override
    public void sendIntercomAudio(byte[] bytes, int length) {
        // Frames are dropped when there is no data or no intercom session.
        if (bytes != null && intercomManager != null) {
            intercomManager.send(bytes);
        }
    }

    public void openPlayback(FileInfo info) {
        // Command events stop reaching this fragment while playback is open. A null info launches
        // playback without the file extra.
        CommandDispatcher.getInstance().unregister(this);
        Intent playbackIntent = new Intent(getActivity(), PlaybackActivity.class);
        if (info != null) {
            playbackIntent.putExtra("file_info", info);
        }
        startActivityForResult(playbackIntent, 4135);
    }

    public void updateDroneDirection(DroneStatus droneStatus) {
        Message msg = new Message();
        msg.what = MSG_DEV_GPS_INFO;
        uiHandler.sendMessage(msg);
        mapView.setDroneDirect((float) droneStatus.yaw);
    }

    public void setGpsFixIcon(final boolean fixed) {
        // Posted through uiHandler, so this can be called from any thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fixed) {
                    gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing_fine);
                } else {
                    gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing);
                }
            }
        });
    }

    public void syncLimitBars(int value, int contrast, int saturation) {
        // Applies only to device type 4. A saturation of -1 leaves that bar unchanged.
        if (application.deviceType == 4) {
            this.heightLimitBar.setProgress(value);
            this.distanceLimitBar.setProgress(contrast);
            if (saturation != -1) {
                this.returnHeightBar.setProgress(saturation);
            }
            this.limitNewerSwitch.setChecked(droneController.getDroneInfo().enabled);
        }
    }

    /**
     * Moves the zoom pivot by the drag delta from the drag origin, keeping it within
     * 0..screenWidth and 0..screenHeight for the sign cases checked below.
     */
    private void panView(float dx, float dy) {
        float targetX = this.dragOriginX + dx;
        float targetY = this.dragOriginY + dy;
        float pivotX = this.videoView.getPivotX() + targetX;
        float pivotY = this.videoView.getPivotY() + targetY;
        // Keep the pivot inside the screen bounds
        if (pivotX < 0.0f && pivotY < 0.0f) {
            pivotX = 0.0f;
            pivotY = 0.0f;
        } else if (pivotX > 0.0f && pivotY < 0.0f) {
            float maxX = MainApplication.screenWidth;
            if (pivotX > maxX) {
                pivotX = maxX;
            }
            pivotY = 0.0f;
        } else if (pivotX < 0.0f && pivotY > 0.0f) {
            float maxY = MainApplication.screenHeight;
            if (pivotY > maxY) {
                pivotY = maxY;
            }
            pivotX = 0.0f;
        } else {
            float maxX = MainApplication.screenWidth;
            if (pivotX > maxX) {
                pivotX = maxX;
            } else {
                offsetX = targetX;
            }
            float maxY = MainApplication.screenHeight;
            if (pivotY > maxY) {
                pivotY = maxY;
            } else {
                offsetY = targetY;
            }
        }
        // Offsets are recomputed from the clamped pivot, so they hold the shift actually applied
        // rather than the one requested. Example: pivot 500, target shift 600, screen width 1000
        // gives 1100, clamped to 1000, so offsetX becomes 500.
        offsetX = pivotX - this.videoView.getPivotX();
        offsetY = pivotY - this.videoView.getPivotY();
        this.videoView.setPivotPoint(pivotX, pivotY);
    }

    /**
     * Zoom is held in 1.0..6.0. Values outside are clamped, and the clamped value is what gets
     * stored and shown.
     */
    private void setZoomScale(float scale) {
        float originalZoomScale = scale;
        if (originalZoomScale >= 1.0f && originalZoomScale <= 6.0f) {
            this.videoView.setScale(originalZoomScale, originalZoomScale);
        } else if (originalZoomScale < 1.0f) {
            this.videoView.setScale(1.0f, 1.0f);
            originalZoomScale = 1.0f;
        } else if (originalZoomScale > 6.0f) {
            this.videoView.setScale(6.0f, 6.0f);
            originalZoomScale = 6.0f;
        } else {
            this.videoView.setScale(1.0f, 1.0f);
        }
        this.zoomScale = originalZoomScale;
        // The label truncates to one decimal rather than rounding. Example: 2.37 becomes 23, then
        // 2.3, shown as "2.3x".
        this.zoomLabel.setText((((int) (originalZoomScale * 10.0f)) / 10.0f) + "x");
    }

    /**
     * When the tracker is idle, this starts it in the given mode. When it is already running, it
     * stops it, so calling it again toggles. Modes 1 and 2 select body tracking (currentMode 6),
     * mode 0 palm or gesture (7), and mode 3 sets currentMode 3.
     */
    private void switchMode(int modeIndex, boolean state) {
        // In device mode 1 the preview is deactivated before tracking starts and restarted on stop
        // only when the drone is not flying.
        if (application.getAppSettings().getMode() == 1) {
            resetControls();
            if (previewWidget != null) previewWidget.setActive(false);
        }
        if (modeIndex != 3) {
            bizhangActive = false;
        }
        initTrackingView();
        visionDetector.setMode(modeIndex);
        if (!visionDetector.isRunning()) {
            if (state) {
                // When turning gestures on, tracking is switched off first, and when turning them
                // off, gestures go off first, so both are never enabled together while the tracker
                // starts.
                visionDetector.setCallbackEnabled(!state);
                visionDetector.setGestureTriggerEnabled(state);
            } else {
                visionDetector.setGestureTriggerEnabled(state);
                visionDetector.setCallbackEnabled(!state);
            }
            visionDetector.startDetection();
            // Guide lines are drawn only when gesture control is off.
            rectView.setLines(!state);
            if (modeIndex != 2 && modeIndex != 1) {
                if (modeIndex == 0) {
                    if (visionDetector.isCallbackEnabled()) {
                        bizhangButton.setSelected(true);
                        LogHelper.showToast(R.string.start_palm);
                    } else {
                        gestureButton.setSelected(true);
                        LogHelper.showToast(R.string.start_palm);
                    }
                    rectView.setVisibility(View.VISIBLE);
                    currentMode = 7;
                } else if (modeIndex == 3) {
                    currentMode = 3;
                    LogHelper.showToast(R.string.start_bizhang);
                }
            } else {
                bodyButton.setSelected(true);
                rectView.setVisibility(View.VISIBLE);
                currentMode = 6;
                LogHelper.showToast(R.string.start_vision);
            }
        } else {
            bizhangButton.setSelected(false);
            bodyButton.setSelected(false);
            if (visionDetector.isCallbackEnabled()) {
                if (visionDetector.inGestureMode()) {
                    LogHelper.showToast(R.string.stop_palm);
                } else if (visionDetector.isFaceDetectMode()) {
                    LogHelper.showToast(R.string.stop_vision);
                }
            }
            // -1 marks that no tracking mode is active.
            currentMode = -1;
            visionDetector.stop();
            rectView.setVisibility(View.GONE);
            if (application.getAppSettings().getMode() == 1 && !application.isFlying && previewWidget != null) {
                previewWidget.restart();
            }
        }
    }

    private void recordWithSong(Song music) {
        // A millisecond timestamp gives each recording its own file name. This fragment receives
        // the export callbacks.
        String outputPath = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
        this.exportProgressText.setVisibility(View.VISIBLE);
        VideoExporter.getInstance(this.application.getApplicationContext(), this).export(music, this.recordedVideoPath, outputPath, false);
    }

    private void savePanorama(final Bitmap bitmap) {
        if (openCvProcessor == null) {
            openCvProcessor = new ImageStitcher();
        }
        // Frame step 2 selects the narrow crop. The stitcher is created once and reused for all
        // shots of a panorama.
        openCvProcessor.setNarrowCrop(frameStep == 2);
        panoramaShotCount++;
        String fileName = LanguageUtil.createNumberedName("pano_num");
        String filePath = StoragePaths.cachePath + File.separator + fileName;
        // Each shot is kept as a JPEG-quality-99 file in the cache and also fed to the stitcher,
        // so thumbnails can show it before the merge.
        LanguageUtil.saveBitmap(bitmap, filePath, 99);
        openCvProcessor.addBitmap(bitmap, 1.0f, true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(filePath);
        fileInfo.setVideo(false);
        fileInfo.setName(fileName);
        fileInfo.setCachePath(filePath);
        fileList.add(fileInfo);
        // The list is changed on the calling thread. The adapter is refreshed through uiHandler so
        // view updates run on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Update UI on the main thread
                thumbAdapter.setItems(fileList);
                thumbAdapter.notifyDataSetChanged();
                thumbnailList.smoothScrollToPosition(thumbAdapter.getItemCount() - 1);
            }
        });

        // The count is incremented before this check, so the 16th shot triggers the merge. The
        // count and the running flag are reset before mergePicture() runs.
        if (panoramaShotCount > 15) {
            LogHelper.showToastInDefaultStyle(getString(R.string.wait_a_moment));
            panoramaShotCount = 0;
            panoramaRunning = false;
            mergePicture();
        }
    }

    private void showAdjustDialog(String title, final int valueType) {
        InputContentDialog inputContentDialog = new InputContentDialog();
        inputContentDialog.setTitle(title);
        inputContentDialog.setOnContentListener(new InputContentDialog.OnContentListener() {
            @Override
            public void onConfirm(String content, String extra) {
                int limited;
                // An empty entry is treated as "1".
                if (TextUtils.isEmpty(content)) {
                    content = "1";
                }
                if (org.apache.commons.lang3.math.NumberUtils.isDigits(content)) {
                    int value = Integer.parseInt(content);
                    // In follow-self mode the value edits the self point. Ranges: offset 1..100,
                    // limit 10..50, step 1..10, so every stored value fits in a byte. If no self
                    // point exists, the input is dropped without a message.
                    if (mapView.followSelf) {
                        if (mapView.selfPoint != null) {
                            if (valueType == 0) {
                                if (value > 100) {
                                    value = 100;
                                } else if (value < 1) {
                                    value = 1;
                                }
                                mapView.selfPoint.offset = (byte) value;
                            } else if (valueType == 1) {
                                if (value > 50) {
                                    value = 50;
                                } else if (value < 10) {
                                    value = 10;
                                }
                                mapView.selfPoint.limit = (byte) value;
                            } else if (valueType == 2) {
                                if (value > 10) {
                                    value = 10;
                                } else if (value < 1) {
                                    value = 1;
                                }
                                mapView.selfPoint.step = (byte) value;
                            }
                            updateModeInfo(0);
                            return;
                        }
                        return;
                    }
                    if (valueType == 0) {
                        if (value > 300) {
                            limited = 10;
                            value = limited;
                        } else if (value < 1) {
                            limited = 1;
                            value = limited;
                        }
                        // The waypoint is edited only when waypointIndex is inside the list.
                        // updateModeInfo(1) still runs when it is not.
                        if (mapView.waypoints.size() > mapView.waypointIndex) {
                            mapView.waypoints.get(mapView.waypointIndex).setMode((byte) value);
                        }
                    } else if (valueType == 1) {
                        if (value > 50) {
                            value = 50;
                        } else if (value < 10) {
                            value = 10;
                        }
                        if (mapView.waypoints.size() > mapView.waypointIndex) {
                            mapView.waypoints.get(mapView.waypointIndex).setLevel((byte) value);
                        }
                    }
                    updateModeInfo(1);
                    return;
                }
                // Reached when the check above rejects the input.
                LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_error));
            }

            @Override
            public void onCancel(String editText) {
            }
        });
        if (getActivity() != null) {
            inputContentDialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
        }
    }

    @Override
    public void onStart2() {
    }

    public void onFlagChanged(boolean newState) {
    }

    public void onPageSelected(int page) {
    }

    private class VideoActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored when the context or action is missing or the fragment is not
            // attached to an activity.
            if (context != null && !TextUtils.isEmpty(action) && VideoFragment.this.getActivity() != null) {
                // An unmatched action leaves -1 and reaches the default branch, doing nothing.
                // RSSI maps to 0 and is handled in the else branch.
                int actionType = -1;
                switch (action) {
                    case "com.rxdrone_language_change":
                        actionType = 2;
                        break;
                    case "com.rxdrone_device_file_updated":
                        actionType = 3;
                        break;
                    case "com.rxdrone_format_sdcard":
                        actionType = 1;
                        break;
                    case "com.rxdrone_time_finish_video":
                        actionType = 8;
                        break;
                    case "com.rxdrone_time_finish":
                        actionType = 7;
                        break;
                    case "com.rxdrone_device_file_json_updated":
                        actionType = 4;
                        break;
                    case "com.rxdrone_take_photo":
                        actionType = 5;
                        break;
                    case "com.rxdrone_take_video":
                        actionType = 6;
                        break;
                    case "com.rxdrone_hold":
                        actionType = 9;
                        break;
                    case "com.rxdrone_rssi":
                        actionType = 0;
                        break;
                    default:
                        break;
                }
                if (actionType != 0) {
                    switch (actionType) {
                        case 2:
                            VideoFragment.this.refreshTitle();
                            break;
                        case 3:
                            // Only with filter mode 0 is a pending 2561 cancelled and a click
                            // played. The download runs in every case.
                            if (VideoFragment.this.filterMode == 0) {
                                VideoFragment.this.uiHandler.removeMessages(MSG_PHOTO_FALLBACK);
                                SoundPlayer.getInstance().playClick();
                            }
                            downloadFile((FileInfo) intent.getParcelableExtra("device_file_updated"));
                            break;
                        case 4:
                            intent.getBooleanExtra("device_file_json_updated", false);
                            break;
                        case 5:
                            VideoFragment.this.rectView.reset();
                            // The countdown path is the default when the extra is absent. Without
                            // it, the photo is requested at once and 2561 is scheduled 600 ms
                            // later.
                            if (intent.getBooleanExtra("com.rxdrone_count_video", true)) {
                                new CountdownTimer(VideoFragment.this.getActivity(), 3030, 1000, conTimeImage, "", true).start();
                                break;
                            }
                            DeviceClientHolder.getClient().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer num) {
                                    if (num.intValue() != 1) {
                                        Logger.debug(VideoFragment.this.className, "Send failed");
                                    }
                                }
                            });
                            VideoFragment.this.uiHandler.removeMessages(MSG_PHOTO_FALLBACK);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_PHOTO_FALLBACK, 600);
                            break;
                        case 6:
                            // 0 starts recording, with a countdown unless disabled. 1 schedules
                            // 2560 only when not recording, and 2 only when recording. Other
                            // values do nothing.
                            int stopVideo = intent.getIntExtra("com.rxdrone_stop_video", 0);
                            boolean countVideo = intent.getBooleanExtra("com.rxdrone_count_video", true);
                            if (stopVideo == 0) {
                                VideoFragment.this.rectView.reset();
                                if (countVideo) {
                                    new CountdownTimer(VideoFragment.this.getActivity(), 3030, 1000, conTimeImage, "", false).start();
                                    break;
                                }
                                VideoFragment.this.uiHandler.removeMessages(MSG_START_RECORD);
                                VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 600);
                                break;
                            }
                            if (stopVideo == 1) {
                                if (!VideoFragment.this.isRecording) {
                                    VideoFragment.this.uiHandler.removeMessages(MSG_START_RECORD);
                                    VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 600);
                                }
                                break;
                            }
                            if (stopVideo == 2 && VideoFragment.this.isRecording) {
                                VideoFragment.this.uiHandler.removeMessages(MSG_START_RECORD);
                                VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 600);
                            }
                            break;
                        case 7:
                            // The trigger flag is cleared before the capture is requested, so a
                            // new trigger can be detected.
                            if (VideoFragment.this.visionDetector != null) {
                                VideoFragment.this.visionDetector.setTriggered(false);
                            }
                            DeviceClientHolder.getClient().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer num) {
                                    if (num.intValue() != 1) {
                                        Logger.debug(VideoFragment.this.className, "Send failed");
                                    }
                                }
                            });
                            VideoFragment.this.uiHandler.removeMessages(MSG_PHOTO_FALLBACK);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_PHOTO_FALLBACK, 600);
                            break;
                        case 8:
                            if (VideoFragment.this.visionDetector != null) {
                                VideoFragment.this.visionDetector.setTriggered(false);
                            }
                            VideoFragment.this.uiHandler.removeMessages(MSG_START_RECORD);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 600);
                            break;
                        case 9:
                            VideoFragment.this.uiHandler.removeMessages(MSG_RESET_FUNCTIONS);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(MSG_RESET_FUNCTIONS, 100);
                            break;
                        default:
                            break;
                    }
                } else {
                    int intExtra = intent.getIntExtra("com.rxdrone_rssi_num", 0);
                    if (intExtra == 0) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi0);
                    } else if (intExtra == 1) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi1);
                    } else if (intExtra == 2) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi2);
                    } else if (intExtra == 3) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi3);
                    } else if (intExtra == 4) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi4);
                    } else if (intExtra == 5) {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi4);
                    } else {
                        VideoFragment.this.wifiStrengthImage.setImageResource(R.mipmap.bg_wifi_not);
                    }
                }
            }
        }
    }

    // Members the pieces call but none of them declares, written from their callers.

    /** Binds the views the code uses that none of the pieces' binders looks up. */
    private void bindExtraViews() {
        zoomButton = rootView.findViewById(R.id.zoom_button);
        zoomButton.setOnClickListener(this);
        hintText = rootView.findViewById(R.id.rocker_hint);
        exportProgressText = rootView.findViewById(R.id.export_progress);
        fullScreenButton = rootView.findViewById(R.id.video_fullscreen);
        fullScreenButton.setOnClickListener(this);
        confirmButtonB = rootView.findViewById(R.id.confirm_button);
        resolutionLayout = rootView.findViewById(R.id.resolution_layout);
    }

    /** The resolution picker while it shows. */
    private SelectDialog selectDialog;

    /** The game pad's option panel was closed: its speed goes to the drone. */
    private void applyOptions() {
        droneController.setSpeedLevel(modeIndex);
    }

    /** Closes the download dialog and stops its progress (message 2592). */
    void dismissDialogs() {
        uiHandler.removeMessages(MSG_DOWNLOAD_PROGRESS);
        if (notifyDialog != null && notifyDialog.isShowing()) {
            notifyDialog.dismiss();
        }
    }

    private void dismissSelectDialog() {
        if (selectDialog != null) {
            selectDialog.dismiss();
            selectDialog = null;
        }
    }

    /** Lets the user pick the live picture's resolution (the RTSP one in RTSP mode). */
    private void showResolutionDialog() {
        int which = isRtspMode ? LanguageUtil.SELECT_RTSP : LanguageUtil.SELECT_RECORD;
        String[] labels = isRtspMode ? LanguageUtil.getRtspResolutions() : LanguageUtil.getRecordResolutions();
        Integer[] levels = new Integer[labels.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        int current = isRtspMode ? LanguageUtil.getRtspResolutionLevel() : LanguageUtil.getRecordResolutionLevel();
        dismissSelectDialog();
        selectDialog = new SelectDialog(getActivity(), which, getString(R.string.setting_stream_resolution),
                labels, levels, current, selectListener);
        selectDialog.show();
    }

    private boolean isDeviceConnected() {
        return DeviceClientHolder.getClient().isConnected();
    }

    /**
     * The device reported no new photo after it was asked for one (message 2561): the photo is
     * taken from the live picture instead.
     */
    private void takeFallbackPhoto() {
        captureLivePhoto();
    }

    /**
     * Ends a local recording and lets go of its recorders: the recorded file is saved, the screen
     * shows no recording and LocalRecording is idle again.
     */
    public void release() {
        onRecordingSaved();
        stopPreview();
    }

    /** Shows or hides the controls over the video (full screen and its auto-hide). */
    private void setControlsVisible(boolean visible) {
        panelVisible = visible;
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        for (View view : new View[]{topLayout, funcLayout, funcLeftLayout, functionLeftView, functionRightView}) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Opens the setting pages at this page (0 limits, 1 aircraft, 2 camera). */
    private void showSettingPage(int page) {
        settingView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(page);
    }

    /**
     * Turns following the phone on or off (mode 2, as the follow mode's screen code): while it is
     * on the phone's position goes to the drone every 200 ms (message 2579).
     */
    private void enterFollowMode(int mode) {
        droneController.gpsFollowing = !droneController.gpsFollowing;
        droneController.updateFollowFrame(true);
        uiHandler.removeMessages(MSG_SEND_FOLLOW_POSITION);
        if (droneController.gpsFollowing && droneController.isConnected()) {
            currentMode = mode;
            uiHandler.sendEmptyMessageDelayed(MSG_SEND_FOLLOW_POSITION, 200L);
            LogHelper.showToast(R.string.start_gps_follow);
        } else {
            currentMode = -1;
            LogHelper.showToast(R.string.stop_gps_follow);
        }
    }

    /** Centres the sticks and ends tilt control, before tracking steers the drone. */
    private void resetControls() {
        droneController.resetCommands();
        resetMotionState();
    }

    /** Shows the picture as effectMode says: twice side by side (VR glasses) or once. */
    private void toggleEffectMode() {
        videoView.setMode(effectMode ? VideoRenderer.MODE_DOUBLE : VideoRenderer.MODE_SINGLE);
    }

    /** A choice of the feature grid (VideoFuncDialog) or the circle menu: its feature starts. */
    private final IntCallback buttonListener = new IntCallback() {
        @Override
        public void onResult(int result) {
            switch (result) {
                case 5:
                    headnessButton.performClick();
                    break;
                case 11:
                case 21:
                    keyEventListener.onKeyEvent(result);
                    break;
                case 8:
                case 23:
                    rollButton.performClick();
                    break;
                case 12:
                    musicFuncImage.performClick();
                    break;
                case 13:
                    showFilterDialog();
                    break;
                case 15:
                    showCalibrationDialog();
                    break;
                case 17:
                    speedButton.performClick();
                    break;
                case 20:
                    enterFollowMode(2);
                    break;
                case 24:
                    drawLineButton.performClick();
                    break;
                case 25:
                    switchMode(0, true);
                    break;
                case 26:
                    switchMode(2, true);
                    break;
                case 27:
                    bizhangSwitch.setChecked(!bizhangSwitch.isChecked());
                    break;
                case 29:
                    motionButton.performClick();
                    break;
                case 101:
                    vrButton.performClick();
                    break;
                case 102:
                    cameraSwitchImage.performClick();
                    break;
                case 103:
                    showPanoramaDialog(0);
                    break;
                default:
                    break;
            }
        }
    };

    /** The zoom popup's choice: the picture is zoomed to it. */
    private final PreviewWidget.OnPopItemClickListener progressListener = new PreviewWidget.OnPopItemClickListener() {
        @Override
        public void onPopItemClick(int value) {
            setZoomScale(value);
        }
    };
}
