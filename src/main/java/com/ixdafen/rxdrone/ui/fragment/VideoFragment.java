package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import pano.control.record.RecordingThread;

import com.jieli.lib.dv.control.DeviceClient;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.stream.PlayerControl;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.recording.PhotoRecorder;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.VideoFuncDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;
import com.ixdafen.rxdrone.util.media.TimeFormatter;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.nortavel.ImageStitcher;
import java.util.ArrayList;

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
    private TextView dialogText;
    ImageView backgroundCtrlImage;
    AppCompatImageButton galleryButton;
    private AppCompatButton cancelButton;
    private IjkVideoView videoView;
    boolean isConnected;
    private RecordingController recordingController;
    private TextView infoText;
    ImageView backImage;
    AppCompatImageButton settingButton;
    private boolean isGpsMode;
    private IjkVideoView smallVideoView;
    private RecordingThread recordingThread;
    private TextView emptyLabel;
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
    private TextView distanceLabel1;
    private boolean isFunctionShown;
    private AppCompatImageButton drawLineButton;
    private TextView zoomLabel;
    ImageView folderImage;
    private TextView distanceLabel2;
    private boolean isRtspMode;
    private ProgressBar loadingProgress;
    private SeekBar brightnessBar;
    ImageView exitPastimeImage;
    private TextView distanceLabel3;
    private boolean isVrMode;
    private ImageView previewImage;
    private SeekBar contrastBar;
    ImageView gpsDroneWeixingImage;
    private TextView batteryWarningText;
    private boolean isLocked;
    private AppCompatImageButton cameraSwitchButton;
    private SeekBar saturationBar;
    ImageView gpsDroneDiciImage;
    private TextView recordingText;
    private boolean isGestureMode;
    private TableLayout hudView;
    private SeekBar sharpnessBar;
    ImageView bizhangButton;
    private TextView durationLabel;
    private boolean isTrackMode;
    private NotifyDialog notifyDialog;
    private SeekBar hueBar;
    ImageView fileAltImage;
    private TextView musicNameText;
    private boolean isFollowMode;
    private GestureDetector2 gestureDetector;
    private SeekBar volumeBar;
    ImageView flyImage;
    private TextView batteryLevelText;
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
    private TextView altitudeText;
    private TextView speedText;
    private IntercomManager intercomManager;
    private RadioGroup photoModeGroup;
    ImageView headlessIcon;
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
    private MultiRadioGroup rockerSwitch;
    ImageView recordIcon;
    private TextView pitchText;
    private TextView voltageText;
    private NotifyDialog cardTipDialog;
    private double lastAltitude;
    private MultiRadioGroup autoSwitch;
    ImageView photoIcon;
    private TextView yawText;
    private TextView flightTimeText;
    private PlayerControl playerControl;
    private long lastUpdateTime;
    private MultiRadioGroup multiGroup;
    ImageView musicIcon;
    private TextView gpsDroneHeightText;
    private TextView homeDistanceText;
    private DeviceClient deviceClient;
    private RadioButton leftHandRadio;
    ImageView lightIcon;
    private TextView gpsDroneSpeedText;
    private ImageView directionImage;
    private RadioButton rightHandRadio;
    ImageView lockIcon;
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
    VideoDecoder cameraPanel;
    private RadioButton singlePhotoRadio;
    ImageView landIcon;
    private TextView flipBtn;
    private ImageView levelImage;
    FrameStabilizer cameraControlWidget;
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
    private LinearLayout conTrimLayout;
    TextView countdownText;
    private boolean isMenuShown;
    private RadioButton fastVideoRadio;
    AppCompatImageButton recordButton;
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
    String audioPath;
    private ArrayList<String> fileNames;
    private RadioButton classicalRadio;
    AppCompatImageButton stopButton;
    private LinearLayout funcLeftLayout;
    private LinearLayout mediaListLayout;
    boolean isAudioPlaying;
    private View functionView;
    private RadioButton circleRadio;
    AppCompatImageButton returnButton;
    private LinearLayout bottomLayout;
    int playIndex;
    private View overlayView;
    private RadioButton followRadio;
    AppCompatImageButton speedButton;
    private LinearLayout gpsMapLayout;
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
    private LinearLayout gpsMapSetLayout;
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
    private int countdown = 0;
    int frameDelay = 40;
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
                uiHandler.removeMessages(2560);
                // Clearing message 2560 before posting it leaves at most one pending, so a second
                // finish cannot queue the step twice. The step runs 100 ms after the countdown
                // ends.
                uiHandler.sendEmptyMessageDelayed(2560, 100L);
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

    // Interim, until the pieces VideoFragment.2.java to .15.java, which hold this screen's
    // methods, are merged into this class: the least that lets it compile and be shown.
    public int countdownDuration = 0;
    final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private class VideoActionReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onState(int event, String msg) {
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onError2() {
    }

    @Override
    public void onSuccess2(String dstVideo, String desVideo) {
    }

    public void release() {
    }

    public void showNoCardDialog() {
    }

    public void openPlayback(com.ixdafen.rxdrone.bean.FileInfo fileInfo) {
    }

    public void showStopLocalRecordingDialog(com.ixdafen.callback2.ActionListener listener) {
    }
}
