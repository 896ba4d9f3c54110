/*
 * Declares the state of a video screen fragment: references to its views, widgets and dialogs, the
 * camera, playback, streaming and recording helpers it works with, and the flags and numbers that
 * describe the current session. The class is its own click listener, Notifier listener and export
 * listener, so all of those callbacks read and write the same fields, and a flag set on one path
 * is seen by the others. Most fields start at Java defaults (null, false, 0, 0.0). The few with
 * explicit initializers fix a 1280x720 video size, a frame rate, a bitrate level, a starting mode,
 * a -1 selection index and scale factors taken from the screen size when the instance is built.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import c.a.a.m;
import com.common.base.app.core.AppHelper;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchH264StreamParam;
import com.evsalor.reliant.customer.type.ICatchJPEGStreamParam;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.ixdafen.callback2.ActionListener;
import com.ixdafen.callback2.IntCallback;
import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.core.camera.operation.CameraFileOperation;
import com.ixdafen.core.camera.operation.CameraFunction;
import com.ixdafen.core.camera.setting.global.GlobalInfo;
import com.ixdafen.core.camera.stream.StreamUrlParser;
import com.ixdafen.core.camera.task.CameraTaskManager;
import com.ixdafen.core.camera.task.FirmwareUpdater;
import com.ixdafen.core.camera.task.PlaybackController;
import com.ixdafen.core.camera.task.PlaybackState;
import com.ixdafen.core.notify.Notifier;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.gps.protocol.GpsHyProtocol;
import com.ixdafen.gps.protocol.GpsProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.image.transform.BitmapTransformer;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.playback.FrameSource;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.pancam.session.Constants2;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.icatch.data.entity.StreamParamEntity;
import com.ixdafen.rxdrone.icatch.data.type.Tristate;
import com.ixdafen.rxdrone.icatch.utils.PreviewSizeUtil;
import com.ixdafen.rxdrone.icatch.utils.file.FileOperation;
import com.ixdafen.rxdrone.icatch.utils.file.RawFileExtractor;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.ConfirmCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.RenderDialog;
import com.ixdafen.rxdrone.ui.dialog.SliderDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.ControlPanel;
import com.ixdafen.rxdrone.ui.widget.CountdownTimer;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.InfoPanel;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.OverlayPanel;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SpacesItemDecoration;
import com.ixdafen.rxdrone.ui.widget.StatusPanel;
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
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.TimeFormatter;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.sdk.camera.config.app.PreviewFlags;
import com.ixdafen.sdk.command.CommandCallback;
import com.jieli.lib.dv.control.DeviceClient;
import com.nortavel.ImageStitcher;
import pano.control.PanoListener;
import pano.control.record.RecordingThread;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Because it implements the three listener interfaces, the fragment can pass itself wherever a
 * View.OnClickListener, a Notifier.Listener or a VideoExporter.ExportListener is taken, so there
 * are no separate listener objects whose state must be kept in step with these fields.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener,
        CommandCallback.ConnectionListener, VideoExporter.ExportListener, Notifier.Listener {
    private TextView altitudeText;
    private TextView pitchText;
    /**
     * Like every boolean flag below that has no initializer, this one starts false, so each state
     * the flags name reads as off in a new instance until code sets it.
     */
    private boolean isTakingPhoto;
    private StreamingControl streamController;
    private TextView rollText;
    private LinearLayout sideBarLayout;
    private int recordSeconds;
    private FileHelper fileHelper;
    private TextView speedText;
    ImageView signalIcon;
    PlaybackController playbackController;
    private TextView heightText;
    ImageView modeIcon;
    private RelativeLayout mapSetLayout;
    RecyclerView mediaRecyclerView;
    private CameraTaskManager cameraTaskManager;
    ImageView takeoffIcon;
    private TextView mediaEmptyText;
    private PreviewStreamController deviceState;
    ImageView landIcon;
    private DeviceMediaThumbAdapter thumbAdapter;
    private PlaybackState playbackState;
    private TextView gpsCountText;
    ImageView returnIcon;
    private RelativeLayout trimPanel;
    private LinearLayout mediaLayout;
    ImageView headlessIcon;
    ImageView gyroIcon;
    private MicroTrimView yawTrim;
    private SeekBar shutterSeekBar;
    ImageView speedIcon;
    private SeekBar whiteBalanceSeekBar;
    private SeekBar sensitivitySeekBar;
    ImageView lightIcon;
    private LinearLayout trimLayout;
    private boolean isRecording;
    private CaliMagDialog caliMagDialog;
    private SeekBar volumeSeekBar;
    ImageView photoIcon;
    private LinearLayout controlLayout;
    private boolean isMapShown;
    private RadioGroup resolutionGroup;
    ImageView videoIcon;
    // 地图视图
    RxMapView mapView;
    private RadioGroup speedGroup;
    ImageView settingIcon;
    private LinearLayout rockerLayout;
    /**
     * homeLatitude, homeLongitude and homeDistance start at 0.0, and 0.0,0.0 is itself a valid
     * coordinate, so the values alone cannot tell an unset home point from one that really lies at
     * that position.
     */
    private double homeLatitude;
    private int batteryLevel;
    ImageView galleryIcon;
    private LinearLayout gestureLayout;
    private double homeLongitude;
    private RadioGroup unitGroup;
    ImageView backIcon;
    private ManualView manualView;
    private RectView rectView;
    private double homeDistance;
    private RadioGroup filterGroup;
    ImageView musicIcon;
    private MotionView motionView;
    // 视频播放组件
    private IjkVideoView videoView;
    private long lastClickTime;
    private RadioGroup languageGroup;
    ImageView mapIcon;
    private IjkVideoView previewVideoView;
    private MultiRadioGroup whiteBalanceGroup;
    ImageView vrIcon;
    private View rightPanel;
    private ShareTextureView shareTextureView;
    private MultiRadioGroup exposureGroup;
    ImageView gridIcon;
    private View topPanel;
    private AppCompatImageButton closeButton;
    private boolean isSdCardReady;
    private MultiRadioGroup flightModeGroup;
    ImageView lockIcon;
    private ProgressBar loadingBar;
    private RadioButton lowSpeedButton;
    ImageView followIcon;
    private AppCompatButton confirmButton;
    private ImageView coverImage;
    private RadioButton middleSpeedButton;
    ImageView circleIcon;
    private AppCompatButton cancelButton;
    private TableLayout tableLayout;
    private RadioButton highSpeedButton;
    ImageView waypointIcon;
    private boolean isFlying;
    private NotifyDialog notifyDialog;
    private RadioButton leftHandButton;
    ImageView gestureIcon;
    private boolean isLocked;
    private StatusReceiver statusReceiver;
    OverlayPanel hudPanel;
    private RadioButton rightHandButton;
    ImageView rockerIcon;
    private boolean isHeadless;
    private Notifier notifier;
    ControlPanel controlPanel;
    private RadioButton metricButton;
    ImageView filterIcon;
    private boolean isGyroCalibrating;
    private StreamRecorder streamRecorder;
    private RadioButton imperialButton;
    private boolean isLightOn;
    InfoPanel infoPanel;
    private RadioButton resolution720Button;
    private boolean isGridOn;
    private SeekBar songSeekBar;
    private View rootView;
    private RadioButton resolution1080Button;
    private TextView signalText;
    private boolean isVrMode;
    TextView songCurrentTimeText;
    private ProtocolBase protocolBase;
    private RadioButton resolution4kButton;
    private TextView recordTimeText;
    private boolean isFollowing;
    private boolean isFullScreen;
    TextView songTotalTimeText;
    private boolean isViewCreated;
    private RadioButton filterNoneButton;
    private boolean isGestureMode;
    private boolean isSettingShown;
    private RecordCountdownTimer countdownTimer;
    private boolean isConnected;
    private RadioButton filterWarmButton;
    private TextView resolutionText;
    private boolean isRockerShown;
    /**
     * The song fields are package-private and start unset: currentSong and localRecordPath are
     * null and songIndex is 0. Since 0 is already a valid first position in a list, songIndex
     * alone does not show whether a song was chosen.
     *
     * Passed to recordWithSong by message 2584.
     */
    Song currentSong;
    private boolean isPreviewing;
    private RadioButton filterCoolButton;
    private RadioButton filterGrayButton;
    private TextView dateText;
    private ViewPager viewPager;
    private RadioButton filterVividButton;
    private TextView shutterText;
    private TextView sizeText;
    String localRecordPath;
    private PagerTabStrip pagerTabStrip;
    private RadioButton wbAutoButton;
    private TextView whiteBalanceText;
    private TextView durationText;
    boolean isSongPlaying;
    /**
     * Page views and their titles passed to PagerSettingAdapter when the pager is built; they are
     * not created in initSettingViews.
     */
    private ArrayList<View> pageViews;
    private RadioButton wbSunnyButton;
    private TextView sensitivityText;
    private TextView countdownText;
    int songIndex;
    private ArrayList<String> pageTitles;
    private RadioButton wbCloudyButton;
    private TextView volumeText;
    private TextView promptText;
    private View generalPage;
    private RadioButton wbIncandescentButton;
    private TextView versionText;
    private TextView hintText;
    private RadioButton wbFluorescentButton;
    private TextView firmwareText;
    private ImageView recordButton;
    private View flightPage;
    private RadioButton exposureAutoButton;
    private TextView deviceNameText;
    private com.nortavel.a openCvHelper;
    private PagerSettingAdapter pagerSettingAdapter;
    private RadioButton exposureManualButton;
    private TextView storageText;
    private ImageView switchModeButton;
    private GpsCaliDialog gpsCaliDialog;
    private RadioButton chineseButton;
    private TextView latitudeText;
    private ImageView zoomInButton;
    private RadioButton englishButton;
    private TextView longitudeText;
    private ImageView zoomOutButton;
    /**
     * Holds no bitmap until one is assigned, so any read of it must allow for null.
     */
    private Bitmap snapshotBitmap;
    private SwitchButton obstacleSwitch;
    private RadioButton followModeButton;
    private TextView verticalSpeedText;
    private GpsCaliDialog gpsConfirmDialog;
    private RadioButton circleModeButton;
    private TextView horizontalSpeedText;
    private ImageView prevButton;
    private boolean isFilterShown;
    SwitchButton eisSwitch;
    private CircleImageView avatarImage;
    private TextView satelliteText;
    private ImageView nextButton;
    private boolean isMediaShown;
    private TextView yawText;
    private ImageView deleteButton;
    private boolean isDownloading;
    private RecordingController recordingController;
    ImageView menuIcon;
    private TextView angleText;
    private VerticalSeekBar gimbalPitchSeekBar;
    private boolean isDeleting;
    private CameraDevice cameraDevice;
    private TextView titleText;
    ImageView homeIcon;
    private TextView headingText;
    private LinearLayout topBarLayout;
    private AppHelper appHelper;
    private RecordingThread recordingThread;
    // 当前设备工作模式
    /**
     * Explicit field initializers like this one run each time an instance is constructed, before
     * the constructor body, so every new fragment starts with mode 1 rather than the int default
     * of 0.
     *
     * Starts at 1; nothing shown here changes it.
     *
     * Starts at 1 and is overwritten with the display rotation value each time toggleMotionMode
     * runs.
     *
     * While this is 1, the motion callback mirrors the Channel2 reading as 255 minus the value
     * before sending it.
     */
    private int displayRotation = 1;
    // 当前播放列表索引
    /**
     * -1 lies outside the 0-based index range of any list or adapter, so comparing it with a real
     * position gives false until a selection is stored.
     *
     * Passed to avatarImage.setSelectState when the menu shows the avatar; starts at -1.
     *
     * -1 means no task entry is selected; onFlightModeChanged sets 0, 1 or 2 for follow, surround
     * and waypoint.
     */
    private int selectedIndex = -1;
    /**
     * The default size of 1280 by 720 has a 16:9 aspect ratio (1280 / 720 = 16 / 9). It is the
     * same pair used as the reference layout size in the scale factors at the end of the class.
     *
     * 1280x720 is used only until a successful startPreview reads the real stream size, which the
     * camera's own video format then overrides when it is available.
     *
     * Frame size in pixels, 1280x720 unless changed. It is used for YUV-to-RGB conversion, decoder
     * setup and the detector's preview size and ratios.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Passed unchanged to droneController.setSpeedLevel at the end of bindViews. Changing this
     * initial value changes the level sent on every bind.
     *
     * Drives the speed radio selection at setup. 5 selects speed_mode_0, 7 (the default) selects
     * speed_mode_1, and any other value is replaced by 10 and selects speed_mode_2. The speed
     * group's listener sends its level to droneController and leaves this field as it is.
     */
    private int speedLevel = 7;
    /**
     * Passed as the first argument of toggleTracking by menu item 6; the default is 2.
     *
     * Set to 2 by body_mode and 1 by face_mode in the follow-mode group; setup checks no
     * follow-mode button, so it stays 2 until the user picks one.
     */
    private int followTrackingMode = 2;
    // 无人机经纬度
    /**
     * These fields are public and mutable, so other classes can both read and overwrite the drone
     * position. Both start at 0.0, which looks the same whether the position is unset or really is
     * the 0,0 coordinate.
     *
     * Drone position in degrees. flipIcon and followButton treat 0.0 in either coordinate as no
     * position.
     *
     * 0.0 in either coordinate counts as no known drone position, so onPause saves nothing in that
     * case.
     */
    public double droneLatitude = 0.0;
    /**
     * Loaded together with droneLatitude in onActivityCreated from stored integer preferences.
     */
    public double droneLongitude = 0.0;
    /**
     * reconnectCount and the two flags after it are set to the values Java would give them anyway.
     * The explicit initializers only restate the starting state: count zero, stream not started,
     * not reconnecting.
     */
    private int reconnectCount = 0;
    private boolean isStreamStarted = false;
    private boolean isReconnecting = false;
    // screen size relative to the 1280x720 layout
    /**
     * Starting value only. initTrackingView replaces both ratios with surface size divided by
     * video size.
     */
    private float scaleX = MainApplication.screenWidth / 1280;
    /**
     * Both scale factors are evaluated once, when the instance is constructed, from whatever
     * MainApplication.screenWidth and screenHeight hold at that moment. Later changes to those
     * values do not update an existing fragment.
     */
    private float scaleY = MainApplication.screenHeight / 720;

    /*
     * Handles camera and drone events on the thread that owns eventHandler. Each message's what value
     * picks a branch. Depending on the branch, it moves appStateMode through numbered states, toggles
     * recording or photos, downloads camera files on worker threads, or copies drone telemetry into
     * text views, icons, the map and the HUD gauges. Two branches re-post their own message after a
     * delay, so the map refresh and the position send repeat once first sent. Branches that cast
     * getActivity() to MainActivity need that activity to host the fragment.
     */

    /*
     * The fields below are shared state that the message handler reads and rewrites as events arrive;
     * most are views updated from telemetry.
     */

    private int modeIndex = 1;

    ImageView ivRecordIndicator;
    ImageView ivRecordButton;
    /**
     * Queried through supportsMode to pick a first preview mode when none has been chosen yet.
     */
    CameraSession camera;

    /**
     * Set true when message 2585 shows layoutOptions and false when it hides them.
     */
    private boolean optionsLayoutShown;
    /**
     * Reassigned from the activity's flightController on every telemetry message (2578). Branches
     * such as 2577, 2579 and 2585 use it directly, so they rely on it having been set before they
     * run.
     *
     * Receives every flight command sent from onClick and is used without a null check, so it must
     * be set before clicks reach those branches.
     *
     * Read by the seek bar callbacks and by setSpeedLevel in bindViews, so it must be non-null
     * before bindViews runs. Its concrete class decides how slider input is sent.
     */
    private ProtocolBase droneController;
    /**
     * When true, telemetry speed and distance values are multiplied by 3.28 and labelled ft
     * instead of m.
     *
     * True after unit_ying is chosen (saved as unit_code 1) and false after unit_gong (unit_code
     * 0).
     */
    private boolean useFeet;
    /**
     * When true, the record key and message 2564 show the not-supported-in-RTSP message instead of
     * acting.
     */
    private boolean isRtspMode = false;
    private TextView gpsSpeedText;
    private TextView zoomScaleText;
    private TextView tipText;
    private TextView labelTwenty;
    private TextView labelTwentyOne;
    private TextView labelTwentyTwo;
    private TextView labelTwentyThree;

    private TextView batteryView2;
    private TextView droneBatteryText;
    /**
     * When true, a video-off event or a record-key press releases resources instead of starting a
     * recording.
     *
     * While true, blocks the exitPastimeButton panel swap and the music button; the sound and the
     * avatar hiding that come before the check still happen.
     *
     * While true, setMusicSelected returns without changing any music state.
     */
    private boolean isLocalRecording;
    private CameraFileOperation cameraStatus;
    SwitchButton bizhangSwitch;
    /**
     * Set by onTfCardStateChanged and copied into saveToSdSwitch each time the card state is reported.
     */
    private boolean saveToSdEnabled;
    private LinearLayout layoutOptions;

    /**
     * Overwritten from mapView.droneMapLatitude and mapView.droneMapLongitude after each telemetry update sets the map target.
     */
    public double currentLatitude = 0.0;
    public double currentLongitude = 0.0;

    /**
     * Set true by the first camera-switch message; later ones only log.
     *
     * While false, menu item 102 schedules message 2568.
     */
    private boolean isReady;
    private CommandCallback eventBus;

    /**
     * Shown in gestureThumb by message 2569; while it is null that message does nothing.
     *
     * Holds a 256x144 copy of the most recent captured photo. It is written on the background
     * capture thread.
     */
    private Bitmap previewBitmap;

    /*!
    * App state.
    */
    /**
     * Preview state chosen by initPreviewMode. A value of 0 means none has been chosen yet, and a
     * camera-derived pick is made from supported modes.
     *
     * Capture state used by handleCaptureClick: 1 goes to 2 and starts preview, 3 goes to 4 after
     * a recording starts, 4 goes back to 3 after it stops; changeCameraMode also writes it.
     */
    private int appStateMode;

    /**
     * Created with only a Callback, so it is bound to the looper of the thread that constructs the
     * fragment. handleMessage always returns false.
     */
    private final Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Drops every message while the fragment is detached, since many branches call
            // getString or cast getActivity().
            if (getActivity() == null) {
                return false;
            }
            switch (msg.what) {
                case 6: // EVENT_VIDEO_ON
                    Logger.info(className, "receive EVENT_VIDEO_ON:curAppStateMode ="
                        + appStateMode);
                    // Video-on moves mode 3 to 4 and mode 7 to 5; any other mode is left
                    // unchanged.
                    if (appStateMode == 3) {
                        appStateMode = 4;
                    } else if (appStateMode == 7) {
                        appStateMode = 5;
                    }
                    break;
                case 5: // EVENT_VIDEO_OFF
                    Logger.info(className, "receive EVENT_VIDEO_OFF:curAppStateMode="
                        + appStateMode);
                    // Undoes the video-on step, 4 back to 3 and 5 back to 7, and only in those two
                    // modes releases resources when isLocalRecording is set.
                    if (appStateMode == 4 || appStateMode == 5) {
                        if (appStateMode == 4) {
                            appStateMode = 3;
                        } else {
                            appStateMode = 7;
                        }
                        if (isLocalRecording) {
                            releaseResources();
                        }
                    }
                    break;
                case 1: // EVENT_CAPTURE_COMPLETED
                    Logger.info(className, "receive EVENT_CAPTURE_COMPLETED:curAppStateMode="
                        + appStateMode);
                    // Mode 2 returns to 1, and the camera calls run on a new thread, off the
                    // handler's thread. Preview is restarted only when the camera does not report
                    // property 55044 as supported.
                    if (appStateMode == 2) {
                        appStateMode = 1;
                        LogHelper.showToastInDefaultStyle(getString(R.string.action_processing));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!camera.isPropertySupported(55044)) {
                                    startPreview();
                                }
                                String sd = String.valueOf(camera.getStorageState());
                            }
                        }).start();
                    } else if (appStateMode == 6) {
                        LogHelper.showToastInDefaultStyle(getString(R.string.capture_completed));
                    }
                    break;
                case 3: // EVENT_CAPTURE_START
                    Logger.info(className, "receive EVENT_CAPTURE_START:curAppStateMode="
                        + appStateMode);
                    if (appStateMode == 6) {
                        LogHelper.showToastInDefaultStyle(getString(R.string.capture_start));
                    }
                    break;
                case 4: // EVENT_SD_CARD_FULL
                    Logger.info(className, "receive EVENT_SD_CARD_FULL");
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_full));
                    break;
                case 513: // SETTING_OPTION_AUTO_DOWNLOAD
                    Logger.verbose(className, "receive SETTING_OPTION_AUTO_DOWNLOAD");
                    // Unboxes msg.obj as a Boolean, so the sender must put a non-null Boolean
                    // there or the cast or unboxing throws.
                    if (((Boolean) msg.obj).booleanValue()) {
                        GlobalInfo.autoDownload = true;
                    } else {
                        GlobalInfo.autoDownload = false;
                    }
                    break;
                case 11: // EVENT_FILE_DOWNLOAD
                    Logger.info(className, "receive EVENT_FILE_DOWNLOAD");
                    Logger.verbose(className, "receive EVENT_FILE_DOWNLOAD  msg.arg1 =" + msg.arg1);
                    if (!GlobalInfo.autoDownload) {
                        Logger.verbose(className, "GlobalInfo.autoDownload == false");
                    } else {
                        String path = StoragePaths.cameraPath;
                        File file1 = new File(path);
                        long dirSize = RawFileExtractor.getFolderSize(file1);
                        // dirSize is in bytes, so dirSize / 1024 is KiB, compared with
                        // maxDownloadSize × 1024 × 1024. With maxDownloadSize 2 the limit is
                        // 2097152 KiB, that is 2 GiB, so the setting is read in GiB.
                        if ((dirSize / 1024L) >= GlobalInfo.maxDownloadSize * 1024.0F * 1024.0F) {
                            Logger.verbose(className, "can not download because size limit");
                        } else {
                            // msg.obj must be an ICatchFile. The target is path plus the file name
                            // with no separator added, so the result depends on cameraPath ending
                            // in one.
                            final ICatchFile file = (ICatchFile) msg.obj;
                            // Runs before the thread starts so the target folder exists when
                            // downloadFile writes into it.
                            FileOperation.createDirectory(path);
                            new Thread() {
                                @Override
                                public void run() {
                                    Logger.verbose(className, "receive downloadFile file =" + file);
                                    Logger.verbose(className, "receive downloadFile path =" + path);
                                    // Runs on the new thread; the boolean result is only logged.
                                    boolean retValue = cameraStatus.downloadFile(
                                            file, path + file.getFileName());
                                    Logger.verbose(className, "receive downloadFile retvalue =" + retValue);
                                }
                            }.start();
                        }
                    }
                    break;
                case 2569:
                    if (previewBitmap == null) {
                        return false;
                    }
                    gestureThumb.setVisibility(View.VISIBLE);
                    gestureThumb.setImageBitmap(previewBitmap);
                    // Removing before posting keeps a single pending hide, timed from the latest
                    // thumbnail.
                    eventHandler.removeCallbacks(clearPreviewRunnable);
                    eventHandler.postDelayed(clearPreviewRunnable, 2000);
                    break;
                case 2564:
                    if (isRtspMode) {
                        LogHelper.showToastInDefaultStyle(getString(R.string.not_supported_in_rtsp_mode));
                    }
                    break;
                case MSG_RECORD_KEY:
                    // Record key. Gauges are notified first. If the camera is connected and ready,
                    // the capture click is handled. Then, separately and only with storage
                    // permission, local recording of the stream is toggled.
                    hudPanel.gauges.notifyRecordKey();
                    if (camera != null && camera.isConnected()) {
                        if (saveToSdEnabled) {
                            handleCaptureClick();
                        }
                    }
                    if (((MainActivity) getActivity()).checkStoragePermission()) {
                        if (isStreaming()) {
                            if (isRtspMode) {
                                LogHelper.showToastInDefaultStyle(getString(R.string.not_supported_in_rtsp_mode));
                            } else {
                                // When isFastDouble(500) reports true, a wait message is shown and
                                // nothing is toggled.
                                if (!LanguageUtil.isFastClick(500)) {
                                    Logger.debug(className, "---is playing " + isStreaming());
                                    // Acts as a toggle: a busy recording is released, otherwise a
                                    // new one starts.
                                    if (isLocalRecording) {
                                        releaseResources();
                                    } else {
                                        startRecording();
                                    }
                                } else {
                                    LogHelper.showToastInDefaultStyle(getString(R.string.dialod_wait));
                                    Logger.info(className, "debug isFastDouble stopLocalRecording dialod_wait");
                                }
                            }
                        } else {
                            LogHelper.showToastInDefaultStyle(getString(R.string.open_rts_tip));
                        }
                    }
                    break;
                case 8: // EVENT_CONNECTION_FAILURE
                    Logger.info(className, "IcatchTest receive EVENT_CONNECTION_FAILURE");
                    break;
                case MSG_PHOTO_KEY:
                    // Photo key. The camera's property 55218 result maps 0 to save_fail, 1 to
                    // save_success and 2 to refuse_takephoto; any other value shows nothing.
                    hudPanel.gauges.notifyPhotoKey();
                    if (camera != null && camera.isConnected()) {
                        if (saveToSdEnabled && camera.isPropertySupported(55218)) {
                            int resultPhoto = camera.getPropertyValue(55218);

                            if (resultPhoto == 0) {
                                LogHelper.showToast(R.string.save_fail);
                            } else if (resultPhoto == 1) {
                                LogHelper.showToast(R.string.save_success);
                            } else if (resultPhoto == 2) {
                                LogHelper.showToast(R.string.refuse_takephoto);
                            }
                        }
                    }

                    if (((MainActivity) getActivity()).checkStoragePermission()) {
                        // With storage permission, an active preview gets a pending stop instead
                        // of a new photo.
                        if (cameraPreviewActive) {
                            requestFrameCapture();
                        } else {
                            takePhoto();
                        }
                    }
                    break;
                case 9: // EVENT_TIME_LAPSE_STOP
                    Logger.info(className, "receive EVENT_TIME_LAPSE_STOP:curAppStateMode="
                        + appStateMode);
                    // Time-lapse stop moves mode 5 to 7 and mode 6 to 8; other modes are
                    // unchanged.
                    if (appStateMode == 5) {
                        appStateMode = 7;
                    } else if (appStateMode == 6) {
                        appStateMode = 8;
                    }
                    break;
                case 7: // EVENT_FILE_ADDED
                    Logger.info(className, "EVENT_FILE_ADDED");
                    break;
                case 12: // EVENT_VIDEO_RECORDING_TIME
                    Logger.info(className, "receive EVENT_VIDEO_RECORDING_TIME");
                    break;
                case 0: // EVENT_BATTERY_ELETRIC_CHANGED
                    int newPower = msg.arg1;
                    Logger.info(className, "receive EVENT_BATTERY_ELETRIC_CHANGED power =" + newPower);
                    break;
                case STATUS_MUSIC_FINISH:
                    recordWithSong(currentSong);
                    break;
                case 2585:
                    int vType = msg.arg1;
                    if (vType == 1) {
                        optionsLayoutShown = true;
                        layoutOptions.setVisibility(View.VISIBLE);
                        // Masks the scaled channel-two value to 0..255. A value above 128, for
                        // example 200, sets channel one raw to 128 when the options are shown.
                        int val2 = droneController.getChannelTwoByte() & 0xff;
                        if (val2 > 128) {
                            droneController.setChannelTwo(128);
                        }
                    } else if (vType == 2) {
                        optionsLayoutShown = false;
                        layoutOptions.setVisibility(View.GONE);
                    }
                    break;
                case 2593:
                    zoomScaleText.setVisibility(View.GONE);
                    break;
                case 2594:
                    // Refreshes the map, then repeats every 10 seconds
                    mapView.redrawTrack();
                    eventHandler.sendEmptyMessageDelayed(2594, 10 * 1000);
                    break;
                case DRONE_DIRECTION://更新无人机相关数据
                    // Re-reads the controller from the activity each time, so telemetry always
                    // comes from the activity's current flightController.
                    droneController = ((MainActivity) getActivity()).flightController;
                    DroneStatus status = droneController.getDroneInfo();
                    // Example with useFeet: a speed of 5 gives (int)(5 × 3.28) = 16, shown as
                    // "V:16ft/s"; the int cast truncates rather than rounds.
                    double ratio = 1.0;
                    String suffix = "m";
                    if (useFeet) {
                        ratio = 3.28;
                        suffix = "ft";
                    }
                    droneAngleText.setText("A:" + (int) status.yaw + "°");
                    gpsSpeedText.setText("V:" + (int) (status.speed * ratio) + suffix + "/s");
                    droneDistanceText.setText("D:" + (int) (status.gimbalAngle * ratio) + suffix);
                    droneHeightText.setText("H:" + (int) (status.height * ratio) + suffix);

                    droneWeixingText.setText((int) status.rollTrim + "");

                    droneMagneticText.setText(status.magneticValue + "");
                    droneBatteryText.setText(status.velocityX + "");
                    roll_text.setText("Roll:" + status.roll);
                    pitch_text.setText("Pitch:" + status.pitch);
                    yaw_text.setText("Yaw:" + status.yaw);
                    lat_text.setText("Lat:" + status.latitude);
                    lon_text.setText("Lon:" + status.longitude);
                    height_text.setText("H:" + status.height);
                    distance_text.setText("D:" + status.gimbalAngle);

                    // 0–99 picks dici1, 100–199 dici2, 200–399 dici3 and 400 or more dici4; a
                    // negative frameCount leaves the previous image.
                    if (status.magneticValue >= 0 && status.magneticValue < 100) {
                        magneticIcon.setImageResource(R.mipmap.dici1);
                    } else if (status.magneticValue >= 100 && status.magneticValue < 200) {
                        magneticIcon.setImageResource(R.mipmap.dici2);
                    } else if (status.magneticValue >= 200 && status.magneticValue < 400) {
                        magneticIcon.setImageResource(R.mipmap.dici3);
                    } else if (status.magneticValue >= 400) {
                        magneticIcon.setImageResource(R.mipmap.dici4);
                    }

                    // Values 4, 3 and 2 pick green icons and 1 picks red; anything else shows the
                    // grey icon.
                    if (status.batteryLevel == 4) {
                        batImage.setImageResource(R.mipmap.bat_green_4);
                    } else if (status.batteryLevel == 3) {
                        batImage.setImageResource(R.mipmap.bat_green_3);
                    } else if (status.batteryLevel == 2) {
                        batImage.setImageResource(R.mipmap.bat_green_2);
                    } else if (status.batteryLevel == 1) {
                        batImage.setImageResource(R.mipmap.bat_red_1);
                    } else {
                        batImage.setImageResource(R.mipmap.bat_gray_4);
                    }

                    // The fragment's coordinates are read back from mapView after setTarget, not
                    // taken from status directly.
                    mapView.setDronePosition(status.latitude, status.longitude);
                    currentLatitude = mapView.droneMapLatitude;
                    currentLongitude = mapView.droneMapLongitude;

                    // Angles go to the calibration dialog only while it is showing.
                    if (caliMagDialog != null && caliMagDialog.isShowing()) {
                        caliMagDialog.setAngles((float) status.yaw, (float) status.pitch, (float) status.roll);
                    }

                    hudPanel.gauges.updateDistance((int) status.gimbalAngle);
                    hudPanel.gauges.updateHeight((int) status.height);
                    hudPanel.gauges.updateSpeed((int) status.speed);

                    hudPanel.gauges.updateSatellites(status.rollTrim);

                    hudPanel.gauges.updateLatitude(status.latitude);
                    hudPanel.gauges.updateLongitude(status.longitude);

                    // gpsFix 0 hides the label after 700 ms if it is visible; 1 and 2 show it and
                    // step the zoom down or up by 0.1.
                    if (status.gpsFix == 0) {
                        if (zoomScaleText.getVisibility() == View.VISIBLE) {
                            eventHandler.sendEmptyMessageDelayed(2593, 700);
                        }
                    } else if (status.gpsFix == 1) {
                        zoomScaleText.setVisibility(View.VISIBLE);
                        setZoom(zoomLevel - 0.1f);
                    } else if (status.gpsFix == 2) {
                        zoomScaleText.setVisibility(View.VISIBLE);
                        setZoom(zoomLevel + 0.1f);
                    }
                    // Resetting gpsFix to 0 makes each zoom step apply once. The next update
                    // without a new value goes through the 0 branch and schedules hiding the
                    // label.
                    droneController.getDroneInfo().gpsFix = 0;

                    break;

                case 2579:// sends the map's current WGS84 position, repeated every 200 ms
                    // Degrees times 10^7 truncated to int; for example 22.5 becomes 225000000.
                    // Values up to ±180 reach 1800000000, within int range.
                    int lat = (int) (mapView.getCurrentWGS84().getLatitude() * 10000000.0);
                    int lng = (int) (mapView.getCurrentWGS84().getLongitude() * 10000000.0);
                    droneController.sendFourAxis(lat, lng, 0, 10);
                    eventHandler.sendEmptyMessageDelayed(2579, 200);
                    break;

                case 2580:
                    int geoType = msg.arg1;
                    // arg1 1 with arg2 1 switches to the comland icon and sets comlandActive; arg1
                    // 2 with arg2 1 reverts it; any other arg2 changes nothing.
                    if (geoType == 1) {
                        if (msg.arg2 == 1) {
                            takeoffButton.setImageResource(R.mipmap.btn_comland);
                            comlandActive = true;
                        }
                    } else if (geoType == 2) {
                        if (msg.arg2 == 1) {
                            takeoffButton.setImageResource(R.mipmap.btn_rising);
                            comlandActive = false;
                        }
                    }
                    break;
                case 2581:
                    int state = msg.arg1;
                    // States 1 to 4 each show their own low-battery text; 0 and any other value
                    // hide it.
                    if (state == 0) {
                        statusText2.setVisibility(View.GONE);
                    } else if (state == 1) {
                        statusText2.setText(R.string.bat_low);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 2) {
                        statusText2.setText(R.string.bat_low1);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 3) {
                        statusText2.setText(R.string.bat_low2);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 4) {
                        statusText2.setText(R.string.bat_low3);
                        statusText2.setVisibility(View.VISIBLE);
                    } else {
                        statusText2.setVisibility(View.GONE);
                    }
                    break;

                case 2568: // MSG_CAMERA_SWITCH
                    if (!isReady) {
                        isReady = true;
                    } else {
                        Logger.info(className, "MSG_CAMERA_SWITCH: isSwitchCamera is true");
                    }
                    break;

                case 2583:
                    if (caliMagDialog != null && caliMagDialog.isShowing()) {
                        caliMagDialog.setSpinMode(msg.arg1);
                    }
                    break;

                case 2576:
                    // fullscreenOn is cleared before stopPlayback(false) is called.
                    if (vrModeOn) {
                        fullscreenOn = false;
                        stopPlayback(false);
                    }
                    break;

                case 2577:
                    // Resets and pauses the controller and deselects both record buttons before
                    // the optional resync below.
                    droneController.reset();
                    droneController.pause();

                    emergencyStopButton.setSelected(false);
                    ivRecordButton.setSelected(false);

                    // When the activity flags a pending sync, the packet index goes to 0 and
                    // channel one trim and raw go to 0x80 (128). The flag is then cleared so this
                    // runs once per request.
                    if (((MainActivity) getActivity()).controlSyncPending) {
                        droneController.setPacketIndex(0);
                        droneController.setChannelOne(0x80);
                        droneController.setChannelTwo(0x80);
                        ((MainActivity) getActivity()).controlSyncPending = false;
                    }
                    break;

                case 2582:
                    // Only these two controller types get the stick pair 0x32, 0. An arg1 of 1
                    // also sets the altitude bar to 50. isAutoCentering is cleared on every 2582.
                    if (droneController instanceof GpsProtocol || droneController instanceof DroneProtocolCodec) {
                        droneController.sendStickPair(0x32, 0);
                        if (msg.arg1 == 1) {
                            gimbalPitchSeekBar.setProgress(50);
                        }
                    }
                    isAutoCentering = false;
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage for every message.
            return false;

        }
    });

    /*
     * A live drone camera screen: it shows the video stream and turns menu taps into flight and camera
     * commands. It also handles stick-trim sliders, distance sliders, exposure sliders,
     * pan/zoom/rotate touch gestures, a recording timer and panorama merging. Most actions first check
     * whether cameraSession is connected, then send commands through droneController. Delayed work is
     * queued as numbered messages on eventHandler, which is removed and re-sent to restart timing.
     * Streaming follows the surface lifecycle: surfaceCreated starts the stream when connected,
     * surfaceDestroyed stops it, and the player's prepared callback syncs device state 100 ms later.
     */

    /*
     * The fragment is its own click listener, connection listener and video export listener, so those
     * callbacks share the fields below with the anonymous listeners declared inline.
     */
    private LinearLayout bottomBar;
    private TextView emptyMediaText;
    /**
     * Toggled by menu item 3; while true the follow switch is disabled and droneController video
     * is enabled, and both are undone when it is cleared.
     *
     * Follows bizhangSwitch. While it is true, gestureSwitch is disabled, because each of those two
     * switches disables the other when checked.
     */
    private boolean bizhangEnabled;
    /**
     * The two-finger spacing captured at ACTION_POINTER_DOWN, the baseline for pinch zoom.
     */
    private double pinchStartSpacing;
    /**
     * Touch distance captured at ACTION_DOWN; calibration zoom is measured as the change from this
     * value.
     */
    private double lastTouchDistance;
    /**
     * The latest single-touch distance while calibrating.
     */
    private double currentTouchDistance;
    private RadioGroup settingGroup;
    /**
     * Set on every ACTION_DOWN and used both for double-tap detection (under 300 ms) and for press
     * duration at ACTION_UP.
     */
    private long lastTapTime;
    /**
     * When true, a single-finger drag zooms and rotates the video instead of panning it, and
     * two-finger zoom is ignored.
     */
    private boolean isCalibrating;
    private ImageView recordIcon;
    private RadioButton firstOption;
    private NotifyDialog errorDialog;
    private final IMediaPlayer.OnErrorListener errorListener;
    /**
     * Created once by initDetector. Its callback is where every decoded frame enters this
     * fragment.
     */
    VideoDecoder videoDecoder;
    private RadioButton secondOption;
    /**
     * Created once by initTrackingView. While it is non-null, every decoded frame is copied to it
     * through offerFrame.
     */
    GestureDetector2 gestureDetector;
    private RadioButton thirdOption;
    private RadioButton fourthOption;
    private boolean isStreaming;
    private SeekBar countdownBar;
    private RadioButton fifthOption;
    private boolean recordPending;
    private boolean capturePending;
    private boolean voiceEnabled;
    private RadioButton sixthOption;
    private boolean isPaused;
    private PagerTabStrip tabStrip;
    /**
     * Gate for panorama merging: a thumbnail click starts a merge only when this is true, and
     * clears it first.
     */
    boolean mergeReady;
    /**
     * mergeCount, projectionMode and panoramaType are passed unchanged to the stitcher as its count and
     * page arguments.
     */
    int mergeCount;
    private ArrayList<String> pathList;
    private PagerSettingAdapter settingAdapter;
    private ImageView thumbImage;
    /**
     * Mirrors the device mode held in AppSettings, and is refreshed only by syncDeviceState.
     */
    private int deviceMode = 0;
    /**
     * Gates IjkMediaPlayer.native_profileEnd in deinitPlayer, which then clears it so repeated
     * teardowns call it at most once.
     */
    private boolean isInitialized = false;
    private float screenScale = MainApplication.screenHeight / 720;

    /**
     * 播放器准备监听
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            // The close button is hidden only when isRtspMode is set and the session is
            // connected; otherwise its visibility is left unchanged.
            if (isRtspMode && cameraSession.isConnected()) {
                playButton.setVisibility(View.GONE);
            }
            // The device sync and hiding of the loading bar run 100 ms later through ThreadUtil,
            // so setupRenderListener below runs before them.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncDeviceState();
                    loadingBar.setVisibility(View.GONE);
                }
            }, 100L);
            initVideoView();
        }
    };

    /**
     * 主页功能列表点击回调
     */
    private IntCallback menuClickListener = new IntCallback() {
        @Override
        public void onResult(int itemId) {
            // Taps that come within 500 ms of the last accepted one are dropped before any sound
            // or action, and the avatar-hiding step at the end is skipped too.
            if (LanguageUtil.isFastClick(500)) return;
            SoundPlayer.getInstance().playEffect(2);

            // itemId is the menu position; 0 to 7 are flight functions and 100 to 103 are screen
            // actions. Every id, including unknown ones, falls through to the avatar hiding after
            // the switch.
            switch (itemId) {
                case 0: { // GPS 跟随
                    if (!cameraSession.isConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                    } else if (application.gpsSupported) {
                        // GPS follow flips the controller's gpsFollowing flag and always enables the
                        // LED, whatever the new state is.
                        droneController.gpsFollowing = !droneController.gpsFollowing;
                        droneController.updateFollowFrame(true);
                        // Message 2579 is scheduled 200 ms ahead while following is on and the
                        // drone is connected, and removed otherwise.
                        eventHandler.removeMessages(2579);
                        if (droneController.gpsFollowing && droneController.isConnected()) {
                            eventHandler.sendEmptyMessageDelayed(2579, 200L);
                        }
                        if (droneController.gpsFollowing) {
                            LogHelper.showToast(R.string.start_gps_follow);
                        } else {
                            LogHelper.showToast(R.string.stop_gps_follow);
                        }
                    } else {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 1: { // GPS 环绕
                    if (application.gpsSupported) {
                        // Flight modes 1 and 2 make the controller disconnect before circle mode
                        // is toggled; any other mode keeps it connected.
                        if (droneController.modeIndex == 1 || droneController.modeIndex == 2) {
                            droneController.disconnect();
                        }
                        // Circle mode needs the preview layout visible, so it is toggled on first
                        // when inactive.
                        if (!cameraPreviewActive) {
                            togglePreviewLayout();
                        }
                        // A pending 2594 message is dropped and the map track and state are reset
                        // before followSelf changes.
                        eventHandler.removeMessages(2594);
                        mapView.resetTrack();
                        mapView.reset();
                        mapView.waypointMode = false;
                        // followSelf ^= true flips the flag and the if tests the new value, so the
                        // first tap shows the start toast and the next shows the stop toast.
                        // Waypoint mode is switched off here.
                        if (mapView.followSelf ^= true) {
                            LogHelper.showToast(R.string.start_gps_circle);
                        } else {
                            LogHelper.showToast(R.string.stop_gps_circle);
                        }
                    } else {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 2: { // 航点
                    if (application.gpsSupported) {
                        if (droneController.modeIndex == 1 || droneController.modeIndex == 2) {
                            droneController.disconnect();
                        }
                        if (!cameraPreviewActive) {
                            togglePreviewLayout();
                        }
                        eventHandler.removeMessages(2594);
                        mapView.resetTrack();
                        mapView.followSelf = false;
                        // Waypoint mode is flipped, while followSelf is always cleared so circle
                        // and waypoint modes never run together from this menu.
                        mapView.waypointMode ^= true;
                        mapView.reset();
                        // The start toast is also shown when waypoint mode has just turned off but
                        // touch drawing on the map is still enabled.
                        if (mapView.waypointMode || mapView.touchDrawEnabled) {
                            LogHelper.showToast(R.string.start_gps_waypoint);
                        } else {
                            LogHelper.showToast(R.string.stop_gps_waypoint);
                        }
                    } else {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 3: { // 避障
                    // Obstacle avoidance is offered only for productType 0; other products get the
                    // empty-function toast and leave the switch early.
                    if (MainApplication.appVariant != 0) {
                        LogHelper.showToast(R.string.func_empty);
                        break;
                    }
                    // With voice enabled the effect plays a second time, after the one played for
                    // every accepted tap.
                    if (voiceEnabled) {
                        SoundPlayer.getInstance().playEffect(2);
                    }
                    // Turning avoidance off resets selectedIndex to -1 and stops the panel.
                    if (bizhangEnabled) {
                        selectedIndex = -1;
                        bizhangEnabled = false;
                        if (gestureDetector != null) gestureDetector.stop();
                        // The timer is stopped only for device type 1 while not flying; in flight
                        // it keeps running.
                        if (application.getDeviceInfo().getDeviceType() == 1
                                && !application.isFlying) {
                            if (videoDecoder != null) videoDecoder.stop();
                        }
                        rectView.setVisibility(View.GONE);
                        gestureSwitch.setEnabled(true);
                        droneController.setVideoEnabled(false);
                        LogHelper.showToast(R.string.stop_bizhang);
                    } else {
                        bizhangEnabled = true;
                        // Turning avoidance on reuses a running panel by disabling its gesture
                        // trigger; otherwise tracking is started in mode 3 with false as the
                        // second argument.
                        if (gestureDetector != null && gestureDetector.isRunning()) {
                            gestureDetector.setGestureTriggerEnabled(false);
                        } else {
                            toggleTracking(3, false);
                        }
                        rectView.setVisibility(View.GONE);
                        gestureSwitch.setEnabled(false);
                        droneController.setVideoEnabled(true);
                    }
                    break;
                }
                case 4: {
                    LogHelper.showToast(R.string.func_empty);
                    break;
                }
                case 5: { // 无头模式
                    // Headless mode flips the armed flag on the drone info and passes the new
                    // value to setFlightLock. Message 2577 follows one second later.
                    droneController.getDroneInfo().armed = !droneController.getDroneInfo().armed;
                    droneController.setHeadless(droneController.getDroneInfo().armed);
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                    if (droneController.getDroneInfo().armed) {
                        LogHelper.showToast(R.string.start_headless);
                    } else {
                        LogHelper.showToast(R.string.stop_headless);
                    }
                    break;
                }
                case 6: {
                    // Item 6 needs productType 0 and storage permission. If checkStoragePermission
                    // returns false, nothing else happens here.
                    if (MainApplication.appVariant != 0) {
                        LogHelper.showToast(R.string.func_empty);
                    } else if (((MainActivity) getActivity()).checkStoragePermission()) {
                        // While the panel runs in stab mode, tracking is refused with a tip
                        // instead of being toggled.
                        if (gestureDetector != null && gestureDetector.isRunning()
                                && gestureDetector.isStabMode()) {
                            LogHelper.showToast(R.string.bizhang_tip);
                        } else if (!cameraSession.isConnected()) {
                            LogHelper.showToast(R.string.please_connect_device_to_use);
                        } else {
                            // Item 6 starts tracking with followTrackingMode and true, while item 7 uses
                            // 0 and true.
                            toggleTracking(followTrackingMode, true);
                        }
                    }
                    break;
                }
                case 7: {
                    if (!cameraSession.isConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                    } else if (gestureDetector != null && gestureDetector.isRunning()
                            && gestureDetector.isStabMode()) {
                        LogHelper.showToast(R.string.bizhang_tip);
                    } else {
                        // If the panel's gesture trigger is on, this only enables its callback and
                        // hides the rectangle lines, so the next preview touch reaches
                        // gestureDetector.touchAt.
                        if (gestureDetector != null && gestureDetector.isGestureTriggerEnabled()) {
                            gestureDetector.setCallbackEnabled(true);
                            rectView.setLines(false);
                        } else {
                            toggleTracking(0, true);
                        }
                    }
                    break;
                }
                case 100: { // 隐藏顶部和底部栏
                    avatarImage.setVisibility(View.GONE);
                    // The preview layout is collapsed before the bars slide out, so hiding the
                    // bars also leaves preview mode.
                    if (cameraPreviewActive) {
                        togglePreviewLayout();
                    }
                    functionView.setVisibility(View.INVISIBLE);
                    gpsStateLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    gpsStateLayout.setVisibility(View.INVISIBLE);
                    bottomPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    bottomPanel.setVisibility(View.INVISIBLE);
                    funcLayoutLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    funcLayoutLeft.setVisibility(View.INVISIBLE);
                    // The extra panel is animated out only on GPS devices; on others it is left as
                    // it is.
                    if (application.gpsSupported) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                        extraPanel.setVisibility(View.INVISIBLE);
                    }
                    bottomBar.setVisibility(View.INVISIBLE);
                    setOverlayVisible(false, true);
                    break;
                }
                case 101: {
                    if (cameraSession.isConnected()) {
                        // Without a connection the tap changes nothing, and vrModeOn
                        // keeps its value.
                        vrModeOn = !vrModeOn;
                        if (vrModeOn) {
                            videoView.setScreenMode(1);
                        } else {
                            videoView.setScreenMode(0);
                        }
                    }
                    break;
                }
                case 102: {
                    if (application.getDeviceInfo().isDualCamera()) {
                        // Removing 2568 before re-sending it means rapid taps leave one message,
                        // due 400 ms after the last tap.
                        if (!isReady) {
                            eventHandler.removeMessages(2568);
                            eventHandler.sendEmptyMessageDelayed(2568, 400L);
                        }
                    } else {
                        LogHelper.showToast("Have not rear camera!");
                    }
                    break;
                }
                case 103: {
                    if (!cameraSession.isConnected()) {
                        LogHelper.showToast(R.string.please_connect_device_to_use);
                    } else {
                        // The panorama dialog opens in mode 2 only when connected.
                        showPanoramaDialog(2);
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs after every handled id, including the early break in item 3.
            avatarImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
            avatarImage.setVisibility(View.GONE);
        }
    };
    /**
     * These four listeners are read inside the delayed Runnable, not when bindViews is called.
     * They only need to be assigned before that Runnable runs, about one second after binding.
     */
    private MicroTrimView.ProgressListener trim1Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            // A slider is saved only when the application wants trims saved. The preference key
            // and the channel always go together: key trim1 with channel two, and key trim2 with
            // channel four.
            if (application.shouldSaveTrim()) {
                if (application.isRightHanded()) {
                    PrefsUtil.putInt(getContext(), "trim2", progress);
                } else {
                    PrefsUtil.putInt(getContext(), "trim1", progress);
                }
            }
            // With swapped hand mode this slider drives channel four and saves as trim2, so stored
            // trims follow the channel, not the slider.
            if (application.isRightHanded()) {
                droneController.setChannelFourTrim(progress);
            } else {
                droneController.setChannelTwoTrim(progress);
            }
        }
    };

    private MicroTrimView.ProgressListener trim2Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Mirror of trim1Listener: normally key trim2 and channel four; swapped, key trim1 and
            // channel two.
            if (application.shouldSaveTrim()) {
                if (application.isRightHanded()) {
                    PrefsUtil.putInt(getContext(), "trim1", progress);
                } else {
                    PrefsUtil.putInt(getContext(), "trim2", progress);
                }
            }
            if (application.isRightHanded()) {
                droneController.setChannelTwoTrim(progress);
            } else {
                droneController.setChannelFourTrim(progress);
            }
        }
    };

    private MicroTrimView.ProgressListener trim3Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Saved under the trim4 key and applied to channel three, regardless of hand mode.
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", progress);
            }
            droneController.setChannelOneTrim(progress);
        }
    };

    private MicroTrimView.ProgressListener trim4Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Same effect as trim3Listener: key trim4 and channel three.
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", progress);
            }
            droneController.setChannelOneTrim(progress);
        }
    };

    // 录像计时, 红点隔秒闪烁
    private Runnable dotBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 0.04 s, which matches the default 40 ms repost interval (1000 / 25
            // fps). After about 25 ticks the displayed time reaches one second.
            durationSeconds = durationSeconds + 0.04F;
            elapsedSeconds = (int) durationSeconds;
            // The interval is recalculated every tick, so a new recordFrameRate takes effect on the
            // next repost; for example, 20 fps gives 50 ms.
            frameInterval = 1000 / recordFrameRate;
            String formatted = TimeFormatter.formatSeconds(elapsedSeconds);
            recordTimeLabel.setText(formatted);
            // The dot is cleared on even seconds and shown on odd seconds, so it blinks with a
            // two-second period.
            if (elapsedSeconds % 2 == 0) {
                recordIcon.setBackgroundResource(0);
            } else {
                recordIcon.setBackgroundResource(R.mipmap.ic_red_dot);
            }
            // The runnable reposts itself on eventHandler and keeps running until it is removed
            // from that handler.
            eventHandler.postDelayed(dotBlinkRunnable, frameInterval);
        }
    };

    private SeekBar.OnSeekBarChangeListener distanceChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values below 15 are raised to 15, so both the label and the stored drone setting
            // have a floor of 15.
            if (progress < 15) {
                progress = 15;
            }
            double value = progress;
            String unit;
            // Feet only change the label: progress 50 shows "164ft" (50 × 3.28, truncated), while
            // the controller still stores 50.
            if (useFeet) {
                value *= 3.28;
                unit = "ft";
            } else {
                unit = "m";
            }
            // Each slider writes its own drone info field: first to timeoutMs, second to
            // bufferSize, third to retryLimit. Each also updates its own label.
            if (seekBar == heightLimitSeekBar) {
                heightLimitText.setText((int) value + unit);
                droneController.getDroneInfo().heightLimit = progress;
            } else if (seekBar == distanceLimitSeekBar) {
                distanceLimitText.setText((int) value + unit);
                droneController.getDroneInfo().distanceLimit = progress;
            } else if (seekBar == returnHeightSeekBar) {
                returnHeightText.setText((int) value + unit);
                droneController.getDroneInfo().returnHeight = progress;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == heightLimitSeekBar || seekBar == distanceLimitSeekBar) {
            } else if (seekBar == returnHeightSeekBar) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    private SeekBar.OnSeekBarChangeListener cameraSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Defaults shared by the branches: the first label string, ISO value 3 and an empty EV
            // label.
            String modeName = "\u81ea\u52a8";
            int mappedIsoValue = 3;
            String evName = "";
            // For the exposure mode slider, progress 0 keeps the default label and 1 to 4 pick
            // fixed labels. The raw progress is passed as the white balance index.
            if (seekBar == exposureModeSeekBar) {
                if (progress != 0) {
                    if (progress == 1) {
                        modeName = "\u65e5\u5149";
                    } else if (progress == 2) {
                        modeName = "\u591a\u4e91";
                    } else if (progress == 3) {
                        modeName = "\u8367\u5149\u706f";
                    } else if (progress == 4) {
                        modeName = "\u767d\u70bd\u706f";
                    } else {
                        modeName = "";
                    }
                }
                batteryText.setText(modeName);
                if (cameraController != null) {
                    cameraController.getPhotoTask().setWhiteBalance(progress);
                }
            } else if (seekBar == isoSeekBar) {
                // The ISO slider maps progress to a camera value: 0 gives -2 with the default
                // label, 1 gives -1 with "200", and so on up to 4, which gives 2 with "1600". Any
                // other progress gives value 0 and an empty label.
                if (progress == 0) {
                    mappedIsoValue = -2;
                } else if (progress == 1) {
                    mappedIsoValue = -1;
                    modeName = "200";
                } else if (progress == 2) {
                    modeName = "400";
                    mappedIsoValue = 0;
                } else if (progress == 3) {
                    modeName = "800";
                    mappedIsoValue = 1;
                } else if (progress == 4) {
                    modeName = "1600";
                    mappedIsoValue = 2;
                } else if (progress == 5) {
                    modeName = "3200";
                } else {
                    mappedIsoValue = 0;
                    modeName = "";
                }
                isoText.setText(modeName);
                // ISO is sent only when there is a controller and camera property 20496 is
                // supported; the label changes either way.
                if (cameraController != null && camera.isSupported(20496)) {
                    camera.setIso(mappedIsoValue);
                }
            } else if (seekBar == evSeekBar) {
                // EV labels run from "-2" to "2" for progress 0 to 4.
                if (progress == 0) {
                    evName = "-2";
                } else if (progress == 1) {
                    evName = "-1";
                } else if (progress == 2) {
                    evName = "0";
                } else if (progress == 3) {
                    evName = "1";
                } else if (progress == 4) {
                    evName = "2";
                }
                evText.setText(evName);
                // The EV value sent is the raw progress from 0 to 4, not the signed label, so the
                // receiver must apply the offset.
                if (cameraController != null) {
                    cameraController.getFileListTask().setExposureValue(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Posted 2000 ms after a thumbnail is shown; it is removed first, so repeated thumbnail
     * messages restart the delay instead of stacking.
     */
    private Runnable clearPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // The image view drops its reference before the bitmap is recycled, so it never draws
            // a recycled bitmap.
            gestureThumb.setImageBitmap(null);
            gestureThumb.setVisibility(View.GONE);
            // 回收拍照后的预览
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
                previewBitmap = null;
                System.gc();
            }
        }
    };
    private int elapsedSeconds = 0;
    private float durationSeconds = 0.0F;
    /**
     * Base for zoom steps: a gpsFix of 1 calls setZoom with zoomLevel - 0.1 and a gpsFix of 2 with
     * zoomLevel + 0.1.
     */
    private float zoomLevel = 1.0F;
    /**
     * Crop rectangle for saved photos. The offsets are negated when passed to
     * BitmapTransformer.crop.
     */
    private float photoScale = 1.0F;
    private float photoRotation = 0.0F;
    private float dragStartX = 0.0F;
    private float dragStartY = 0.0F;
    private float cropOffsetX = 0.0F;
    private float cropOffsetY = 0.0F;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private boolean rotationTapped = false;
    private boolean isMultiTouch = false;

    View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is forwarded, and only while the panel is running with its callback
            // enabled; menu item 7 can enable that callback.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (gestureDetector != null && gestureDetector.isRunning()
                        && gestureDetector.isCallbackEnabled()) {
                    gestureDetector.touchAt(event.getX(), event.getY());
                }
            }
            // Returning true consumes every event, so this view keeps receiving the rest of each
            // gesture.
            return true;
        }
    };

    // 画面的拖动、缩放与旋转
    /**
     * Read at bind time and attached to leftPanel2 together with the click listener. If it is
     * still null then, the view gets no touch handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                // Start point and touch distance are saved as baselines for the move and up
                // handling below.
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    lastTouchDistance = LanguageUtil.distanceFromScreenCenter(event);
                    long now = System.currentTimeMillis();
                    rotationTapped = false;
                    // 双击恢复
                    if (now - lastTapTime < 300L && !isMultiTouch) {
                        resetPreviewTransform();
                    }
                    // Saved after the double-tap test so it compares against the previous tap.
                    lastTapTime = now;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Press duration is measured from this gesture's ACTION_DOWN, because
                    // lastTapTime was set there.
                    long pressDuration = System.currentTimeMillis() - lastTapTime;
                    double dy = LanguageUtil.delta(event.getY(), touchDownY);
                    if (isCalibrating) {
                        // While calibrating, a quick downward swipe (under 200 ms and more than a
                        // third of the screen height) is ignored.
                        if (pressDuration < 200L && dy > MainApplication.screenHeight / 3.0F) {
                            // 快速下滑: 不处理
                        } else if (rotationTapped) {
                            // A tapped rotation snaps the video: touching the right half gives 0°,
                            // the left half 180°. Scale goes back to 1, and photoRotation records the
                            // angle.
                            if (touchDownX >= MainApplication.screenWidth / 2.0F) {
                                videoView.setRotation(0);
                                photoRotation = 0.0F;
                            } else {
                                videoView.setRotation(180);
                                photoRotation = 180.0F;
                            }
                            videoView.setScale(1.0F, 1.0F);
                            photoScale = 1.0F;
                        }
                    }
                    // After every lift the start point is cleared, and the current zoom and pan
                    // offsets become the base for the next gesture.
                    touchDownX = 0.0F;
                    touchDownY = 0.0F;
                    photoScale = zoomLevel;
                    dragStartX = cropOffsetX;
                    dragStartY = cropOffsetY;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!isMultiTouch) { // 单点拖动旋转或位移画面
                        // In calibration, finger distance changes zoom: new zoom = zoomLevel +
                        // moved / screenWidth × 10. On a 1080-pixel-wide screen, moving 108 px
                        // adds 1.0.
                        if (isCalibrating) {
                            currentTouchDistance = LanguageUtil.distanceFromScreenCenter(event);
                            double startZoom = zoomLevel;
                            double moved = currentTouchDistance - lastTouchDistance;
                            float zoom = (float) (startZoom + moved / MainApplication.screenWidth * 10.0);
                            photoScale = zoom;
                            setZoom(zoom);
                            lastTouchDistance = currentTouchDistance;
                            // The rotation is the angle of the raw touch point around the screen
                            // centre, so dragging in a circle turns the video.
                            int rotAngle = LanguageUtil.angle(event.getRawX(), event.getRawY(),
                                    MainApplication.screenWidth / 2.0F, MainApplication.screenHeight / 2.0F);
                            videoView.setRotation(rotAngle);
                            photoRotation = rotAngle;
                        } else {
                            // Panning uses the offset from the ACTION_DOWN point, not from the
                            // previous move event.
                            float offsetX = touchDownX - event.getX();
                            float offsetY = touchDownY - event.getY();
                            panView(offsetX, offsetY);
                        }
                    } else if (!isCalibrating) { // 双点水平移动,改变焦距
                        // Two-finger zoom shows a label and adds spacing change × 3 / view width
                        // to zoomLevel. On a 1920-pixel view, spreading 640 px adds 1.0.
                        zoomScaleText.setVisibility(View.VISIBLE);
                        double fingerDist = LanguageUtil.spacing(event) - pinchStartSpacing;
                        int width = videoView.getWidth();
                        float zoomFactor = (float) (zoomLevel + fingerDist * 3.0 / width);
                        setZoom(zoomFactor);
                        pinchStartSpacing = LanguageUtil.spacing(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Pointer spacing captured when the second finger lands is the baseline for
                    // pinch zoom.
                    pinchStartSpacing = LanguageUtil.spacing(event);
                    isMultiTouch = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting any extra finger ends multi-touch, hides the zoom label and returns
                    // moves to single-finger handling.
                    isMultiTouch = false;
                    zoomScaleText.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the view's own touch handling run too. Later events reach this
            // listener only if that view consumes ACTION_DOWN.
            return false;
        }
    };
    /**
     * When true, resetRecordTimer also stops the countdown and the music player.
     */
    private boolean musicSelected = false;
    private int projectionMode = 0;
    // 播放暂停标记
    private boolean isAutoPlay = true;
    /**
     * Countdown length in milliseconds. It is read once when the RecordCountdownTimer is first
     * built and is shown in whole seconds, so 90000 shows as the formatted 90 seconds.
     *
     * Set from the chosen song's duration in setMusicSelected and set back to 0 when the music is
     * cleared.
     */
    public int countdownMillis = 0;
    /**
     * While true, a tap on overlayIconH or downArrowButton takes the next panorama frame instead
     * of scheduling message 2561.
     *
     * When a capture is taken with this set, the frame is saved through savePanorama instead of as
     * a normal photo.
     */
    boolean isPanoramaMode = false;
    int pageSize = 10;
    int panoramaType = 0;
    int panoramaFrameCount = 1;
    List<FileInfo> fileList = new LinkedList<>();

    private OnViewActionListener thumbItemListener = new OnViewActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger.warning(className,
                    "\u5168\u666f onItemClick pos =" + position + ", " + thumbAdapter.getItemCount());
            // A merge needs more than two thumbnails and mergeReady; clearing mergeReady first
            // makes extra taps ignored until something sets it back.
            if (thumbAdapter != null && thumbAdapter.getItemCount() > 2) {
                if (mergeReady) {
                    LogHelper.showToast(getString(R.string.wait_a_moment));
                    emptyMediaText.setText(R.string.wait_a_moment);
                    // The merge counter restarts at zero for every new merge.
                    mergeCount = 0;
                    mergeReady = false;
                    mergePanorama();
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    };
    /**
     * Default recording frame rate; the blink runnable divides 1000 by it, so it must stay
     * non-zero.
     */
    private int recordFrameRate = 25;
    /**
     * Starts at 40 ms to match 25 fps, and is recomputed by the blink runnable each tick.
     */
    private int frameInterval = 40;
    // 自动控制标记
    private boolean rockerOverlayShown = false;
    private boolean useHardDecoder = true;
    private int videoFps = 30;
    private String videoCodec = "H264";
    private int streamType = 0;
    private boolean surfaceRestarted = false;

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // New surface sizes go to the video view and then to the streaming control, if one
            // exists.
            videoView.setSurfaceSize(width, height);
            videoView.updateLayout();
            if (streamController != null) {
                streamController.setViewSize(width, height);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A recreated surface, such as after resuming, restarts the stream only while the
            // session is connected; surfaceRestarted records that restart.
            if (cameraSession != null && cameraSession.isConnected()) {
                Logger.debug(className, "from onResume...");
                surfaceRestarted = true;
                startIcatchPreview();
            }
            // The render listener is set up for every new surface, connected or not.
            initVideoView();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface always stops the stream, so a surface must exist before streaming
            // starts again.
            stopPreview();
        }
    };

    public VideoIcatchFragment() {
        errorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
                Logger.debug(className, "Error: framework_err=" + frameworkErr + ",impl_err=" + implErr);
                onDeviceDisconnected();
                loadingBar.setVisibility(View.GONE);
                if (frameworkErr == -10000) {
                    return true;
                }
                NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_tips);
                builder.setMessage(R.string.fail_to_play);
                builder.setRefuseButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(className, "onActivityCreated");
        // Coordinates are stored as integers scaled by 10^7: a stored 225000000 loads as 22.5.
        // Missing keys give 0.0.
        droneLatitude = PrefsUtil.getPrefs(application).getInt("drone_latitude", 0) / 1E07;
        droneLongitude = PrefsUtil.getPrefs(application).getInt("drone_longitude", 0) / 1E07;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 4133 and 4135 ignore the result code; while connected, each sends message 2562
        // after 600 ms.
        if (requestCode == 4133) {
            if (application.deviceConnected) {
                eventHandler.sendMessageDelayed(eventHandler.obtainMessage(2562), 600L);
            }
        } else if (requestCode == 4135) {
            refreshSdCardState();
            deviceMode = application.getDeviceInfo().getMode();
            if (application.deviceConnected) {
                eventHandler.sendMessageDelayed(eventHandler.obtainMessage(2562), 600L);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10086 && data != null
                && data.getParcelableExtra("data") != null) {
            currentSong = (Song) data.getParcelableExtra("data");
            setMusicSelected(true);
        }
    }

    /*
     * Handles every tap on a drone flight-control screen inside one onClick method, which finds the
     * pressed view by comparing it against widget fields. Each branch plays a click sound, flips a
     * flag or a panel's visibility, and then either calls droneController directly or posts a numbered
     * message to eventHandler, often with a delay, so the effect happens later on the handler's
     * thread. Map-related taps read positions from mapView, scale WGS-84 degrees by 1e7 into ints and
     * pass them to the controller. Flags such as vrModeOn, fullscreenOn, comlandActive and
     * motorsUnlocked are shared between branches, and the end of onClick uses the first two to restart an
     * auto-hide timer.
     */

    /*
     * Widget fields are matched by identity in onClick, so each must hold the exact view instance that
     * delivers the click; a field left null never matches, because onClick rejects null views.
     */
    ImageView overlayIconH;
    private SeekBar exposureSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;
    private SeekBar sharpnessSeekBar;
    private RadioGroup frameRateGroup;
    ImageView trimPanelButton;
    private RadioGroup qualityGroup;
    private RadioGroup isoGroup;
    private RadioGroup sceneGroup;
    ImageView infoIcon;
    private View touchOverlay;
    ImageView previewToggleButton;
    private RadioButton defaultModeButton;
    private TextView statusText1;
    private boolean viewCreated;
    /**
     * When true, previewToggleButton shows a toast and leaves isCalibrating unchanged.
     */
    private boolean isPlayerUnsupported;
    /**
     * Flipped by gpsLockButton. While it is false and application.gpsSupported is true, takeoff
     * is refused with a toast. The controller's auto flag is always set to the opposite of this
     * value.
     */
    private boolean motorsUnlocked;
    private TextView statusText3;
    private View settingView;
    private View settingLayout;
    ImageView infoButton;
    private CameraDevice cameraSession;
    private int pageIndex = 1;
    private float scaleRatio = MainApplication.screenHeight / 720;
    // 滤镜相关
    /**
     * Current video filter. exitPastimeButton resets it and calls videoView.setFilter(0) only when
     * it is non-zero, which avoids a redundant call.
     */
    private int filterIndex;
    /**
     * Decides whether musicButton stops the music through setMusicSelected(false) or opens the
     * music library.
     */
    boolean isMusicPlaying;

    /**
     * Compares v with each widget field in turn, and the first match wins, so a view stored in two
     * fields runs only the earlier branch. Many branches end by posting a delayed handler message
     * instead of changing state at once. Early returns inside branches skip the timer update at
     * the bottom.
     */
    @Override
    public void onClick(View v) {
        // Stays false unless the rocker branch finds manualView not visible, in which case the
        // overlay is shown.
        boolean showManual = false;
        // Drops taps for which isFastClick(300) is true, null views, and clicks after the fragment
        // has left its activity; many branches cast getActivity() to MainActivity and would fail
        // without it.
        if (!LanguageUtil.isFastClick(300) && v != null && getActivity() != null) {
            // Leaving the screen clears the capture, landing and fullscreen flags and switches
            // back to manual mode before the back press is forwarded.
            if (v == backButton) {
                SoundPlayer.getInstance().playEffect(2);
                vrModeOn = false;
                comlandActive = false;
                fullscreenOn = false;
                enterManualMode();
                getActivity().onBackPressed();
                // The flight log is saved only if more than 10 seconds have elapsed. It gets a new
                // start date, is written to Flight.txt under the record path, and is then reset so
                // the next flight starts empty.
                if (application.flightRecord.updateDuration(System.currentTimeMillis()) > 10) {
                    application.flightRecord.setDate(new Date());
                    FileIoUtils.writeObjectToFile(StoragePaths.recordPath, "Flight.txt", application.flightRecord, false, false);
                    application.flightRecord.reset();
                }
            } else if (v == playButton) {
                // Only the auto-hide rescheduling below applies.
            } else if (v == overlayIconI || v == leftArrowButton) {
                // Removing a pending message before posting again means several taps within 600 ms
                // produce one message, 600 ms after the last tap.
                eventHandler.removeMessages(MSG_RECORD_KEY);
                eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 600L);
            } else if (v == overlayIconH || v == downArrowButton) {
                // In panorama mode the tap takes the next frame of the preview and returns,
                // skipping the timer logic at the bottom.
                if (isPanoramaMode) {
                    requestFrameCapture();
                    return;
                }
                eventHandler.removeMessages(MSG_PHOTO_KEY);
                eventHandler.sendEmptyMessageDelayed(MSG_PHOTO_KEY, 600L);
            } else if (v == cameraSwitchButton) {
                // Without a rear camera only a toast is shown, with no click sound.
                if (application.getDeviceInfo().isDualCamera()) {
                    SoundPlayer.getInstance().playEffect(2);
                    // When isReady is true nothing is scheduled; otherwise repeated taps collapse
                    // into one message 2568, 400 ms after the last tap.
                    if (!isReady) {
                        eventHandler.removeMessages(2568);
                        eventHandler.sendEmptyMessageDelayed(2568, 400L);
                    }
                } else {
                    LogHelper.showToast("Have not rear camera!");
                }
            } else if (v == rockerButton) {
                SoundPlayer.getInstance().playEffect(2);
                // Rocker mode 1 blocks the manual overlay with a message and returns early.
                if (MainApplication.rcControlType == 1) {
                    LogHelper.showToast(getString(R.string.rocker_msg));
                    return;
                }
                // Visibility 0 is View.VISIBLE, so this shows manualView when it is hidden and
                // hides it when it is shown.
                if (manualView.getVisibility() != 0) {
                    showManual = true;
                }
                setOverlayVisible(showManual, false);
            } else if (v == manualToggleButton) {
                SoundPlayer.getInstance().playEffect(2);
                // With manualView shown, each tap flips motionModeActive and toggles motion mode.
                // Otherwise the flag is cleared and manual mode is entered, so from the hidden
                // state the button always ends unselected.
                if (manualView.getVisibility() == 0) {
                    motionModeActive = !motionModeActive;
                    toggleMotionMode();
                } else {
                    motionModeActive = false;
                    enterManualMode();
                }
                manualToggleButton.setSelected(motionModeActive);
            } else if (v == ivRecordButton) {
                SoundPlayer.getInstance().playEffect(2);
                // Ignored while the camera session is disconnected. Turning auto capture on clears
                // fullscreenOn and uses screen mode 1; turning it off sets fullscreenOn and uses
                // mode 0, so the two flags always end opposite after this branch.
                if (cameraSession.isConnected()) {
                    vrModeOn = !vrModeOn;
                    if (vrModeOn) {
                        fullscreenOn = false;
                        stopPlayback(false);
                        videoView.setScreenMode(1);
                    } else {
                        fullscreenOn = true;
                        stopPlayback(true);
                        videoView.setScreenMode(0);
                    }
                }
            } else if (v == flipButton) {
                SoundPlayer.getInstance().playEffect(2);
            } else if (v == distanceLabel) {
                SoundPlayer.getInstance().playEffect(2);
                showQualityDialog(getContext());
            } else if (v == menuButton) {
                SoundPlayer.getInstance().playEffect(2);
                // Visibility 8 is View.GONE. The bottom bar is hidden on every tap, while the
                // avatar alternates between sliding out and sliding in with the current selection.
                bottomBarLayout.setVisibility(8);
                if (avatarImage.getVisibility() == 0) {
                    avatarImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    avatarImage.setVisibility(8);
                } else {
                    avatarImage.setSelectState(selectedIndex);
                    avatarImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                    avatarImage.setVisibility(0);
                }
            } else if (v == ivRecordIndicator) {
                SoundPlayer.getInstance().playEffect(2);
                // Toggles the activity-wide controlSyncPending flag. Clearing it removes any
                // pending 2577 and posts a new one after 10 ms. Setting it posts 2577 after 4000
                // ms without removing an earlier one.
                if (((MainActivity) getActivity()).controlSyncPending) {
                    ((MainActivity) getActivity()).controlSyncPending = false;
                    ivRecordIndicator.setSelected(false);
                    eventHandler.removeMessages(2577);
                    eventHandler.sendEmptyMessageDelayed(2577, 10L);
                } else {
                    ((MainActivity) getActivity()).controlSyncPending = true;
                    ivRecordIndicator.setSelected(true);
                    eventHandler.sendEmptyMessageDelayed(2577, 4000L);
                }
            } else if (v == takeoffButton) {
                if (cameraSession.isConnected()) {
                    SoundPlayer.getInstance().playEffect(2);
                    // With supportsFeature true, takeoff and landing require motorsUnlocked; otherwise
                    // the check is skipped.
                    if (!motorsUnlocked && application.gpsSupported) {
                        LogHelper.showToast(getString(R.string.gps_unlock_msg));
                        return;
                    }
                    // Nothing is sent until onConfirm runs. comlandActive is read again there, so
                    // its value at confirm time decides the command, not its value when the dialog
                    // opened.
                    SliderDialog confirmDialog = new SliderDialog(getActivity(), new ActionListener() {
                        @Override
                        public void onConfirm() {
                            // On devices without the feature, the button icon is set to the
                            // opposite action of the command just sent.
                            if (!comlandActive) {
                                droneController.takeOff();
                                if (!application.gpsSupported) {
                                    takeoffButton.setImageResource(R.mipmap.btn_comland);
                                }
                            } else {
                                droneController.land();
                                if (!application.gpsSupported) {
                                    takeoffButton.setImageResource(R.mipmap.btn_rising);
                                }
                            }
                            // Posted one second after confirming, whichever command was sent.
                            eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                        }

                        @Override
                        public void onCancel() {
                            SoundPlayer.getInstance().playEffect(2);
                        }
                    });
                    // The dialog's texts and icon match the action that onConfirm will send for
                    // the current comlandActive value.
                    if (!comlandActive) {
                        confirmDialog.setContent(R.string.take_off, R.string.takeoff_msg, R.string.takeoff_detail, R.mipmap.btn_rising);
                    } else {
                        confirmDialog.setContent(R.string.con_land, R.string.land_msg, R.string.land_detail, R.mipmap.btn_comland);
                    }
                    confirmDialog.show();
                }
            } else if (v == fileButton || v == fileButtonAlt || v == folderButton) {
                SoundPlayer.getInstance().playEffect(2);
                // The gallery opens only when MainActivity reports storage permission; otherwise
                // nothing happens beyond the sound.
                if (((MainActivity) getActivity()).checkStoragePermission()) {
                    ((MainActivity) getActivity()).openGallery();
                }
            } else if (v == emergencyStopButton) {
                if (cameraSession.isConnected()) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Calls release on the controller, marks the button selected and posts 2577 a
                    // second later. While disconnected the tap is ignored with no sound.
                    droneController.emergencyStop();
                    emergencyStopButton.setSelected(true);
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                }
            } else if (v == leftPanel2 || v == infoButton) {
                // In auto capture, each tap flips fullscreenOn and passes the new value to
                // stopPlayback.
                if (vrModeOn) {
                    fullscreenOn = !fullscreenOn;
                    stopPlayback(fullscreenOn);
                }
                // Shows the map and side panels only when both they and functionView are hidden;
                // the extra panel and leftPanel2 appear only on devices with the feature.
                if (mapFineLayout.getVisibility() != View.VISIBLE && functionView.getVisibility() != View.VISIBLE) {
                    functionView.setVisibility(View.INVISIBLE);
                    mapFineLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                    mapFineLayout.setVisibility(View.VISIBLE);
                    gpsStateLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                    gpsStateLayout.setVisibility(View.VISIBLE);
                    funcLayoutLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    funcLayoutLeft.setVisibility(View.VISIBLE);
                    if (application.gpsSupported) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                        extraPanel.setVisibility(View.VISIBLE);
                        leftPanel2.setVisibility(View.VISIBLE);
                    }
                    setOverlayVisible(rockerOverlayShown, true);
                }
                // Each such tap also closes the trim panel if it is open.
                if (leftTrimPanel.getVisibility() == View.VISIBLE) {
                    leftTrimPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    leftTrimPanel.setVisibility(View.GONE);
                }
            } else if (v == exitPastimeButton || v == evSeekBar) {
                SoundPlayer.getInstance().playEffect(2);
                avatarImage.setVisibility(8);
                // The avatar is hidden even when isLocalRecording then blocks the rest of this branch.
                if (isLocalRecording) {
                    return;
                }
                // Collapses the preview layout first, so the panel swap below starts from the
                // non-preview state.
                if (cameraPreviewActive) {
                    togglePreviewLayout();
                }
                // functionView and the map panels swap places. If functionView is hidden it is
                // shown and the panels slide out to INVISIBLE (4); otherwise it becomes INVISIBLE
                // and they slide back in.
                if (functionView.getVisibility() != 0) {
                    functionView.setVisibility(0);
                    mapFineLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    mapFineLayout.setVisibility(4);
                    gpsStateLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    gpsStateLayout.setVisibility(4);
                    funcLayoutLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    funcLayoutLeft.setVisibility(4);
                    if (application.gpsSupported) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                        extraPanel.setVisibility(4);
                    }
                    leftPanel2.setVisibility(4);
                    // Showing the function view ends auto capture and restores screen mode 0 while
                    // connected.
                    if (cameraSession.isConnected()) {
                        vrModeOn = false;
                        videoView.setScreenMode(0);
                    }
                } else {
                    functionView.setVisibility(4);
                    mapFineLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                    mapFineLayout.setVisibility(View.VISIBLE);
                    gpsStateLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                    gpsStateLayout.setVisibility(View.VISIBLE);
                    funcLayoutLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    funcLayoutLeft.setVisibility(View.VISIBLE);
                    if (application.gpsSupported) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                        extraPanel.setVisibility(0);
                        leftPanel2.setVisibility(0);
                    }
                    // Leaving the function view also resets the preview transform, calibration,
                    // filter and music to their defaults.
                    resetPreviewTransform();
                    isCalibrating = false;
                    if (filterIndex != 0) {
                        filterIndex = 0;
                        videoView.setFilter(0);
                    }
                    if (musicSelected) {
                        setMusicSelected(false);
                    }
                }
                setOverlayVisible(rockerOverlayShown, true);
            } else if (v == filterButton) {
                SoundPlayer.getInstance().playEffect(2);
                showFilterDialog();
            } else if (v == overlayIconR) {
                SoundPlayer.getInstance().playEffect(2);
                bottomBarLayout.setVisibility(8);
                avatarImage.setVisibility(8);
                leftTrimPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                leftTrimPanel.setVisibility(View.VISIBLE);
            } else if (v == returnHomeButton) {
                SoundPlayer.getInstance().playEffect(2);
                droneController.returnHome();
                eventHandler.sendEmptyMessageDelayed(2577, 1000L);
            } else if (v != flightModeText && v != gpsFlightModeText) {
                if (v == hideRightLabel) {
                    SoundPlayer.getInstance().playEffect(2);
                    leftTrimPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    leftTrimPanel.setVisibility(8);
                } else if (v == infoIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                } else if (v == previewToggleButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    // An unsupported player gets a toast and returns before the calibration flag
                    // is touched.
                    if (isPlayerUnsupported) {
                        LogHelper.showToast(R.string.player_not_support_dev);
                        return;
                    }
                    // Flips calibration and reapplies the preview transform so the new state takes
                    // effect.
                    isCalibrating = !isCalibrating;
                    resetPreviewTransform();
                } else if (v == gpsLockButton) {
                    // Ignored during landing; returns before the sound and the timer update.
                    if (comlandActive) {
                        return;
                    }
                    SoundPlayer.getInstance().playEffect(2);
                    // Locking sets the controller's auto flag to false and unlocking sets it to
                    // true. setLockState updates the view, and 2577 follows a second later.
                    motorsUnlocked = !motorsUnlocked;
                    if (motorsUnlocked) {
                        this.droneController.setAutoFlag(false);
                    } else {
                        this.droneController.setAutoFlag(true);
                    }
                    setLockState(motorsUnlocked);
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                } else if (v == gpsViewsButton) {
                    togglePreviewLayout();
                } else if (v == offlineButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    startActivity(new Intent(getActivity(), OfflineActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else if (v == calibrateButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    this.droneController.connect();
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                } else if (v == gyroCalibrateButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Feature-gated actions show a toast and return on unsupported devices, which
                    // also skips the timer update.
                    if (!application.gpsSupported) {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                        return;
                    }
                    this.droneController.calibrateGyro();
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                } else if (v == compassCalibrateButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (!application.gpsSupported) {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                        return;
                    }
                    // 2577 is posted before the dialog opens, so it fires a second later
                    // regardless of what the dialog does.
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                    showCalibrationDialog();
                } else if (v == mapModeButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    // The mode group and the fine-tune layout are exclusive: opening either one
                    // hides the other.
                    if (mapModeGroup.getVisibility() == View.VISIBLE) {
                        mapModeGroup.setVisibility(View.GONE);
                    } else {
                        mapModeGroup.setVisibility(View.VISIBLE);
                    }
                    mapFineLayout.setVisibility(View.GONE);
                } else if (v == batteryIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (!application.gpsSupported) {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                        return;
                    }
                    // Toggles fine-tune visibility and always closes the mode group.
                    if (mapFineLayout.getVisibility() == View.VISIBLE) {
                        mapFineLayout.setVisibility(View.GONE);
                    } else {
                        mapFineLayout.setVisibility(View.VISIBLE);
                    }
                    mapModeGroup.setVisibility(View.GONE);
                } else if (v == gpsIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    // In flight states 1 and 2 this button calls disconnect and returns before any
                    // position is sent.
                    int state = this.droneController.modeIndex;
                    if (state == 1 || state == 2) {
                        this.droneController.disconnect();
                        return;
                    }
                    // With neither waypoint nor touch-draw mode on, a single target is sent. This
                    // is the user's self point with its limit, offset and step when one exists,
                    // otherwise the current position with the fixed values 10, 5 and 1.
                    if (!mapView.waypointMode && !mapView.touchDrawEnabled) {
                        if (mapView.followSelf) {
                            if (mapView.selfPoint != null) {
                                CoordinateUtil.Pair position = mapView.getSelfWGS84();
                                // Degrees are multiplied by 1e7 and truncated to int, so
                                // 22.5431234 becomes 225431234. A longitude of 180 gives 1.8e9,
                                // which stays under Integer.MAX_VALUE of about 2.147e9.
                                int latScaled = (int) (position.getLatitude() * 1.0E7d);
                                int lonScaled = (int) (position.getLongitude() * 1.0E7d);
                                this.droneController.sendFullFrame(mapView.selfPoint.limit, mapView.selfPoint.offset, mapView.selfPoint.step, latScaled, lonScaled, 0);
                            } else {
                                CoordinateUtil.Pair position = mapView.getCurrentWGS84();
                                int latScaled = (int) (position.getLatitude() * 1.0E7d);
                                int lonScaled = (int) (position.getLongitude() * 1.0E7d);
                                this.droneController.sendFullFrame(10, 5, 1, latScaled, lonScaled, 0);
                            }
                            // Headless mode is turned on after either single-point send, but not
                            // when followSelf is false.
                            this.droneController.startSurroundSending(true);
                        } else {
                            LogHelper.showToast(getString(R.string.no_data_tip));
                        }
                    } else if (mapView.waypoints.size() > 0) {
                        // The waypoint count is sent first. With flightLocked only the first
                        // waypoint is sent, using its own step; otherwise every waypoint is sent
                        // with step 2.
                        this.droneController.setWaypointCount(mapView.waypoints.size());
                        if (((MainActivity) getActivity()).flightController.sessionActive) {
                            CaptureSettings node = mapView.waypoints.get(0);
                            CoordinateUtil.Pair point = mapView.convertCoordinate(node.latitude, node.longitude);
                            int lat7 = (int) (point.getLatitude() * 1.0E7d);
                            int lon7 = (int) (point.getLongitude() * 1.0E7d);
                            this.droneController.sendFullFrameAlt(lat7, lon7, node.getLevel(), node.getMode(), node.step, 0);
                        } else {
                            // Each waypoint is converted to WGS-84 and scaled by 1e7 like the
                            // single point above, with its list index i as the last argument.
                            for (int i = 0; i < mapView.waypoints.size(); i++) {
                                CaptureSettings node = mapView.waypoints.get(i);
                                CoordinateUtil.Pair pos = mapView.convertCoordinate(node.latitude, node.longitude);
                                int lat7 = (int) (pos.getLatitude() * 1.0E7d);
                                int lon7 = (int) (pos.getLongitude() * 1.0E7d);
                                this.droneController.sendFullFrameAlt(lat7, lon7, node.getLevel(), node.getMode(), 2, i);
                            }
                        }
                        // The light is enabled only after at least one waypoint was sent; an empty
                        // list shows a toast instead.
                        this.droneController.startWaypointSending(true);
                    } else {
                        LogHelper.showToast(getString(R.string.no_data_tip));
                    }
                } else if (v == previewImage) {
                    SoundPlayer.getInstance().playEffect(2);
                    this.droneController.disconnect();
                } else if (v == cameraIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    mapView.reset();
                } else if (v == phoneMapFineButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    mapView.centerOnCurrentLocation(true);
                } else if (v == flipIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    mapView.centerOnDrone(true);
                    // The map always centers on the drone, but the position is saved to
                    // preferences as 1e7-scaled ints only when both coordinates are non-zero.
                    if (droneLatitude != 0.0d && droneLongitude != 0.0d) {
                        PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1.0E7d));
                        PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1.0E7d));
                    }
                } else if (v == followButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Requires a drone position; with one, the button toggles tracking.
                    if (droneLatitude != 0.0d && droneLongitude != 0.0d) {
                        // With a target already set, tracking stops: message 2594 is removed and
                        // both the track and the map are reset.
                        if (mapView.hasTarget()) {
                            eventHandler.removeMessages(2594);
                            mapView.resetTrack();
                            mapView.reset();
                        } else {
                            // Starting tracking opens the preview layout if it is closed, sets the
                            // drone as the target and schedules 2594 in 10 s, replacing any
                            // pending one.
                            if (!cameraPreviewActive) {
                                togglePreviewLayout();
                            }
                            mapView.reset();
                            mapView.setTrackTarget(droneLatitude, droneLongitude);
                            eventHandler.removeMessages(2594);
                            eventHandler.sendEmptyMessageDelayed(2594, 10000L);
                        }
                    } else {
                        LogHelper.showToast(getString(R.string.no_data_tip));
                    }
                } else if (v == expandButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Expand and collapse swap the visibility of the altitude bar and the two
                    // buttons; expand does nothing if the bar is already visible.
                    if (gimbalPitchSeekBar.getVisibility() != View.VISIBLE) {
                        gimbalPitchSeekBar.setVisibility(View.VISIBLE);
                        collapseButton.setVisibility(View.VISIBLE);
                        expandButton.setVisibility(View.INVISIBLE);
                    }
                } else if (v == collapseButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    collapseButton.setVisibility(View.GONE);
                    gimbalPitchSeekBar.setVisibility(View.GONE);
                    expandButton.setVisibility(View.VISIBLE);
                } else if (v == musicNameText) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Opens the music library for a result with request code 10086, then applies
                    // the slide transition.
                    MusicLibraryActivity.startForResult(this, 10086);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else if (v == musicButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (isLocalRecording) {
                        return;
                    }
                    // A chosen song is taken off instead of opening the library; while isLocalRecording is
                    // true, neither happens.
                    if (musicSelected) {
                        setMusicSelected(false);
                    } else {
                        MusicLibraryActivity.startForResult(this, 10086);
                        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                    }
                } else if (v == infoText) {
                    // The three value fields share one input dialog and are told apart by the
                    // index 2, 0 or 1 passed as the second argument.
                    showValueDialog(getString(R.string.input_content_tip), 2);
                } else if (v == labelEighteen) {
                    showValueDialog(getString(R.string.input_content_tip), 0);
                } else if (v == heightText2) {
                    showValueDialog(getString(R.string.input_content_tip), 1);
                }
            } else {
                // statusText1 and statusText2 act only on feature devices; elsewhere they return
                // silently and skip the timer update.
                if (!application.gpsSupported) {
                    return;
                }
                SoundPlayer.getInstance().playEffect(2);
                showGpsCaliDialog();
                eventHandler.sendEmptyMessageDelayed(2577, 1000L);
            }
            // Restart the auto-hide timer while auto capture runs in fullscreen.
            eventHandler.removeMessages(2576);
            // Every click that reaches here cancels the pending 2576 message. It is re-armed for 5
            // s only while both auto capture and fullscreen are on; otherwise it stays cancelled.
            if (vrModeOn && fullscreenOn) {
                eventHandler.sendEmptyMessageDelayed(2576, 5000L);
            }
        }
    }

    /*
     * Hosts the live drone view, with video, map, HUD, status panels and three camera setting pages,
     * and keeps them in step with the Android lifecycle. onCreateView inflates the layout, wires the
     * video views and seek bars, builds the setting pages and takes the drone controller from the host
     * MainActivity. onStart registers the state receiver, and onResume resumes the controller,
     * refreshes the UI, rebroadcasts the RSSI, restarts a pending stream and applies the orientation.
     * onPause, onStop and onDestroy undo that work in the reverse order. Delayed work goes through the
     * inherited eventHandler, so teardown clears its queued messages.
     */
    private LinearLayout obstacleTipLayout;
    /**
     * Tracks whether layoutOptions is visible; onPause resets it to false when it hides that
     * layout.
     */
    private boolean optionsShown;
    private IjkVideoView smallVideoView;
    private AppCompatImageButton playButton;
    private TableLayout hudView;
    StatusPanel statusPanel;
    private boolean isCapturing;
    private DeviceClient deviceClient;
    private boolean isSwitching;
    private boolean isForeground;
    private boolean smallViewPlaying;
    TextView countdownLabel;
    private boolean smallViewShown;
    private boolean needsRelayout;
    private int touchCount;
    /**
     * onStop reads this to stop a running timer through setTimerRunning(false).
     */
    boolean timerRunning;
    /**
     * Cleared in onCreateView; onResume restarts the stream only when this is true and the
     * controller still reports streaming.
     */
    private boolean streamPending;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only when a relayout is pending, message 2560 is queued on the handler.
        if (needsRelayout) {
            // Any queued 2560 message is removed first, so repeated rotations leave exactly one
            // pending instead of a backlog.
            eventHandler.removeMessages(MSG_RECORD_KEY);
            eventHandler.sendEmptyMessage(MSG_RECORD_KEY);
        }
        adjustLayoutForRotation(configuration.orientation);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        Logger.info(className, "onCreateView...");
        streamPending = false;
        // OpenCV, which the stitcher, the frame processor and the detectors use.
        GestureDetector2.initOpenCV(application);
        (rectView = (RectView) (rootView = inflater.inflate(com.ixdafen.rxdrone.R.layout.fragment_video_parent, group, false))
                .findViewById(com.ixdafen.rxdrone.R.id.rect_view)).setOnTouchListener(previewTouchListener);
        IjkVideoView view = (IjkVideoView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_view);
        videoView = view;
        // Mode 2 sets aspect ratio 3 on the main view and mode 1 sets ratio 1; any other mode
        // keeps the view's default.
        int aspectMode = application.getDisplayMode();
        if (aspectMode == 2) {
            view.setAspectRatio(3);
        } else if (aspectMode == 1) {
            view.setAspectRatio(1);
        }
        // The surface holder callback is set here and again after the prepared listener, so both
        // calls pass the same callback object.
        videoView.setmSurfaceHolderCallback(surfaceCallback);
        (smallVideoView = (IjkVideoView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_view_small)).setAspectRatio(3);
        shareTextureView = (ShareTextureView) rootView.findViewById(com.ixdafen.rxdrone.R.id.surface_small);
        playButton = (AppCompatImageButton) rootView.findViewById(com.ixdafen.rxdrone.R.id.rts_play);
        recordIcon = (ImageView) rootView.findViewById(com.ixdafen.rxdrone.R.id.record_flag);
        loadingBar = (ProgressBar) rootView.findViewById(com.ixdafen.rxdrone.R.id.rts_loading);
        TableLayout layout = hudView = (TableLayout) rootView.findViewById(com.ixdafen.rxdrone.R.id.hud_view);
        videoView.setHudView(layout);
        countdownBar = (SeekBar) rootView.findViewById(com.ixdafen.rxdrone.R.id.music_player_progress);
        countdownLabel = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.total_time);
        countdownText = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.current_time);
        playButton.setOnClickListener(this);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setmSurfaceHolderCallback(surfaceCallback);
        videoView.getWidth();
        videoView.getHeight();
        // The three setting pages are inflated with no parent; pageViews and pageTitles keep them
        // in the same order, so index 0 of each belongs together.
        contentView = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout1, null);
        overlayView = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout2, null);
        cameraPage = inflater.inflate(com.ixdafen.rxdrone.R.layout.view_setting_layout3, null);
        (pageViews = new ArrayList<>()).add(contentView);
        pageViews.add(overlayView);
        pageViews.add(cameraPage);
        (pageTitles = new ArrayList<>()).add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_0));
        pageTitles.add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_1));
        pageTitles.add(getString(com.ixdafen.rxdrone.R.string.setting_pager_title_2));
        // Casting getActivity() requires the host to be MainActivity, or this throws
        // ClassCastException; onResume reads the field again in case the activity changed it.
        droneController = ((MainActivity) getActivity()).flightController;
        // The init helpers run only after rootView, the video views and droneController are set,
        // since they read those fields.
        bindViews();
        initMapView(bundle);
        initCircleMenu();
        initSettingViews();
        initPanoPhotoList();
        initStatusViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxMapView view = mapView;
        if (view != null) {
            view.onDestroy();
        }
        Logger.info(className, "onDestroy ");
        DeviceClient client = this.deviceClient;
        // The client is released once and then nulled, so a repeated onDestroy does not release it
        // twice.
        if (client != null) {
            client.release();
            this.deviceClient = null;
        }
        // A null token makes Handler drop every queued message and runnable, so none of them can
        // reach views after destruction.
        eventHandler.removeCallbacksAndMessages(null);
        BaseDialogFragment fragment = notifyDialog;
        if (fragment != null) {
            // dismiss is called only for a showing dialog; the reference is dropped either way.
            if (fragment.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Options and panels are hidden before the stream pauses, so a resumed fragment starts
        // with a clean overlay.
        optionsLayoutShown = false;
        layoutOptions.setVisibility(View.GONE);
        hidePanels();
        Logger.info(className, "onPause ");
        // Streaming pauses and tasks are cancelled before the map and panels pause.
        pauseStreaming();
        cancelTasks();
        touchCount = 0;
        RxMapView view = mapView;
        if (view != null) {
            view.onPause();
        }
        InfoPanel panel = this.infoPanel;
        if (panel != null) {
            panel.onPause();
        }
        isAutoCentering = false;
        StatusPanel status = statusPanel;
        if (status != null) {
            status.onPause();
        }
        // Last known drone position, stored as degrees * 1e7
        if (droneLatitude != 0.0 && droneLongitude != 0.0) {
            // Example: latitude 22.5 is stored as 225000000; the largest magnitude, 180 degrees,
            // gives 1800000000, which still fits in an int.
            PrefsUtil.putInt(getContext(), "drone_latitude", (int) (droneLatitude * 1E07));
            PrefsUtil.putInt(getContext(), "drone_longitude", (int) (droneLongitude * 1E07));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is fetched again on every resume and then resumed before any UI refresh
        // reads its state.
        droneController = ((MainActivity) getActivity()).flightController;
        isCapturing = false;
        isForeground = true;
        isSwitching = false;
        // If the small texture view is hidden, smallViewPlaying is cleared so the state passed to
        // updateViewState matches what is on screen.
        TextureView view = shareTextureView;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            smallViewPlaying = false;
        }
        isPaused = false;
        droneController.resume();
        updateViewState(smallViewShown, true);
        Logger.info(className, "onResume...");
        RxMapView map = mapView;
        if (map != null) {
            map.onResume();
        }
        // The follow and track repeats that cancelTasks dropped at pause start again.
        if (droneController.gpsFollowing && droneController.isConnected()) {
            eventHandler.sendEmptyMessageDelayed(2579, 200);
        }
        if (map != null && map.hasTarget()) {
            eventHandler.sendEmptyMessageDelayed(2594, 10 * 1000);
        }
        refreshUi();
        // The current RSSI is sent as a broadcast so receivers get a value as soon as the fragment
        // returns to the foreground.
        Intent intent = new Intent("com.rxdrone_rssi");
        intent.putExtra("com.rxdrone_rssi_num", application.signalLevel);
        application.sendBroadcast(intent);
        refreshStatus();
        StreamingControl controller = this.streamController;
        // Three conditions must hold: a controller exists, it still streams, and a stream was left
        // pending.
        if (controller != null && controller.isStreaming() && streamPending) {
            Logger.debug(className, "from onResume...0");
            resumeStream();
        }
        // Orientation is skipped entirely when the application sets skipOrientation.
        if (!application.orientationLocked) {
            Configuration configuration = getResources().getConfiguration();
            int orientationMode = application.portraitCode;
            // Mode 0 follows the device's current orientation; modes 1 and 2 force the values of
            // Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
            if (orientationMode == 0) {
                adjustLayoutForRotation(configuration.orientation);
            } else if (orientationMode == 1) {
                adjustLayoutForRotation(1);
            } else if (orientationMode == 2) {
                adjustLayoutForRotation(2);
            }
        }
        // Only flight modes 1 and 2 set the label; any other mode leaves the previous text.
        if (droneController.getDroneInfo().flightMode == 1) {
            flightModeText.setText(com.ixdafen.rxdrone.R.string.gps_gps_mode);
        } else if (droneController.getDroneInfo().flightMode == 2) {
            flightModeText.setText(com.ixdafen.rxdrone.R.string.althold);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(className, "onStart...");
        registerEventReceiver();
        RxMapView view = mapView;
        if (view != null) {
            view.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(className, "onStop ");
        // The reference is nulled after unregistering, because Context.unregisterReceiver throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (broadcastStateReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(broadcastStateReceiver);
            broadcastStateReceiver = null;
        }
        // Pending 2562 messages are dropped so none fire while the fragment is stopped.
        eventHandler.removeMessages(2562);
        if (timerRunning) {
            setTimerRunning(false);
        }
        RxMapView view = mapView;
        if (view != null) {
            view.onStop();
        }
    }

    /**
     * Asks the user to confirm stopping local recording; the callback may be null, in which case
     * both buttons only close the dialog.
     */
    public void showStopLocalRecordingDialog(ActionListener callback) {
        NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
        builder.setTitle(com.ixdafen.rxdrone.R.string.dialog_tips);
        builder.setMessage(com.ixdafen.rxdrone.R.string.recording_will_stop);
        builder.setRefuseButton(com.ixdafen.rxdrone.R.string.dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured callback is copied to a local and null-checked before onCancel is
                // called.
                ActionListener target = callback;
                if (target != null) {
                    target.onCancel();
                }
            }
        });
        builder.setAgreeButton(com.ixdafen.rxdrone.R.string.dialog_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionListener target = callback;
                if (target != null) {
                    target.onConfirm();
                }
            }
        });
        NotifyDialog dialog = builder.build();
        // With cancelling turned off, only the two buttons can close the dialog; back presses and
        // outside touches do not.
        dialog.setCancelable(false);
        // The dialog is shown only while an activity is attached, under the tag
        // Stop_local_recording.
        if (!dialog.isShowing() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    private void initPanoPhotoList() {
        mediaRecyclerView = (RecyclerView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_pano_photo);
        emptyMediaText = (TextView) rootView.findViewById(com.ixdafen.rxdrone.R.id.video_pano_text);
        obstacleTipLayout = (LinearLayout) rootView.findViewById(com.ixdafen.rxdrone.R.id.tip_bizhang);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mediaRecyclerView.setLayoutManager(manager);
        mediaRecyclerView.addItemDecoration(new SpacesItemDecoration(2));
        mediaRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mediaRecyclerView.setHasFixedSize(true);
        (thumbAdapter = new DeviceMediaThumbAdapter()).setOnItemClickListener(thumbItemListener);
        mediaRecyclerView.setAdapter(thumbAdapter);
    }

    private void refreshCameraSettings() {
        // Moves each camera control to the index of its current value; if no option matches, the
        // index stays 0.
        String[] options = cameraController.getLevelSetting().getOptions();
        int index = 0;
        if (options != null) {
            int length = options.length;
            String current = cameraController.getLevelSetting().getCurrentValue();
            int selected = 0;
            // The loop keeps the last matching index. Example: options A, B, C with current C give
            // progress 2.
            for (int i = 0; i < length; i++) {
                if (options[i] != null && options[i].equals(current)) {
                    selected = i;
                }
            }
            SeekBar bar = exposureModeSeekBar;
            if (bar != null) {
                // The maximum is fixed at 4 whatever the option count, so five positions, 0 to 4,
                // are assumed.
                bar.setMax(4);
                exposureModeSeekBar.setProgress(selected);
            }
        }
        // The offset bar is updated only when property 20496 is supported.
        if (camera.isSupported(20496)) {
            int value = camera.getCurrentValue();
            SeekBar bar = isoSeekBar;
            if (bar != null) {
                // Seek bar starts at 0 for the value -2
                value += 2;
                // Example: a current value of 1 becomes progress 3.
                bar.setProgress(value);
            }
        }
        String[] listOptions = cameraController.getListSetting().getOptions();
        if (listOptions != null) {
            int length = listOptions.length;
            String current = cameraController.getListSetting().getValue();
            int selected = 0;
            // This reuses index, which is still 0 because the level loop used its own counter.
            for (; index < length; index++) {
                if (listOptions[index].equals(current)) {
                    selected = index;
                }
            }
            SeekBar bar = evSeekBar;
            if (bar != null) {
                // The maximum is the last index, so 5 options give positions 0 to 4, one per
                // option.
                length--;
                bar.setMax(length);
                evSeekBar.setProgress(selected);
            }
        }
        String label = cameraController.getLabelSetting().getValue();
        // The label is posted to the UI thread, so this method may run off it; getActivity() must
        // be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.distanceLabel.setText(label);
            }
        });
    }

    /*
     * A partial VideoIcatchFragment whose bindViews method finds the fragment's views under rootView
     * and wires them to this fragment's click handler, a map-type radio group and a vertical pitch
     * seek bar. The seek bar turns slider movement into sendStickPair calls on droneController and
     * posts numbered messages to eventHandler, whose handling is not in this code. Trim listeners are
     * attached one second later through a posted Runnable. Static settings from DisplayConfig and
     * MainApplication then pick panel colours, the controller background image and whether the debug
     * panel shows. droneController and touchListener must already be set when bindViews runs.
     */

    /*
     * The fragment registers itself as the View.OnClickListener, so every view wired with
     * setOnClickListener(this) below sends its taps to this class's onClick.
     */
    /**
     * These widget fields are plain references filled by bindViews. findViewById returns null for
     * an id missing from the inflated layout, and each such field that is later given a listener
     * would then throw a NullPointerException.
     *
     * Made visible with previewBitmap by message 2569 and hidden again through
     * clearPreviewRunnable.
     */
    ImageView backButton, cameraSwitchButton, manualToggleButton, vrButton, menuButton,
            rollButton, takePhotoButton, takeVideoButton,
            fileButton, fileButtonAlt, gestureThumb,
            overlayIconM, exitPastimeButton, downArrowButton, leftArrowButton,
            folderButton, overlayIconR, returnHomeButton, filterButton;
    /**
     * Its image is chosen from status.magneticValue in the telemetry branch.
     *
     * Its image is chosen from status.batteryLevel in the telemetry branch.
     *
     * Switched between the comland and rising icons by message 2580, together with comlandActive.
     */
    ImageView backgroundCtrlButton,
            rockerButton, overlayIconW, overlayIconI, gpsLockButton, takeoffButton,
            gpsStateIcon, magneticIcon, batImage,
            gpsIcon, musicButton;
    /**
     * Fields like this one, with no access modifier, are package-private: any class in
     * com.ixdafen.rxdrone.ui.fragment can read or replace them directly, so a change of type or
     * meaning here must be checked against that package as well as this class.
     */
    private ImageView conTimeImage, mapModeButton,
            batteryIcon, cameraIcon, previewImage,
            cameraIcon2, phoneMapFineButton, flipIcon,
            expandButton, collapseButton;
    private TextView roll_text, pitch_text, yaw_text, lat_text, lon_text;
    private TextView height_text, distance_text;
    private TextView emergencyStopButton, distanceText, exportingText, batteryText2, musicNameText,
            infoText, labelEighteen, heightText2,
            flightModeText, gpsFlightModeText, hideRightLabel, statusText2,
            droneAngleText, droneDistanceText, droneSpeedText, droneMagneticText,
            droneWeixingText, recordTimeLabel, batteryText;
    private LinearLayout leftPanel, gpsStateLayout, bottomPanel, funcLayoutLeft,
            centerPanel, mapFineLayout, gimbalLayout, bottomBarLayout;
    private View functionView, leftPanel2, leftTrimPanel, debugView;
    private RelativeLayout overlayLayout, extraPanel,
            gpsMapLayout, gpsMapSetLayout, mapContainerLayout;
    private RadioGroup modeGroup, handModeGroup, mapModeGroup;
    private AppCompatButton gpsViewsButton, offlineButton;
    private MicroTrimView pitchTrim, rollTrim, microTrimView, throttleTrim;
    /**
     * isAutoCentering gates pitch sends for GpsHyProtocol in the seek bar listener. isActive only
     * decides whether the map-mode change plays a sound. The other flags are reset by every
     * bindViews call.
     *
     * Cleared by message 2582 once the stick pair is sent.
     *
     * Gates message 2576: only when true does it clear fullscreenOn and stop playback.
     *
     * Chooses the photo-key branch: when true a stop is marked pending instead of a photo being
     * taken.
     *
     * Toggled by menu item 101 only while connected; it selects video view screen mode 1 when true
     * and 0 when false.
     *
     * Menu items 1 and 2 call togglePreviewLayout only when this is false, and item 100 calls it
     * only when true, so the toggle is assumed to flip this flag.
     *
     * Flipped by manualToggleButton only while manualView is visible and cleared otherwise; its
     * value is copied into that button's selected state.
     *
     * When true, the video view runs in screen mode 1 and taps on touchOverlay or infoButton flip
     * fullscreenOn; it also gates the 5 s message at the end of onClick.
     *
     * Chooses the takeoff dialog's content and action: false shows the take-off texts and calls
     * flushBuffer on confirm, true shows the landing texts and calls requestStatus. While true,
     * gpsLockButton taps are ignored.
     *
     * Only when both this and vrModeOn are true does onClick schedule message 2576 after
     * 5000 ms.
     *
     * Decides whether togglePreviewLayout runs: exitPastimeButton calls it while this is true,
     * followButton calls it while it is false.
     *
     * Gates the effect sound in every listener below. initSettingViews sets it to false at its
     * start, and a posted task sets it back to true one second later.
     *
     * Flipped at the start of every togglePreviewLayout call; true means the map container sits in
     * gpsMapLayout and the small preview layout is showing.
     *
     * Together with isPanoramaMode, lets a pending capture request take a frame. It also decides
     * whether a rotation change refreshes the video and preview views.
     */
    private boolean isActive, isAutoCentering,
            motionModeActive, vrModeOn, comlandActive,
            fullscreenOn, cameraPreviewActive;

    /**
     * Resolves every view, installs all listeners and applies display settings in one pass. It
     * depends on rootView being inflated and droneController being set. Calling it again rebinds
     * everything and resets the mode flags near its end.
     */
    private void bindViews() {
        this.backButton = rootView.findViewById(R.id.video_back);
        this.cameraSwitchButton = rootView.findViewById(R.id.video_camera_switch);
        this.manualToggleButton = rootView.findViewById(R.id.video_motion);
        this.vrButton = rootView.findViewById(R.id.video_vr);
        this.menuButton = rootView.findViewById(R.id.video_menu);
        this.rollButton = rootView.findViewById(R.id.video_roll);
        this.takePhotoButton = rootView.findViewById(R.id.video_takephoto);
        this.takeVideoButton = rootView.findViewById(R.id.video_takevideo);
        this.fileButton = rootView.findViewById(R.id.video_file);
        this.fileButtonAlt = rootView.findViewById(R.id.video_file);
        this.gestureThumb = rootView.findViewById(R.id.gesture_thum);
        this.emergencyStopButton = rootView.findViewById(R.id.video_stop);
        this.recordTimeLabel = rootView.findViewById(R.id.tvRecTime);
        this.exportingText = rootView.findViewById(R.id.waitting);
        this.zoomScaleText = rootView.findViewById(R.id.scale_num);
        this.musicNameText = rootView.findViewById(R.id.tv_music_name);
        this.infoText = rootView.findViewById(R.id.waypoint_speed);
        this.labelEighteen = rootView.findViewById(R.id.waypoint_time);
        this.heightText2 = rootView.findViewById(R.id.waypoint_heigt);
        this.leftPanel = rootView.findViewById(R.id.linear_top);
        this.gpsStateLayout = rootView.findViewById(R.id.video_gps_state);
        this.bottomPanel = rootView.findViewById(R.id.video_func_ll);
        this.funcLayoutLeft = rootView.findViewById(R.id.video_func_ll_lelt);
        this.centerPanel = rootView.findViewById(R.id.video_gps_mode_ll);
        this.extraPanel = rootView.findViewById(R.id.relativelayout_small);
        this.gpsMapLayout = rootView.findViewById(R.id.video_gps_map);
        this.gpsMapSetLayout = rootView.findViewById(R.id.video_gps_map_set);
        this.mapContainerLayout = rootView.findViewById(R.id.map_layout);
        this.manualView = rootView.findViewById(R.id.manualView);
        this.motionView = rootView.findViewById(R.id.motionView);
        this.backgroundCtrlButton = rootView.findViewById(R.id.video_background_ctrl);
        this.overlayLayout = rootView.findViewById(R.id.con_ll_trim);
        this.pitchTrim = rootView.findViewById(R.id.trim_1);
        this.rollTrim = rootView.findViewById(R.id.trim_2);
        this.microTrimView = rootView.findViewById(R.id.trim_3);
        this.throttleTrim = rootView.findViewById(R.id.trim_4);
        this.functionView = rootView.findViewById(R.id.video_function);
        this.leftPanel2 = rootView.findViewById(R.id.video_playerview);
        this.leftTrimPanel = rootView.findViewById(R.id.view_setting_view);
        this.overlayIconM = rootView.findViewById(R.id.video_pastime);
        this.exitPastimeButton = rootView.findViewById(R.id.video_exit_pastime);
        this.downArrowButton = rootView.findViewById(R.id.video_take_photo);
        this.leftArrowButton = rootView.findViewById(R.id.video_take_video);
        this.folderButton = rootView.findViewById(R.id.video_folder);
        this.overlayIconR = rootView.findViewById(R.id.video_setting);
        this.flightModeText = rootView.findViewById(R.id.video_gps_mode);
        this.gpsFlightModeText = rootView.findViewById(R.id.video_gps_flight_mode);
        this.hideRightLabel = rootView.findViewById(R.id.setting_title);
        this.droneAngleText = rootView.findViewById(R.id.gps_drone_angel);
        this.droneDistanceText = rootView.findViewById(R.id.gps_drone_distance);
        this.gpsSpeedText = rootView.findViewById(R.id.gps_drone_speed);
        this.droneHeightText = rootView.findViewById(R.id.gps_drone_height);
        this.droneWeixingText = rootView.findViewById(R.id.gps_drone_weixing);
        this.droneMagneticText = rootView.findViewById(R.id.gps_drone_dici);
        this.droneBatteryText = rootView.findViewById(R.id.gps_drone_bat);
        this.statusText2 = rootView.findViewById(R.id.video_plane_low_bat);
        this.returnHomeButton = rootView.findViewById(R.id.video_rth);
        this.filterButton = rootView.findViewById(R.id.video_filter);
        this.rockerButton = rootView.findViewById(R.id.video_rocker);
        this.overlayIconW = rootView.findViewById(R.id.video_qiang);
        this.overlayIconI = rootView.findViewById(R.id.video_rotate);
        this.gpsLockButton = rootView.findViewById(R.id.video_lock);
        this.takeoffButton = rootView.findViewById(R.id.video_fly);
        this.gpsStateIcon = rootView.findViewById(R.id.gps_drone_weixing_img);
        this.magneticIcon = rootView.findViewById(R.id.gps_drone_dici_img);
        this.batImage = rootView.findViewById(R.id.gps_drone_bat_img);
        this.overlayIconAc = rootView.findViewById(R.id.gps_wifi_strength);
        this.gpsViewsButton = rootView.findViewById(R.id.gps_views);
        this.offlineButton = rootView.findViewById(R.id.dl_offline);
        // INVISIBLE keeps the button's layout space when offline maps are off, so the surrounding
        // layout does not shift.
        if (MainApplication.offlineMapEnabled) {
            this.offlineButton.setVisibility(View.VISIBLE);
        } else {
            this.offlineButton.setVisibility(View.INVISIBLE);
        }
        this.musicButton = rootView.findViewById(R.id.iv_music_func_btn);
        this.conTimeImage = rootView.findViewById(R.id.video_con_time);
        this.mapModeButton = rootView.findViewById(R.id.video_map_mode);
        this.batteryIcon = rootView.findViewById(R.id.video_map_fine);
        this.gpsIcon = rootView.findViewById(R.id.video_map_upload);
        this.previewImage = rootView.findViewById(R.id.video_map_cancel);
        this.cameraIcon = rootView.findViewById(R.id.video_map_clear);
        this.phoneMapFineButton = rootView.findViewById(R.id.video_phonemap_fine);
        this.flipIcon = rootView.findViewById(R.id.video_planemap_fine);
        this.expandButton = rootView.findViewById(R.id.video_yuntai);
        this.collapseButton = rootView.findViewById(R.id.video_yuntai_close);
        this.gimbalPitchSeekBar = rootView.findViewById(R.id.gps_yun_pitch);
        this.gimbalLayout = rootView.findViewById(R.id.video_yuntai_ll);
        this.bottomBarLayout = rootView.findViewById(R.id.waypoint_layout);
        this.mapFineLayout = rootView.findViewById(R.id.video_map_fine_ll);
        this.mapModeGroup = rootView.findViewById(R.id.video_map_mode_rg);
        // Maps the three radio ids to map types 1, 2 and 3 in order, for example map_mode_1
        // becomes setMapType(2). Any other checked id leaves the map type unchanged. The sound
        // plays first and only when isActive is true.
        this.mapModeGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.map_mode_0) {
                mapView.setMapType(1);
            } else if (checkedId == R.id.map_mode_1) {
                mapView.setMapType(2);
            } else if (checkedId == R.id.map_mode_2) {
                mapView.setMapType(3);
            }
        });
        // The listener returns false, so the seek bar still handles the touch itself and dragging
        // keeps working.
        this.gimbalPitchSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP. On each finger lift, message 2582 with arg1
                // set to 1 is queued on eventHandler after 50 ms.
                if (event.getActionMasked() == 1) {
                    Message msg = new Message();
                    msg.what = 2582;
                    msg.arg1 = 1;
                    eventHandler.sendMessageDelayed(msg, 50);
                }
                return false;
            }
        });
        this.gimbalPitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // For GpsHyProtocol only the first change while isAutoCentering is false is sent.
                // The flag is set at once, so later changes send nothing while it stays true. Any
                // pending 2582 is removed before a new one is queued 200 ms out, which leaves at
                // most one queued from here.
                if (droneController instanceof GpsHyProtocol) {
                    if (!isAutoCentering) {
                        isAutoCentering = true;
                        droneController.sendStickPair(progress, 0);
                        eventHandler.removeMessages(2582);
                        eventHandler.sendEmptyMessageDelayed(2582, 200);
                    }
                } else {
                    // Every other protocol sends each progress value immediately, with no
                    // throttling.
                    droneController.sendStickPair(progress, 0);
                }
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Return the pitch to centre after release
                if (droneController instanceof GpsHyProtocol || droneController instanceof DroneProtocolCodec) {
                    // Sends the centre value 50 first and then moves the slider to 50.
                    // setProgress(50) calls onProgressChanged again when the value changes, so
                    // non-GpsHy protocols send (50, 0) a second time. Other protocol types keep
                    // the slider where it was released.
                    droneController.sendStickPair(50, 0);
                    gimbalPitchSeekBar.setProgress(50);
                }
                // Message 2577 is posted 1 ms later on every release, whatever the protocol type.
                eventHandler.sendEmptyMessageDelayed(2577, 1);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
        });

        // downArrowButton is given the same listener twice. The second call only replaces the
        // first with the same object.
        this.backgroundCtrlButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.cameraSwitchButton.setOnClickListener(this);
        this.downArrowButton.setOnClickListener(this);
        this.manualToggleButton.setOnClickListener(this);
        this.vrButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        this.rollButton.setOnClickListener(this);
        this.takePhotoButton.setOnClickListener(this);
        this.takeVideoButton.setOnClickListener(this);
        this.fileButton.setOnClickListener(this);
        this.fileButtonAlt.setOnClickListener(this);
        this.emergencyStopButton.setOnClickListener(this);
        this.musicNameText.setOnClickListener(this);
        this.infoText.setOnClickListener(this);
        this.labelEighteen.setOnClickListener(this);
        this.heightText2.setOnClickListener(this);
        this.leftPanel2.setOnClickListener(this);
        // leftPanel2 gets both listeners. The touch listener's return value decides whether the
        // click still reaches onClick.
        this.leftPanel2.setOnTouchListener(this.touchListener);
        this.overlayIconM.setOnClickListener(this);
        this.exitPastimeButton.setOnClickListener(this);
        this.downArrowButton.setOnClickListener(this);
        this.leftArrowButton.setOnClickListener(this);
        this.folderButton.setOnClickListener(this);
        this.overlayIconR.setOnClickListener(this);
        this.flightModeText.setOnClickListener(this);
        this.gpsFlightModeText.setOnClickListener(this);
        this.hideRightLabel.setOnClickListener(this);
        this.returnHomeButton.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
        this.rockerButton.setOnClickListener(this);
        this.overlayIconW.setOnClickListener(this);
        this.overlayIconI.setOnClickListener(this);
        this.gpsLockButton.setOnClickListener(this);
        this.takeoffButton.setOnClickListener(this);
        this.gpsViewsButton.setOnClickListener(this);
        this.offlineButton.setOnClickListener(this);
        this.musicButton.setOnClickListener(this);
        this.mapModeButton.setOnClickListener(this);
        this.batteryIcon.setOnClickListener(this);
        this.cameraIcon.setOnClickListener(this);
        this.previewImage.setOnClickListener(this);
        this.gpsIcon.setOnClickListener(this);
        this.phoneMapFineButton.setOnClickListener(this);
        this.flipIcon.setOnClickListener(this);
        this.expandButton.setOnClickListener(this);
        this.collapseButton.setOnClickListener(this);
        // Runs before the delayed Runnable is posted, so anything it sets up is in place before
        // the trim listeners are attached.
        initManualControl();
        // After 1000 ms, on eventHandler, the four trim views receive their listeners and
        // restoreTrimPositions runs. Then onWindowFocusChanged(true) is called directly on each
        // trim view and on manualView. Until then, trim changes reach no listener.
        this.eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pitchTrim.setProgressListener(trim1Listener);
                rollTrim.setProgressListener(trim2Listener);
                microTrimView.setProgressListener(trim3Listener);
                throttleTrim.setProgressListener(trim4Listener);
                restoreTrimPositions();
                pitchTrim.onWindowFocusChanged(true);
                rollTrim.onWindowFocusChanged(true);
                microTrimView.onWindowFocusChanged(true);
                throttleTrim.onWindowFocusChanged(true);
                manualView.onWindowFocusChanged(true);
            }
        }, 1000);
        // Every bind resends the current speedLevel, 7 unless changed, to the controller.
        this.droneController.setSpeedLevel(this.speedLevel);
        // Style 1 gives the GPS panels an image and a translucent background with white mode text.
        // Style 2 makes both panels transparent with red text. Any other value leaves the layout's
        // own styling.
        if (application.uiStyle == 1) {
            this.centerPanel.setBackgroundResource(R.mipmap.bg_gps_mode);
            this.bottomPanel.setBackgroundResource(R.color.black_transparent_30);
            this.flightModeText.setTextColor(this.getResources().getColor(R.color.white));
            this.gpsFlightModeText.setTextColor(this.getResources().getColor(R.color.white));
        } else if (application.uiStyle == 2) {
            this.centerPanel.setBackgroundResource(R.color.background_transparent);
            this.bottomPanel.setBackgroundResource(R.color.background_transparent);
            this.flightModeText.setTextColor(this.getResources().getColor(R.color.text_red));
            this.gpsFlightModeText.setTextColor(this.getResources().getColor(R.color.text_red));
        }
        // Controller type 0 picks one of four skins from controllerSkin and shows the rocker
        // button. Type 1 uses a fixed image and hides the rocker. Types 2 and 3 set a fixed image
        // and leave the rocker's visibility as it was. Unknown types or skins keep the layout's
        // default image.
        int type_bgm = MainApplication.controllerStyle;
        if (type_bgm == 0) {
            int tmpBGType = MainApplication.controlBackgroundIndex;
            if (tmpBGType == 0) {
                this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (tmpBGType == 1) {
                this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (tmpBGType == 2) {
                this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_2);
            } else if (tmpBGType == 3) {
                this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
            this.rockerButton.setVisibility(View.VISIBLE);
        } else if (type_bgm == 1) {
            this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_xil);
            this.rockerButton.setVisibility(View.GONE);
        } else if (type_bgm == 2) {
            this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_csj);
        } else if (type_bgm == 3) {
            this.backgroundCtrlButton.setImageResource(R.mipmap.bg_background_4drc);
        }
        // These flags are reset on every bind, with fullscreenOn starting as true and the rest
        // false. Any state held before a rebind is dropped.
        this.motionModeActive = false;
        this.vrModeOn = false;
        this.fullscreenOn = true;
        this.comlandActive = false;
        this.cameraPreviewActive = false;

        // The debug text views are looked up after the other bindings.
        this.debugView = rootView.findViewById(R.id.view_debug_view);
        this.roll_text = rootView.findViewById(R.id.roll_text);
        this.pitch_text = rootView.findViewById(R.id.pitch_text);
        this.yaw_text = rootView.findViewById(R.id.yaw_text);
        this.lat_text = rootView.findViewById(R.id.lat_text);
        this.lon_text = rootView.findViewById(R.id.lon_text);
        this.height_text = rootView.findViewById(R.id.height_text);
        this.distance_text = rootView.findViewById(R.id.distance_text);
        // The debug panel is only ever made visible here, never hidden. When debugEnabled is
        // false, it keeps whatever visibility the layout gives it.
        if (MainApplication.debugMode) {
            this.debugView.setVisibility(View.VISIBLE);
        }
    }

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
    /**
     * True once the RecordingThread reported running after startRecording; if the start fails it
     * stays false, so the next recorded frame tries to start again.
     */
    private boolean recorderStarted;
    /**
     * Running count of frames handed to either recorder; it is compared with recordDuration times
     * fps, or captureDuration times captureFrameRate, to decide how many copies each frame gets.
     */
    private int frameCount;
    private TextView timeText;
    private RadioButton modeButton;
    private boolean controlsHidden;
    private SeekBar seekBar;
    private boolean previewStarted;
    private boolean fullScreen;
    private ImageView recordImage;
    /**
     * Path of the current MP4, set when the RecordingThread is started; package-private, unlike
     * the other fields.
     */
    String recordPath;
    private TextView modeText;
    private ImageView photoImage;
    private Bitmap thumbnail;
    /**
     * Set to ask for one still; the frame callback clears it before saving, so one frame answers
     * each request.
     */
    private boolean takePhotoRequested;
    /**
     * Chooses the crop size for stills: the application's capture size when true, otherwise 1280
     * by 720.
     */
    private boolean useCaptureSize;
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

    /**
     * Prepares the streaming control and gives it the preview's pixel size; beyond setting the
     * flag it does nothing unless both deviceState and streamController are present.
     */
    private void initSurface() {
        // The flag is set before the checks, so it is true even when those checks skip the setup.
        this.isStreamStarted = true;
        Logger.info(this.tag, "begin initSurface");
        if (this.deviceState != null) {
            StreamingControl control = this.streamController;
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
                this.streamController.setSurfaceSize(i1, i3);
                this.isStreamStarted = true;
                Logger.info(this.tag, "end initSurface");
            }
        }
    }

    /**
     * Sizes the video view to the application's saved video size and registers the frame callback;
     * the same saved size is the encoder's output size below.
     */
    private void initVideoView() {
        this.videoView.setSurfaceSize(this.application.videoWidth, this.application.videoHeight);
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
                            String name = LanguageUtil.generatePhotoName();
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
                            VideoIcatchFragment.this.thumbnail = BitmapTransformer.scale(localBitmap1, 256.0F, 144.0F, true);
                            Bitmap localBitmap2;
                            if (VideoIcatchFragment.this.useCaptureSize) {
                                localBitmap2 = BitmapTransformer.transform(localBitmap1, VideoIcatchFragment.this.application.photoWidth, VideoIcatchFragment.this.application.photoHeight, -VideoIcatchFragment.this.translateX, -VideoIcatchFragment.this.translateY, (int) VideoIcatchFragment.this.rotation, VideoIcatchFragment.this.scale, null, true);
                            } else {
                                localBitmap2 = BitmapTransformer.transform(localBitmap1, 1280, 720, -VideoIcatchFragment.this.translateX, -VideoIcatchFragment.this.translateY, (int) VideoIcatchFragment.this.rotation, VideoIcatchFragment.this.scale, null, true);
                            }
                            // The handler is notified before the file is written, so whatever that
                            // message triggers may run before the save completes.
                            VideoIcatchFragment.this.eventHandler.sendEmptyMessage(2569);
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
                        VideoIcatchFragment.this.recordingThread.startRecording(new RecordingThread.EncoderConfig(path, VideoIcatchFragment.this.videoView.getSurfaceWidth(), VideoIcatchFragment.this.videoView.getSurfaceHeight(), VideoIcatchFragment.this.application.videoWidth, VideoIcatchFragment.this.application.videoHeight, 12441600, false, null, VideoIcatchFragment.this.getContext()));
                        VideoIcatchFragment.this.recordingThread.queueTextureCreate(0);
                        VideoIcatchFragment.this.recorderStarted = VideoIcatchFragment.this.recordingThread.isRunning();
                    }
                    int fps = VideoIcatchFragment.this.getFrameRate(VideoIcatchFragment.this.application.getDeviceInfo().getCameraType());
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
                VideoIcatchFragment.this.eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoIcatchFragment.this.isRecording) {
                            VideoIcatchFragment.this.stopRecording();
                        }
                    }
                });
                Handler handler = VideoIcatchFragment.this.eventHandler;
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
                        // and an EGL context. The EGL context of VideoTextureRenderer2 is
                        // checked first and that of VideoTextureRenderer otherwise;
                        // other renderer types set no context.
                        if (!VideoIcatchFragment.this.recordingController.isEncoderActive())
                        {
                            VideoRenderer localVideoRenderer = VideoIcatchFragment.this.videoView.getVideoTextureRenderer();
                            if (localVideoRenderer != null)
                            {
                                Logger.info(VideoIcatchFragment.this.tag, "onSizeChange-videoWidthSave= " + VideoIcatchFragment.this.application.videoWidth + " ,videoHeightSave= " + VideoIcatchFragment.this.application.videoHeight);
                                RecordingController controller = VideoIcatchFragment.this.recordingController;
                                MainApplication app = VideoIcatchFragment.this.application;
                                controller.setSurfaceSize(app.videoWidth, app.videoHeight);
                                if ((localVideoRenderer instanceof VideoTextureRenderer2)) {
                                    VideoIcatchFragment.this.recordingController.setEglContext(((VideoTextureRenderer2)localVideoRenderer).getEglContext());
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

    /*
     * Builds and wires the paged settings panel for the flight and camera screen. initSettingViews
     * finds each control under rootView, contentView, overlayView and cameraPage, gives it a starting
     * state from droneController's drone info, the application's settings and resolution fields and
     * stored preferences, then attaches listeners that send changes to droneController, the camera,
     * SoundPlayer, application fields and preferences. The listeners share state through fields such
     * as isActive, bizhangEnabled, rockerOverlayShown, saveToSdEnabled, useFeet and followTrackingMode. The views,
     * droneController, the two seek listeners, pageViews, pageTitles, rectView, manualView and
     * layoutOptions are used here or in the listeners, so they must be set before initSettingViews
     * runs. Whether a restore comes before or after its group's listener decides whether the restore
     * itself runs that listener.
     */

    /*
     * Besides connection and export callbacks, it takes clicks for the three calibration labels, the
     * find button, flipButton and distanceLabel, which initSettingViews registers with this fragment.
     */
    private TextView distanceLimitText, evText, isoText, returnHeightText;
    private TextView heightLimitText, compassCalibrateButton, gyroCalibrateButton, distanceLabel, followButton, calibrateButton, flipButton;
    private SwitchButton saveToSdSwitch, soundSwitch, gestureSwitch, noviceSwitch, rockerSwitch;
    private SeekBar heightLimitSeekBar, distanceLimitSeekBar, returnHeightSeekBar;
    private MultiRadioGroup firstRadioGroup, multiGroupFirst, multiGroupSecond;
    private RadioButton defaultRadio, radioGps, radioDelay, radioHeading, radioButtonOne;
    private RadioButton photoModeButton2, photoModeButton3, photoModeButton4, photoModeButton5;
    private RadioButton leftModeButton, modeRadioA, firstRadioButton, radioWhiteBalance, modeRadioB;
    private RadioButton gongUnitButton, photoModeButton1, radioSpeed, radioAltitude;
    private RadioButton radioVideoMode, radioFlip, radioPhotoMode;
    private RadioButton radioLand, radioBurst, radioReturn, radioTimelapse, radioHome;

    private RadioGroup followModeGroup, videoModeGroup, filterRadioGroup, radioGroupD;
    private View cameraPage, overlayView, contentView;

    private SeekBar exposureModeSeekBar, evSeekBar, isoSeekBar;

    /**
     * isActive is reset first, so every call opens a fresh one-second window in which listeners
     * triggered by the restores below make no sound.
     */
    private void initSettingViews() {
        isActive = false;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_setting);
        tabStrip = (PagerTabStrip) rootView.findViewById(R.id.viewpager_setting_tab);
        heightLimitText = (TextView) contentView.findViewById(R.id.limit_tv_height);
        distanceLimitText = (TextView) contentView.findViewById(R.id.limit_tv_distance);
        returnHeightText = (TextView) contentView.findViewById(R.id.limit_tv_rth);
        heightLimitSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_height);
        distanceLimitSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_distance);
        returnHeightSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_rth);
        // Each seek bar starts at droneController's stored limit before distanceChangeListener is
        // attached, so this first positioning is not reported to that listener.
        heightLimitSeekBar.setProgress(droneController.getDroneInfo().heightLimit);
        distanceLimitSeekBar.setProgress(droneController.getDroneInfo().distanceLimit);
        returnHeightSeekBar.setProgress(droneController.getDroneInfo().returnHeight);
        heightLimitSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        distanceLimitSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        returnHeightSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        calibrateButton = (TextView) contentView.findViewById(R.id.cali_ins_btn);
        gyroCalibrateButton = (TextView) contentView.findViewById(R.id.cali_gyro_btn);
        compassCalibrateButton = (TextView) contentView.findViewById(R.id.cali_mag_btn);
        followButton = (TextView) overlayView.findViewById(R.id.plane_find_btn);
        RelativeLayout bizhangLayout = (RelativeLayout) overlayView.findViewById(R.id.plane_bizhang);
        TextView rockerTitle = (TextView) overlayView.findViewById(R.id.title_rocker);
        RelativeLayout rockerSwitchLayout = (RelativeLayout) overlayView.findViewById(R.id.layout_rocker_sw);
        RelativeLayout rockerSetLayout = (RelativeLayout) overlayView.findViewById(R.id.layout_rocker_set);
        RelativeLayout followSetLayout = (RelativeLayout) overlayView.findViewById(R.id.layout_follow_set);
        RelativeLayout rockerModeLayout = (RelativeLayout) overlayView.findViewById(R.id.layout_rocker_mode);
        RelativeLayout speedLayout = (RelativeLayout) overlayView.findViewById(R.id.layout_speed);
        // The bizhang row is shown only when the settings report isMuted(); otherwise it is set to
        // GONE and takes no layout space.
        if (application.getSettings().isMuted()) {
            bizhangLayout.setVisibility(View.VISIBLE);
        } else {
            bizhangLayout.setVisibility(View.GONE);
        }
        flipButton = (TextView) cameraPage.findViewById(R.id.pv_flip_btn);
        distanceLabel = (TextView) cameraPage.findViewById(R.id.pv_resulotion_sd);
        // All six labels send their taps to this fragment's onClick, so one handler tells them
        // apart by view.
        calibrateButton.setOnClickListener(this);
        gyroCalibrateButton.setOnClickListener(this);
        compassCalibrateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        distanceLabel.setOnClickListener(this);
        followButton.setOnClickListener(this);
        tabStrip.setTabIndicatorColorResource(R.color.text_orange);
        tabStrip.setTextColor(getResources().getColor(R.color.white));
        tabStrip.setTextSpacing(0);
        // The adapter is built from pageViews and pageTitles as they stand at this call.
        settingAdapter = new PagerSettingAdapter(getContext(), pageViews, pageTitles);
        viewPager.setAdapter(settingAdapter);
        TextView limitTitle = (TextView) contentView.findViewById(R.id.title_limit);
        RelativeLayout newerLayout = (RelativeLayout) contentView.findViewById(R.id.limit_layout_newer);
        RelativeLayout heightLayout = (RelativeLayout) contentView.findViewById(R.id.limit_layout_height);
        RelativeLayout distanceLayout = (RelativeLayout) contentView.findViewById(R.id.limit_layout_dis);
        RelativeLayout rthLayout = (RelativeLayout) contentView.findViewById(R.id.limit_layout_rth);

        noviceSwitch = (SwitchButton) contentView.findViewById(R.id.limit_newer_sb);
        rockerSwitch = (SwitchButton) overlayView.findViewById(R.id.rocker_open_sb);
        bizhangSwitch = (SwitchButton) overlayView.findViewById(R.id.plane_bizhang_sb);
        soundSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_sound_open_sb);
        saveToSdSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_save_sd_sb);
        gestureSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_gesture_sb);
        eisSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_user_eis_sb);
        batteryText = (TextView) cameraPage.findViewById(R.id.pv_tv_wb);
        isoText = (TextView) cameraPage.findViewById(R.id.pv_tv_iso);
        evText = (TextView) cameraPage.findViewById(R.id.pv_tv_ev);
        isoSeekBar = (SeekBar) cameraPage.findViewById(R.id.pv_seekbar_iso);
        exposureModeSeekBar = (SeekBar) cameraPage.findViewById(R.id.pv_seekbar_wb);
        evSeekBar = (SeekBar) cameraPage.findViewById(R.id.pv_seekbar_ev);

        TextView proTitle = (TextView) cameraPage.findViewById(R.id.title_pro);
        RelativeLayout wbLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_rl_wb);
        RelativeLayout isoLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_rl_iso);
        RelativeLayout evLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_rl_ev);
        RelativeLayout gestureLayout = (RelativeLayout) cameraPage.findViewById(R.id.layout_gesture);
        RelativeLayout eisLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_user_eis);
        RelativeLayout resolutionLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_resulotion_sd_rl);
        RelativeLayout directionLayout = (RelativeLayout) cameraPage.findViewById(R.id.pv_portrait_rl);
        // The orientation row is always shown. The EIS row is made visible only when the settings
        // report isConnected(); otherwise it keeps its layout visibility.
        directionLayout.setVisibility(View.VISIBLE);
        if (application.getSettings().isConnected()) {
            eisLayout.setVisibility(View.VISIBLE);
        }

        // One listener serves all three camera seek bars, so it receives whichever SeekBar
        // changed.
        isoSeekBar.setOnSeekBarChangeListener(cameraSeekListener);
        exposureModeSeekBar.setOnSeekBarChangeListener(cameraSeekListener);
        evSeekBar.setOnSeekBarChangeListener(cameraSeekListener);
        // Checking passes true to setCameraEnabled, forces the height, distance and return limits
        // to 30, 30 and 20, and locks all three seek bars. Unchecking unlocks them and keeps
        // whatever values they hold. distanceChangeListener is already attached, so it receives
        // the forced values as progress changes that did not come from the user.
        noviceSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            droneController.setCameraEnabled(checked);
            if (checked) {
                heightLimitSeekBar.setProgress(0x1e);
                distanceLimitSeekBar.setProgress(0x1e);
                returnHeightSeekBar.setProgress(0x14);
            }
            heightLimitSeekBar.setClickable(!checked);
            heightLimitSeekBar.setEnabled(!checked);
            heightLimitSeekBar.setFocusable(!checked);
            distanceLimitSeekBar.setClickable(!checked);
            distanceLimitSeekBar.setEnabled(!checked);
            distanceLimitSeekBar.setFocusable(!checked);
            returnHeightSeekBar.setClickable(!checked);
            returnHeightSeekBar.setEnabled(!checked);
            returnHeightSeekBar.setFocusable(!checked);
        });
        rockerSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            rockerOverlayShown = checked;
            // rockerOverlayShown records the new state, and then setOverlayVisible is called with the same
            // value.
            setOverlayVisible(checked, true);
        });
        // The map switch is disabled from setup on, and its listener only plays the effect sound.
        soundSwitch.setEnabled(false);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (isActive) {
                    SoundPlayer.getInstance().playEffect(2);
                }
            }
        });
        saveToSdSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            // saveToSdEnabled only follows this switch; nothing else in the method writes it.
            saveToSdEnabled = checked;
        });
        // The follow and bizhang switches exclude each other. Checking this one disables
        // bizhangSwitch and hides layoutOptions; unchecking enables bizhangSwitch again.
        gestureSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            if (checked) {
                // A running gestureDetector is reused with gesture triggering on, and the rect
                // overlay is shown with lines. Otherwise toggleTracking is called with mode 0.
                if (gestureDetector != null && gestureDetector.isRunning()) {
                    gestureDetector.setGestureTriggerEnabled(true);
                    rectView.setLines(true);
                    rectView.setVisibility(View.VISIBLE);
                } else {
                    toggleTracking(0, false);
                }
                bizhangSwitch.setEnabled(false);
                layoutOptions.setVisibility(View.GONE);
            } else {
                // Turning off stops the panel whenever one exists. videoDecoder is also stopped,
                // but only in flight mode 1 when isAutoPlay is false.
                if (gestureDetector != null) {
                    gestureDetector.stop();
                }
                if (application.getDeviceInfo().getDeviceType() == 1 && !isAutoPlay) {
                    if (videoDecoder != null) {
                        videoDecoder.stop();
                    }
                }
                rectView.setVisibility(View.GONE);
                bizhangSwitch.setEnabled(true);
            }
        });
        // The default is applied before the listener is attached, so restoring it does not restart
        // the camera.
        eisSwitch.setChecked(application.cameraOpened);
        eisSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            // Nothing beyond the sound happens unless application.eisEnabled is true,
            // cameraSession exists and is open, and camera is non-null. With those met, a disabled
            // switch only reports the not-supported message through LogHelper.
            if (application.eisEnabled && cameraSession != null && cameraSession.isOpen() && camera != null) {
                if (!eisSwitch.isEnabled()) {
                    LogHelper.showToast(R.string.current_size_not_support_image_stabilization);
                } else {
                    stopPreview();
                    // Preview is stopped before parameter 55076 is set to 1 or 0. The reopen is
                    // posted on eventHandler so that CameraOpenTask runs at least 300 ms later
                    // instead of inline.
                    camera.setParam(55076, checked ? 1 : 0);
                    eventHandler.postDelayed(new CameraOpenTask(this), 300);
                }
            }
        });

        // Follows the pattern of the follow switch using tracking mode 3. Checking turns gesture
        // triggering off on a running panel, hides the rect overlay, disables gestureSwitch and
        // enables video on droneController; unchecking reverses the switch and video state.
        bizhangSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            bizhangEnabled = checked;
            if (checked) {
                if (gestureDetector != null && gestureDetector.isRunning()) {
                    gestureDetector.setGestureTriggerEnabled(false);
                } else {
                    toggleTracking(3, false);
                }

                rectView.setVisibility(View.GONE);
                gestureSwitch.setEnabled(false);
                droneController.setVideoEnabled(true);
            } else {
                if (gestureDetector != null) {
                    gestureDetector.stop();
                }
                // Unlike the follow switch, the timer stop here depends on the settings reporting
                // not connected, not on isAutoPlay.
                if (application.getDeviceInfo().getDeviceType() == 1 && !application
                        .getSettings().isConnected()) {
                    if (videoDecoder != null) {
                        videoDecoder.stop();
                    }
                }
                rectView.setVisibility(View.GONE);
                gestureSwitch.setEnabled(true);
                droneController.setVideoEnabled(false);
            }

        });

        handModeGroup = (RadioGroup) overlayView.findViewById(R.id.hand_mode);
        followModeGroup = (RadioGroup) overlayView.findViewById(R.id.follow_mode);
        modeGroup = (RadioGroup) overlayView.findViewById(R.id.speed_mode);
        radioGroupD = (RadioGroup) overlayView.findViewById(R.id.unit_mode);
        multiGroupSecond = (MultiRadioGroup) overlayView.findViewById(R.id.rocker_mode);

        // These four groups sit on the camera page; the five looked up just above sit on the
        // overlay page.
        firstRadioGroup = (MultiRadioGroup) cameraPage.findViewById(R.id.photo_mode);
        videoModeGroup = (RadioGroup) cameraPage.findViewById(R.id.video_mode);
        filterRadioGroup = (RadioGroup) cameraPage.findViewById(R.id.video_portrait);
        multiGroupFirst = (MultiRadioGroup) cameraPage.findViewById(R.id.voice_mode);

        leftModeButton = (RadioButton) overlayView.findViewById(R.id.left_mode);
        modeRadioA = (RadioButton) overlayView.findViewById(R.id.right_mode);
        firstRadioButton = (RadioButton) overlayView.findViewById(R.id.speed_mode_0);
        radioWhiteBalance = (RadioButton) overlayView.findViewById(R.id.speed_mode_1);
        modeRadioB = (RadioButton) overlayView.findViewById(R.id.speed_mode_2);
        gongUnitButton = (RadioButton) overlayView.findViewById(R.id.unit_gong);
        radioButtonOne = (RadioButton) overlayView.findViewById(R.id.unit_ying);
        radioSpeed = (RadioButton) overlayView.findViewById(R.id.rocker_mode_0);
        radioAltitude = (RadioButton) overlayView.findViewById(R.id.rocker_mode_1);
        radioHeading = (RadioButton) overlayView.findViewById(R.id.rocker_mode_2);
        radioGps = (RadioButton) overlayView.findViewById(R.id.rocker_mode_3);

        defaultRadio = (RadioButton) cameraPage.findViewById(R.id.photo_mode_0);
        photoModeButton1 = (RadioButton) cameraPage.findViewById(R.id.photo_mode_1);
        photoModeButton2 = (RadioButton) cameraPage.findViewById(R.id.photo_mode_2);
        photoModeButton3 = (RadioButton) cameraPage.findViewById(R.id.photo_mode_3);
        photoModeButton4 = (RadioButton) cameraPage.findViewById(R.id.photo_mode_4);
        photoModeButton5 = (RadioButton) cameraPage.findViewById(R.id.photo_mode_5);
        radioPhotoMode = (RadioButton) cameraPage.findViewById(R.id.video_mode_0);
        radioVideoMode = (RadioButton) cameraPage.findViewById(R.id.video_mode_1);
        radioTimelapse = (RadioButton) cameraPage.findViewById(R.id.video_mode_2);
        radioHome = (RadioButton) cameraPage.findViewById(R.id.video_portrait_0);
        radioLand = (RadioButton) cameraPage.findViewById(R.id.video_portrait_1);
        radioBurst = (RadioButton) cameraPage.findViewById(R.id.voice_mode_0);
        radioDelay = (RadioButton) cameraPage.findViewById(R.id.voice_mode_1);
        radioFlip = (RadioButton) cameraPage.findViewById(R.id.voice_mode_2);
        radioReturn = (RadioButton) cameraPage.findViewById(R.id.voice_mode_3);
        DroneSettings droneSettings = application.getSettings();
        if (droneSettings != null) {
            String interval = droneSettings.getInterval();
            String endValue = droneSettings.getEndValue();
            // The interval setting decides which higher photo buttons are hidden, and it does so
            // only when layoutMode is not 0. For example, interval "3" hides photo_mode_4 and 5
            // and leaves 0 to 3 visible. "2" leaves 0 to 2, "4" hides only 5, and "0", "1" or any
            // other value leave just 0 and 1.
            if (interval.equals("0")) {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton2.setVisibility(View.GONE);
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("1")) {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton2.setVisibility(View.GONE);
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("2")) {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("3")) {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("4")) {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else {
                if (MainApplication.deviceModel != 0) {
                    photoModeButton2.setVisibility(View.GONE);
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            }

            // Selects the button whose width matches application.photoWidth, and an unknown width
            // falls back to photo_mode_1. The group's listener is attached only later, so this
            // selection never writes photoWidth back; after a fallback, photoWidth keeps its
            // unknown value while 1920 appears selected.
            if (application.photoWidth == 1280) {
                defaultRadio.setChecked(true);
            } else if (application.photoWidth == 1920) {
                photoModeButton1.setChecked(true);
            } else if (application.photoWidth == 2560) {
                photoModeButton2.setChecked(true);
            } else if (application.photoWidth == 3840) {
                photoModeButton3.setChecked(true);
            } else if (application.photoWidth == 6144) {
                photoModeButton4.setChecked(true);
            } else if (application.photoWidth == 7680) {
                photoModeButton5.setChecked(true);
            } else {
                photoModeButton1.setChecked(true);
            }

            // endValue "0" hides video_mode_1 and 2, "3" hides neither, and "1", "2" or any other
            // value hide only video_mode_2.
            if (endValue.equals("0")) {
                radioVideoMode.setVisibility(View.GONE);
                radioTimelapse.setVisibility(View.GONE);
            } else if (endValue.equals("1")) {
                radioTimelapse.setVisibility(View.GONE);
            } else if (endValue.equals("2")) {
                radioTimelapse.setVisibility(View.GONE);
            } else if (!endValue.equals("3")) {
                radioTimelapse.setVisibility(View.GONE);
            }
            // Widths 1280, 1920 and 2048 select video_mode_0, 1 and 2. A width of 640 changes no
            // selection, and any other width selects video_mode_1. As with photos, the listener
            // comes later, so application's video size is left as it is.
            if (application.videoWidth == 640) {
            } else if (application.videoWidth == 1280) {
                radioPhotoMode.setChecked(true);
            } else if (application.videoWidth == 1920) {
                radioVideoMode.setChecked(true);
            } else if (application.videoWidth == 2048) {
                radioTimelapse.setChecked(true);
            } else {
                radioVideoMode.setChecked(true);
            }
        }

        // Left mode turns off the right and gun flags on manualView and disables streaming
        // control; right mode turns all three on. Each choice is saved as rocker_code 0 or 1.
        handModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.left_mode) {
                manualView.setRight(false);
                manualView.applyRockerBackgrounds(false);
                application.setRightHandMode(false);
                PrefsUtil.putInt(application.getApplicationContext(), "rocker_code", 0);
            } else if (checkedId == R.id.right_mode) {
                manualView.setRight(true);
                manualView.applyRockerBackgrounds(true);
                application.setRightHandMode(true);
                PrefsUtil.putInt(application.getApplicationContext(), "rocker_code", 1);
            }
        });
        // The saved hand mode is restored after the listener is attached. So when checking that
        // button changes the selection, the listener applies the manualView and streaming state
        // and saves the same code again. A stored value other than 0 or 1 checks nothing.
        int modeCode = PrefsUtil.getPrefs(application.getApplicationContext()).getInt
                ("rocker_code", 0);
        if (modeCode == 0) {
            leftModeButton.setChecked(true);
        } else if (modeCode == 1) {
            modeRadioA.setChecked(true);
        }
        followModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.body_mode) {
                followTrackingMode = 2;
            } else if (checkedId == R.id.face_mode) {
                followTrackingMode = 1;
            }
        });

        // This runs before modeGroup's listener is attached, so the starting speed selection is
        // not sent to droneController.
        if (speedLevel == 5) {
            firstRadioButton.setChecked(true);
        } else if (speedLevel == 7) {
            radioWhiteBalance.setChecked(true);
        } else {
            speedLevel = 10;
            modeRadioB.setChecked(true);
        }
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            // The three buttons send speed levels 5, 7 and 10, the same values speedLevel maps from
            // at setup.
            if (checkedId == R.id.speed_mode_0) {
                droneController.setSpeedLevel(5);
            } else if (checkedId == R.id.speed_mode_1) {
                droneController.setSpeedLevel(7);
            } else if (checkedId == R.id.speed_mode_2) {
                droneController.setSpeedLevel(10);
            }
        });
        // After the unit is saved, the three seek bars are reset from droneInfo and
        // updateDistanceTexts is called, so the labels are redrawn once useFeet has changed.
        radioGroupD.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.unit_gong) {
                useFeet = false;
                PrefsUtil.putInt(application.getApplicationContext(), "unit_code", 0);
            } else if (checkedId == R.id.unit_ying) {
                useFeet = true;
                PrefsUtil.putInt(application.getApplicationContext(), "unit_code", 1);
            }
            heightLimitSeekBar.setProgress(droneController.getDroneInfo().heightLimit);
            distanceLimitSeekBar.setProgress(droneController.getDroneInfo().distanceLimit);
            returnHeightSeekBar.setProgress(droneController.getDroneInfo().returnHeight);
            updateDistanceTexts();
        });
        // The restore comes after the listener, so a restore that changes the selection also
        // resets the seek bars and labels.
        int codeUnit = PrefsUtil.getPrefs(application.getApplicationContext()).getInt
                ("unit_code", 0);
        if (codeUnit == 0) {
            gongUnitButton.setChecked(true);
        } else if (codeUnit == 1) {
            radioButtonOne.setChecked(true);
        }
        // Buttons rocker_mode_0 to rocker_mode_3 call applyRockerMode with the matching index 0 to
        // 3.
        multiGroupSecond.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.rocker_mode_0) {
                applyRockerMode(0);
            } else if (checkedId == R.id.rocker_mode_1) {
                applyRockerMode(1);
            } else if (checkedId == R.id.rocker_mode_2) {
                applyRockerMode(2);
            } else if (checkedId == R.id.rocker_mode_3) {
                applyRockerMode(3);
            }
        });
        // performClick comes after the listener is attached, so the saved rocker_mode_code is
        // applied through applyRockerMode during setup. Values outside 0 to 3 apply nothing.
        int rockerCode = PrefsUtil.getPrefs(application.getApplicationContext()).getInt
                ("rocker_mode_code", 0);
        if (rockerCode == 0) {
            radioSpeed.performClick();
        } else if (rockerCode == 1) {
            radioAltitude.performClick();
        } else if (rockerCode == 2) {
            radioHeading.performClick();
        } else if (rockerCode == 3) {
            radioGps.performClick();
        }
        // Stores the chosen photo size in application as a width and height pair. The pairs run
        // from 1280x720 up to 7680x4320, and all of them are 16:9; for example, 6144/16 = 384 and
        // 384*9 = 3456.
        firstRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.photo_mode_0) {
                application.photoWidth = 1280;
                application.photoHeight = 720;
            } else if (checkedId == R.id.photo_mode_1) {
                application.photoWidth = 1920;
                application.photoHeight = 1080;
            } else if (checkedId == R.id.photo_mode_2) {
                application.photoWidth = 2560;
                application.photoHeight = 1440;
            } else if (checkedId == R.id.photo_mode_3) {
                application.photoWidth = 3840;
                application.photoHeight = 2160;
            } else if (checkedId == R.id.photo_mode_4) {
                application.photoWidth = 6144;
                application.photoHeight = 3456;
            } else if (checkedId == R.id.photo_mode_5) {
                application.photoWidth = 7680;
                application.photoHeight = 4320;
            }
        });
        // video_mode_2 stores 2048x1080, the only pair in either group that is not 16:9.
        videoModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.video_mode_0) {
                application.videoWidth = 1280;
                application.videoHeight = 720;
            } else if (checkedId == R.id.video_mode_1) {
                application.videoWidth = 1920;
                application.videoHeight = 1080;
            } else if (checkedId == R.id.video_mode_2) {
                application.videoWidth = 2048;
                application.videoHeight = 1080;
            }
        });
        filterRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (checkedId == R.id.video_portrait_0) {
                // A new orientation is requested only when it differs from the current request, so
                // choosing the orientation already in force requests and logs nothing.
                if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Logger.info(tag, "SCREEN_ORIENTATION_LANDSCAPE");
                }
            } else if (checkedId == R.id.video_portrait_1) {
                if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Logger.info(tag, "SCREEN_ORIENTATION_PORTRAIT");
                }
            }
        });
        // Voice pack used when no voice_code is stored: 3 when voiceFlag is false and 1 when it is
        // true.
        int defaultMode = !MainApplication.voiceFlag ? 3 : 1;
        multiGroupFirst.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            // Each voice button loads the pack with its own index and saves that index as
            // voice_code.
            if (checkedId == R.id.voice_mode_0) {
                SoundPlayer.getInstance().loadVoicePack(0);
                PrefsUtil.putInt(application.getApplicationContext(), "voice_code", 0);
            } else if (checkedId == R.id.voice_mode_1) {
                SoundPlayer.getInstance().loadVoicePack(1);
                PrefsUtil.putInt(application.getApplicationContext(), "voice_code", 1);
            } else if (checkedId == R.id.voice_mode_2) {
                SoundPlayer.getInstance().loadVoicePack(2);
                PrefsUtil.putInt(application.getApplicationContext(), "voice_code", 2);
            } else if (checkedId == R.id.voice_mode_3) {
                SoundPlayer.getInstance().loadVoicePack(3);
                PrefsUtil.putInt(application.getApplicationContext(), "voice_code", 3);
            }
        });
        int codeVoice = PrefsUtil.getPrefs(application.getApplicationContext()).getInt
                ("voice_code", defaultMode);
        // Clicking the saved button runs the listener. The pack is therefore loaded during setup,
        // and voice_code is written even when the value came from defaultMode.
        if (codeVoice == 0) {
            radioBurst.performClick();
        } else if (codeVoice == 1) {
            radioDelay.performClick();
        } else if (codeVoice == 2) {
            radioFlip.performClick();
        } else if (codeVoice == 3) {
            radioReturn.performClick();
        }
        // Sound effects stay off while the initial selections above are applied.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any callback inside the one-second window, whether from a restore or a quick
                // user tap, runs without the effect sound.
                isActive = true;
            }
        }, 1000);
        updateDistanceTexts();
        // layoutMode 1 hides the limit section and the rocker, follow, rocker-mode, speed and
        // gesture rows. layoutMode 2 hides only the limit section, and any other value hides none
        // of them.
        if (MainApplication.deviceModel == 1) {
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
        } else if (MainApplication.deviceModel == 2) {
            limitTitle.setVisibility(View.GONE);
            newerLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.GONE);
            rthLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Runs a camera live-preview screen that also carries flight controls. It starts and stops the
     * camera stream, records the preview to MP4 with an optional music countdown, and drives trims,
     * stick modes and calibration dialogs over the drone link. Preview starts only after a chain of
     * guards passes, and its outcome is kept in cameraSession.previewing, which isStreaming,
     * takePhoto, startPreview and stopPreview all read. Recording goes through RecordingController;
     * when a song is attached, its finish callback schedules STATUS_MUSIC_FINISH on eventHandler, and
     * otherwise it scans the file into the media store. Broadcasts with the listed actions reach
     * broadcastStateReceiver once registerEventReceiver has run.
     */

    /*
     * Fields hold view references, preview and record state flags, and the preview transform (zoom,
     * crop, drag offsets) that resetPreviewTransform sets back to identity.
     */
    private boolean isHeld;
    /**
     * Receives the preview mode code that initPreviewMode settles on.
     */
    private FileHelper cameraControl;
    private SeekBar fourthSeekBar;
    private SeekBar fifthSeekBar;
    private int dataWidthCache;
    private RadioGroup radioGroupE;
    private boolean manualControlActive;
    private RadioButton radioButtonTwo;
    private StatusReceiver broadcastStateReceiver;
    private RadioButton rightModeButton;
    private boolean isGpsEnabled;
    private SwitchButton predictionSwitch;
    private ConfirmCaliDialog confirmDialog;
    /**
     * One-shot request flag. The next frame that passes the capture check clears it, so one
     * request yields one photo.
     */
    private boolean frameCaptureRequested;
    private RecordingController recorder;
    private boolean isSeeking;
    /**
     * Frame rate for the default 1280x720 H.264 stream; createStreamParam overwrites it with the
     * last parsed frame rate.
     */
    private int frameRate2;

    /**
     * Message code on eventHandler. Every sender removes pending copies first, so at most one
     * finish message is queued at a time.
     */
    private static final int STATUS_MUSIC_FINISH = 2584;

    /**
     * Reads the previewing flag straight from cameraSession, so cameraSession must be non-null
     * before any caller (takePhoto included) runs, or a NullPointerException follows.
     */
    private boolean isStreaming() {
        return cameraSession.previewing;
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
        MainApplication.getInstance().registerReceiver(broadcastStateReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED);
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
        photoScale = 1.0f;
        zoomLevel = 1.0f;
        zoomScaleText.setText("1.0x");
    }
    /**
     * When the stream is running, the photo is taken from the renderer: takePhotoRequested is set, a
     * render listener is installed and the renderer is stopped, with a click sound. In
     * isRtspMode mode a not-supported message is shown instead.
     */
    private void takePhoto() {
        if (isStreaming()) {
            if (isRtspMode) {
                LogHelper.showToast(getString(R.string.not_supported_in_rtsp_mode));
                return;
            }
            takePhotoRequested = true;
            initVideoView();
            videoView.stopRenderer();
            SoundPlayer.getInstance().playClick();
            return;
        }
        // The tip is shown only when both isGpsEnabled and isReady are false. If either one is
        // true, the method falls through to the log line.
        if (!isGpsEnabled && !isReady) {
            LogHelper.showToastInDefaultStyle(getString(R.string.open_rts_tip));
            return;
        }
        Logger.info(className, "photo===");
    }
    private void requestFrameCapture() {
        frameCaptureRequested = true;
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
        if(application.shouldSaveTrim()) {
            // These lines only log the stored values and change no state.
            Logger.info(className, "trim1 = " + prefs.getInt("trim1",128));
            Logger.info(className, "trim2 = " + prefs.getInt("trim2",128));
            Logger.info(className, "trim3 = " + prefs.getInt("trim4",128));
            pitchTrim.setPosition(prefs.getInt(application.isRightHanded() ? "trim2" : "trim1",128));
            rollTrim.setPosition(prefs.getInt(application.isRightHanded() ? "trim1" : "trim2",128));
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
     * The display rotation is stored first, then manualControlActive is flipped. Going from true to false
     * enters motion control and marks the manual view as motion mode. Going from false to true
     * centres the active rudder stick at (128, 128) for the current hand mode, sets channel-one
     * trim and raw value to 128, and enters manual mode.
     */
    private void toggleMotionMode() {
        displayRotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (manualControlActive) {
            motionView.setGravityEnabled(true);
            manualControlActive = false;
            initMotionControl();
            manualView.setMotionModeN(true);
        } else {
            manualControlActive = true;
            if(!application.isRightHanded()) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
            droneController.setChannelOne(128);
            droneController.setChannelTwo(128);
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
        if (!caliMagDialog.isShowing()) {
            caliMagDialog.show(getActivity().getSupportFragmentManager(), "calibration");
        }
    }
    /**
     * Returns at once when filters are unsupported. Each call flips isSeeking. The dialog callback
     * stores the chosen index and applies it to the video view, and startPreview applies the same
     * index again on every later start.
     */
    private void showFilterDialog() {
        if (!application.deviceReady) return;
        isSeeking = !isSeeking;
        new RenderDialog(getActivity(), filterIndex, new ValueCallback() {
            @Override
            public void onValue(Object value) {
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
                        droneController.sendCommand((byte) 2);
                    } else if (position == 1) {
                        droneController.sendCommand((byte) 4);
                    } else if (position == 2) {
                        droneController.sendCommand((byte) 1);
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
     * Shows the cover and label and starts the dot blink. With musicSelected set, the bar maximum
     * becomes the song length in seconds (95000 ms gives 95), progress is zeroed, and the
     * countdown timer and music player are started.
     */
    private void startVideoPlayback() {
        coverImage.setVisibility(View.VISIBLE);
        recordTimeLabel.setVisibility(View.VISIBLE);
        eventHandler.removeCallbacks(dotBlinkRunnable);
        eventHandler.post(dotBlinkRunnable);
        if (musicSelected) {
            countdownBar.setMax(currentSong.duration / 1000);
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
        if (cameraSession == null) {
            return;
        }
        if (!cameraSession.isConnected()) {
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
        if (cameraSession == null) {
            return;
        }
        if (!cameraSession.isConnected()) {
            return;
        }
        if (deviceState == null) {
            Logger.info(className, "null point");
            return;
        }
        if (camera == null) {
            return;
        }
        if (cameraSession.previewing) {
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
            FileOperation.createDirectory(path);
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
        // deviceState. Otherwise streamController is given videoDecoder as its decoder and
        // started.
        if (PreviewFlags.panoramaMode) {
            PreviewSizeUtil.setPreviewSize(param.getWidth(), param.getHeight());
            retValue = deviceState.startStream(param);
            Logger.info(className, "panoramaPreviewPlayback.start");
        } else {
            streamController.setVideoDecoder(videoDecoder);
            retValue = streamController.start(param, false);
        }
        // On success, previewing is set and the size is taken from streamController, then replaced
        // by the camera's video format when one is returned. On failure, previewing stays false,
        // so the guard above lets a later call try again.
        if (retValue == Tristate.NORMAL) {
            cameraSession.previewing = true;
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
            cameraSession.previewing = false;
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
        videoView.setFrameRate(getFrameRate(application.getDeviceInfo().getCameraType()));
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
                    // With a song attached (musicSelected and a non-null URL), the output path is saved
                    // and the finish message is rescheduled for 1 second later. Otherwise the file
                    // is scanned into the media store as video/mp4.
                    if (musicSelected && currentSong != null && currentSong.path != null) {
                        localRecordPath = s;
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
                        LogHelper.showToastInDefaultStyle(failMsg);
                    });
                }
            });
        }
        // Recording starts only while the encoder is idle, so repeated taps never restart a
        // running recording. The file name is "REC_t" followed by the current epoch milliseconds,
        // and the size comes from the saved application width and height.
        if (recorder != null && !recorder.isEncoderActive()) {
            isLocalRecording = true;
            frameCount = 0;
            localRecordPath = StoragePaths.cameraPath + "/REC_t" + System.currentTimeMillis() + ".mp4";
            Logger.info(className, "startRecording-videoWidthSave= " + application.videoWidth + " ,videoHeightSave= " + application.videoHeight);
            recorder.startRecording(application.videoWidth, application.videoHeight, 12441600, localRecordPath,frameRate2);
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
        timerRunning = true;
    }
    /**
     * Returns when either the session or the controller is missing. The previewing flag is cleared
     * before the stop call.
     */
    private void stopPreview() {
        if (cameraSession == null || streamController == null) {
            return;
        }
        if (PreviewFlags.dumpStreamEnabled) {
            ICatchPancamConfig.getInstance().disableDumpTransportStream(true);
        }
        // In panorama mode the stream is stopped only while flagged as previewing. In the other
        // mode, the controller is also stopped when it still reports streaming although the flag
        // is already false.
        if (PreviewFlags.panoramaMode) {
            if (deviceState != null && cameraSession.previewing) {
                cameraSession.previewing = false;
                deviceState.stopStream();
                Logger.info(className, "panoramaPreviewPlayback.stop");
            }
        } else {
            if (cameraSession.previewing) {
                cameraSession.previewing = false;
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
                    if(MainApplication.appVariant == 0) {
                        if(MainApplication.backgroundStyle == 0) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_0);
                        } else if(MainApplication.backgroundStyle == 1) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_1);
                        } else if(MainApplication.backgroundStyle == 2) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_2);
                        } else if(MainApplication.backgroundStyle == 3) {
                            backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if(MainApplication.appVariant == 1) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_xil);
                    } else if(MainApplication.appVariant == 2) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_ctrl_csj);
                    } else if(MainApplication.appVariant == 3) {
                        backgroundCtrlButton.setImageResource(R.mipmap.bg_background_4drc);
                    }
                }
            });
        }
    }
    /**
     * Acts only while isHeld is true, and clears isHeld after stopping the thread, so a second
     * call does nothing. The same song-or-scan choice as the recorder's finish callback is then
     * applied to localRecordPath.
     */
    private void stopRecording() {
        if (isHeld) {
            videoView.setRecordState(isLocalRecording);
            recordingThread.stopRecording();
            isHeld = false;
            if (musicSelected && currentSong != null && currentSong.path != null) {
                eventHandler.removeMessages(STATUS_MUSIC_FINISH);
                eventHandler.sendEmptyMessageDelayed(STATUS_MUSIC_FINISH, 1000);
            } else {
                FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(localRecordPath), "video/mp4");
            }
        }
    }
    /**
     * resumeRecording is called before stopRecording, and isLocalRecording is cleared in between. Both calls
     * are skipped when no controller exists.
     */
    private void stopVideoRecording() {
        if (recorder != null) {
            recorder.resumeRecording();
        }
        isLocalRecording = false;
        if (recorder != null) {
            recorder.stopRecording();
        }
    }
    /**
     * Resets paging and the loading flag, empties fileList (which must be non-null), hides the
     * list and the empty text, and releases the stitcher.
     */
    private void resetPlaybackState() {
        panoramaFrameCount = 0;
        isPanoramaMode = false;
        fileList.clear();
        mediaRecyclerView.setVisibility(View.GONE);
        emptyMediaText.setVisibility(View.GONE);
        ImageStitcher.release();
    }

    /*
     * Runs the drone camera view: it connects to the camera through the shared connection, builds the
     * live stream parameters, switches the screen between the full video view and a small
     * preview-plus-map layout, shows distance and recording readouts, and stitches captured pictures
     * into a panorama. initCameraSession must run first, because it fills the session helper fields
     * and the event listener that registerCameraListeners and createStreamParam dereference.
     * Worker-thread results, such as the stitched panorama, reach the views only through runnables
     * posted to eventHandler. fileList is shared with thumbAdapter, so the list is cleared and the
     * adapter is handed it again whenever a merge finishes.
     */
    /**
     * Checked for active video recording and both time-lapse states before any saved mode is used.
     */
    private CameraFunction cameraFunction;
    private CameraTaskManager cameraController;
    private RadioGroup radioGroup;
    private ImageStitcher openCvProcessor;
    private ImageView avatarBackground;
    /**
     * Holds the camera command handlers; unregisterCommands removes them only while
     * commandsRegistered is true.
     */
    private FirmwareUpdater cameraEventListener;
    /**
     * Set once registration succeeds and never cleared in this code, so the event codes are
     * registered only once for this fragment.
     */
    private boolean commandsRegistered;
    /**
     * videoWidth2, videoHeight2, videoFps and curCodecType are read only when the camera reports
     * mode VALUE_ONE.
     */
    private int videoWidth2;
    private int videoHeight2;
    private String curCodecType;

    /**
     * Without a stitcher there is nothing to merge, so only the leftover pano files are deleted
     * and no thread is started.
     */
    private void mergePanorama() {
        if (openCvProcessor == null) {
            deleteLeftoverPanoFiles();
            return;
        }
        // Stitching and saving block, so they run on a new thread, and every view change is posted
        // back to eventHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(className, "全景 线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                String name = LanguageUtil.generatePhotoName();
                // The same path and name are passed to both stitch and saveBitmap, so the saved
                // JPEG is the one the media scanner is told about.
                String path = StoragePaths.cameraPath + File.separator + name;
                Bitmap pano = openCvProcessor.stitch(application.getApplicationContext(), path, name, projectionMode, panoramaType, mergeCount);
                if (pano != null) {
                    // The 256x144 thumbnail is made from a mutable RGB_565 copy, and it is taken
                    // before pano.recycle() at the end of this branch; moving the copy or the save
                    // after recycle would touch a recycled bitmap.
                    previewBitmap = BitmapTransformer.resize(pano.copy(Bitmap.Config.RGB_565, true), 256.0F, 144.0F, false);
                    LanguageUtil.saveBitmap(application.getApplicationContext(), pano, path, name, 100);
                    FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(path), "image/jpeg");
                    pano.recycle();
                    Logger.info(className, "全景 MergePicture-拍照保存成功: ");
                    // The posted runnable hides the list, empties the shared fileList, deletes
                    // leftovers, then sends empty message 2569 to eventHandler; it may run after
                    // the release and index reset below, since those run on the worker thread
                    // right away.
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.showToastInDefaultStyle(getString(R.string.save_success));
                            mediaRecyclerView.setVisibility(View.GONE);
                            emptyMediaText.setVisibility(View.GONE);
                            fileList.clear();
                            thumbAdapter.setItems(fileList);
                            thumbAdapter.notifyDataSetChanged();
                            deleteLeftoverPanoFiles();
                            eventHandler.sendEmptyMessage(2569);
                        }
                    });
                    ImageStitcher.release();
                    // Only the success path resets the page index, so after a failed merge
                    // panoramaFrameCount keeps its old value.
                    panoramaFrameCount = 0;
                } else {
                    // The failure path also hides recordTimeLabel but sends no 2569 message, and it
                    // deletes leftover files on the worker thread instead of the UI thread.
                    Logger.info(className, "全景 MergePicture-拍照合成失败: ");
                    deleteLeftoverPanoFiles();
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.showToastInDefaultStyle(getString(R.string.failure_photo));
                            recordTimeLabel.setVisibility(View.GONE);
                            mediaRecyclerView.setVisibility(View.GONE);
                            emptyMediaText.setVisibility(View.GONE);
                            fileList.clear();
                            thumbAdapter.setItems(fileList);
                            thumbAdapter.notifyDataSetChanged();
                        }
                    });
                    ImageStitcher.release();
                }
            }
        }).start();
    }

    /**
     * Reloads the stored settings before reading them, so deviceMode ends equal to the freshly
     * read mode; with no settings object, deviceMode is kept and only a debug line is logged.
     */
    private void syncDeviceState() {
        Logger.info(className, "syncDeviceState ");
        AppSettings dialogBinding = application.getDeviceInfo();
        if (dialogBinding != null) {
            dialogBinding.reload();
            if (deviceMode != dialogBinding.getDeviceMode()) {
                deviceMode = dialogBinding.getDeviceMode();
            }
        } else {
            Logger.debug(className, "Device setting info is null");
        }
    }

    /**
     * Everything is inside a try whose catch is empty, so if a step throws, the views stay partly
     * switched while cameraPreviewActive is already flipped.
     */
    private void togglePreviewLayout() {
        try {
            resetPreviewTransform();
            bottomBarLayout.setVisibility(View.GONE);
            cameraPreviewActive = !cameraPreviewActive;
            if (cameraPreviewActive) {
                mapView.centerOnCurrentLocation(false);
                // The map is paused while it is being moved to a new parent, then resumed and
                // reconfigured once the move is done.
                mapView.onPause();
                // A view can have only one parent and addView throws IllegalStateException
                // otherwise, so the map container is detached from wherever it is before it moves
                // into gpsMapLayout at index 0.
                if (mapContainerLayout.getParent() != null) {
                    ((ViewGroup) mapContainerLayout.getParent()).removeView(mapContainerLayout);
                }
                gpsMapLayout.addView(mapContainerLayout, 0);
                Animation animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_in);
                gpsMapLayout.setAnimation(animationIn);
                gpsMapLayout.setVisibility(View.VISIBLE);
                gpsMapSetLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                offlineButton.setVisibility(View.INVISIBLE);
                shareTextureView.setVisibility(View.VISIBLE);

                // The button background is picked by droneType and, for type 0, by controlStyle,
                // but only while not streaming; values outside those checked leave the background
                // unchanged.
                if (!isStreaming()) {
                    if (MainApplication.appVariant == 0) {
                        if (MainApplication.controlBackgroundIndex == 0) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.controlBackgroundIndex == 1) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.controlBackgroundIndex == 2) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.controlBackgroundIndex == 3) {
                            gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (MainApplication.appVariant == 1) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (MainApplication.appVariant == 2) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (MainApplication.appVariant == 3) {
                        gpsViewsButton.setBackgroundResource(R.mipmap.bg_background_4drc);
                    }
                }

                mapView.onResume();
                mapView.setMyLocationConfiguration(false);
            } else {
                // When collapsing, the map container is moved back into extraPanel only in
                // onAnimationEnd, so it stays in gpsMapLayout while the scale-out plays.
                Animation animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.left_bottom_scale_out);
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mapView.onPause();
                        if (mapContainerLayout.getParent() != null) {
                            ((ViewGroup) mapContainerLayout.getParent()).removeView(mapContainerLayout);
                        }
                        extraPanel.addView(mapContainerLayout, 0);
                        gpsMapLayout.setVisibility(View.GONE);
                        gpsMapSetLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.VISIBLE);
                        // The offline button comes back only when offline mode is on; otherwise it
                        // stays invisible so the layout keeps its space.
                        if (MainApplication.offlineMapEnabled) {
                            offlineButton.setVisibility(View.VISIBLE);
                        } else {
                            offlineButton.setVisibility(View.INVISIBLE);
                        }
                        shareTextureView.setVisibility(View.GONE);
                        gpsViewsButton.setBackgroundColor(Color.TRANSPARENT);
                        gpsViewsButton.getBackground().setAlpha(0);
                        mapView.onResume();
                        mapView.setMyLocationConfiguration(true);
                        videoView.invalidate();
                        // The GL surface is resized back to the full screen size after the
                        // container returns to full view.
                        videoView.setGlViewSize((int) MainApplication.screenWidth, (int) MainApplication.screenHeight);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                gpsMapLayout.setAnimation(animationOut);
                gpsMapLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each progress value is raised to at least 15, multiplied by 3.28 when feet are on, and cut
     * to an int; for example progress 10 becomes 15 and then 49.2, shown as "49ft", while progress
     * 100 in meters shows "100m".
     */
    private void updateDistanceTexts() {
        double firstValue = heightLimitSeekBar.getProgress();
        double secondValue = distanceLimitSeekBar.getProgress();
        double thirdValue = returnHeightSeekBar.getProgress();

        if (firstValue < 15) {
            firstValue = 15.0;
        }
        if (secondValue < 15) {
            secondValue = 15.0;
        }
        if (thirdValue < 15) {
            thirdValue = 15.0;
        }

        String unit;
        if (useFeet) {
            firstValue *= 3.28;
            secondValue *= 3.28;
            thirdValue *= 3.28;
            unit = "ft";
        } else {
            unit = "m";
        }

        // The first bar feeds heightLimitText, the second distanceLimitText and the third
        // returnHeightText.
        heightLimitText.setText((int) firstValue + unit);
        distanceLimitText.setText((int) secondValue + unit);
        returnHeightText.setText((int) thirdValue + unit);
    }

    /**
     * This is synchronized so that two concurrent calls cannot both see commandsRegistered as
     * false and register twice; it does nothing until initCameraSession has stored a connected
     * session and created the listener.
     */
    private synchronized void registerCameraListeners() {
        if (cameraSession == null || !cameraSession.isConnected()) return;
        if (commandsRegistered == false && cameraEventListener != null) {
            cameraEventListener.registerEvent(17);
            cameraEventListener.registerEvent(36);
            cameraEventListener.registerEvent(35);
            cameraEventListener.registerEvent(82);
            cameraEventListener.registerEvent(34);
            cameraEventListener.registerEvent(1);
            cameraEventListener.registerEvent(33);
            cameraEventListener.registerEvent(74);
            cameraEventListener.registerEvent(81);
            // These two codes go through registerExtendedCommand, while the others use
            // registerCommand.
            cameraEventListener.registerEvent(20481);
            cameraEventListener.registerEvent(14081);
            cameraEventListener.registerEvent(103);
            commandsRegistered = true;
        }

    }

    /**
     * Reads cameraSession with no null check, so initCameraSession must have stored a session; the
     * other branch also dereferences camera.
     */
    private ICatchStreamParam createStreamParam() {
        ICatchStreamParam localstreamParam;
        StreamParamEntity streamUrl = null;
        if (cameraSession.getCameraMode() == Constants2.VALUE_ONE) {
            // In mode VALUE_ONE, the parameters come from the fields, with a fixed bitrate of
            // 5000000, and not from the camera's stream URL.
            streamUrl = new StreamParamEntity(curCodecType, videoWidth2, videoHeight2, 5000000, videoFps);
            Logger.info(className, "start startPreview videoWidth=" + videoWidth2
                    + " videoHeight=" + videoHeight2 + " videoFps=" + videoFps + " curCodecType=" + curCodecType);
        } else {
            String strUrl = camera.getStreamUrl();
            Logger.verbose(className, " start startStreamAndPreview streamUrl=[" + strUrl + "]");
            if (strUrl != null) {
                streamUrl = StreamUrlParser.parse(strUrl);
            }
        }
        // A missing URL, or one the parser rejects, falls back to 1280x720 H.264 at the current
        // frameRate2.
        if (streamUrl == null) {
            localstreamParam = new ICatchH264StreamParam(1280, 720, frameRate2);
        } else {
            // Codec matching is exact and case-sensitive; any other codec, such as "H265", also
            // takes the 1280x720 fallback.
            if (streamUrl.codec.equals("MJPG")) {
                localstreamParam = new ICatchJPEGStreamParam(streamUrl.width, streamUrl.height, streamUrl.frameRate, streamUrl.bitrate);
            } else if (streamUrl.codec.equals("H264")) {
                localstreamParam = new ICatchH264StreamParam(streamUrl.width, streamUrl.height, streamUrl.frameRate, streamUrl.bitrate);
            } else {
                localstreamParam = new ICatchH264StreamParam(1280, 720, frameRate2);
            }
            // frameRate2 is updated even when the codec was not recognized; for example, an
            // unknown codec at 30 fps gives a fallback stream at the old rate and then sets
            // frameRate2 to 30 for the next call.
            frameRate2 = streamUrl.frameRate;
        }
        return localstreamParam;
    }

    /**
     * Hides the cover and timer, zeroes both counters and shows "00:00", so the next recording
     * starts from zero.
     */
    private void resetRecordTimer() {
        coverImage.setVisibility(View.GONE);
        this.recordTimeLabel.setVisibility(View.GONE);
        elapsedSeconds = 0;
        durationSeconds = 0.0F;
        this.recordTimeLabel.setText("00:00");
        // Removing dotBlinkRunnable from eventHandler stops it from rescheduling itself and
        // showing the timer again after the reset.
        this.eventHandler.removeCallbacks(dotBlinkRunnable);
        if (musicSelected) {
            stopCountdown();
            MusicPlayerController.getInstance().stop(getActivity());
        }
    }

    private void initCircleMenu() {
        avatarImage = (CircleImageView) this.rootView.findViewById(R.id.circle_image_view);
        // Menu icon slots 0, 1, 2, 4 and 5 are the same for every drone type, and item icons 0 to
        // 3 are fixed as well.
        avatarImage.setMenuIcon(0, getResources().getDrawable(R.mipmap.btn_gps_follow));
        avatarImage.setMenuIcon(1, getResources().getDrawable(R.mipmap.btn_gps_circle));
        avatarImage.setMenuIcon(2, getResources().getDrawable(R.mipmap.btn_gps_waypoint));
        avatarImage.setMenuIcon(4, getResources().getDrawable(R.mipmap.ic_add_dev));
        avatarImage.setMenuIcon(5, getResources().getDrawable(R.mipmap.btn_nohead));

        avatarImage.setMenuItemIcon(0, getResources().getDrawable(R.mipmap.btn_not_ui));
        avatarImage.setMenuItemIcon(1, getResources().getDrawable(R.mipmap.btn_vr));
        avatarImage.setMenuItemIcon(2, getResources().getDrawable(R.mipmap.btn_qiehuan));
        avatarImage.setMenuItemIcon(3, getResources().getDrawable(R.mipmap.btn_pano));

        // Slots 3, 6 and 7 depend on droneType; for any type other than 0, 1 or 2, these slots are
        // never set here.
        if (MainApplication.appVariant == 0) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_more_vision_obstacle));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (MainApplication.appVariant == 1) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.ic_add_dev));
        } else if (MainApplication.appVariant == 2) {
            avatarImage.setMenuIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            avatarImage.setMenuIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            avatarImage.setMenuIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        }
        // The listener is attached after all icons are in place, and it is whatever
        // menuClickListener holds at this moment, which may be null.
        avatarImage.setOnMenuClickListener(menuClickListener);
    }

    private void initCameraSession() {
        // When there is no connection, or it is not connected, the method returns before any
        // helper field is set, so those fields keep their earlier values, null the first time.
        cameraSession = ConnectionManager.getInstance().getConnection();
        if (cameraSession == null || !cameraSession.isConnected()) {
            return;
        }
        deviceState = cameraSession.getPreviewStream();
        streamController = new StreamingControl(deviceState);
        // camera must be assigned before the hasProperty check below, which dereferences it.
        camera = cameraSession.getCameraSession();
        cameraControl = cameraSession.getFileHelper();
        cameraFunction = cameraSession.getCameraFunction();
        cameraStatus = cameraSession.getCameraStatus();
        cameraController = cameraSession.getTaskManager();
        // When the camera has property 55280, it is switched to mode 1 before the preview starts.
        if (camera.hasProperty(55280)) {
            camera.setMode(1);
        }

        Logger.info(className, "IcatchTest cameraProperties.getMaxZoomRatio() =" + camera.getMaxZoomRatio());
        // The event listener is created here with eventHandler, and registerCameraListeners
        // depends on it being non-null.
        cameraEventListener = new FirmwareUpdater(eventHandler);
        // Called on the UI thread, runOnUiThread runs the refresh at once, before initPreviewMode;
        // called from another thread, the two may run in either order.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSdCardState();
                refreshCameraSettings();
                updateSwitchState();
            }
        });
        initPreviewMode();
    }

    /*
     * Shows a camera's live video feed and the flight controls around it. Each decoded YUV frame
     * arrives as a byte array in the VideoDecoder callback. From there it is saved as a photo on
     * request, copied to the gesture detector, and either queued for the FrameStabilizer while
     * tracking or converted to RGB and drawn straight into the IjkVideoView. Other methods choose the
     * camera preview mode from the camera's recording state, lay out the panels for the current
     * display rotation, and tear down the player and recording when the device disconnects. State is
     * shared through plain fields such as videoWidth and videoHeight, the capture and tracking flags,
     * and isPortrait, and UI updates go back through eventHandler messages. bindActivityState must
     * run before detector callbacks reach droneController.
     */

    /*
     * Acts as its own click, connection and export listener. Every method shown here drives views or
     * the camera session from fields of this fragment.
     */
    /**
     * Holds the preview mode code passed to cameraControl.setPreviewMode. Each branch of
     * initPreviewMode sets it to one of 1, 2, 3 or 4.
     */
    private int widthCache;
    private View previewPanel;
    private RadioButton secondRadioButton;
    private StreamRecorder configStore;
    /**
     * While non-null and isTracking is set, it takes decoded frames in place of direct drawing.
     */
    FrameStabilizer frameProcessor;
    /**
     * Set by adjustLayoutForRotation: true in portrait, false in landscape. initTrackingView reads
     * it to size the overlay.
     */
    private boolean isPortrait;
    private TextView droneHeightText;
    private ImageView statusIcon;
    private TextView gpsHeightText;
    /**
     * Routes frames to frameProcessor.enqueueFrame instead of drawing them directly.
     */
    private boolean isTracking;
    private TextView flightModeText2;
    private TextView labelText;

    /**
     * Creates the gesture detector once and wires its results to rectView, MainActivity and
     * droneController. Each callback hops to the UI thread before it touches views. Every call,
     * not only the first, resizes rectView to match the current layout and pushes fresh size
     * ratios. So it can be re-run after a rotation.
     */
    private void initTrackingView() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector2(application.getApplicationContext(), application.getDeviceInfo().getDeviceType());
            gestureDetector.setCallback(new GestureDetector2.DetectorCallback() {

                @Override
                public void onGestureRect(final Rect rect) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Draws the rectangle first, then hands it to MainActivity with the
                            // detector's face and idle modes and the view size, so MainActivity
                            // can map frame coordinates to the screen.
                            rectView.setValue(rect);
                            ((MainActivity) getActivity()).handleGesture(rect, gestureDetector.isFaceDetectMode(), true, true, !gestureDetector.inGestureMode(), videoView.getWidth(), videoView.getHeight());
                        }
                    });
                }

                @Override
                public void onGestureRects(List<Rect> rects) {
                    final List<Rect> rectsRef = rects;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rectView.setRects(rectsRef, "R");
                        }
                    });
                }

                @Override
                public void onNoGesture() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rectView.reset();
                        }
                    });
                }

                // Stable state shows the grid through message 2585 with arg1 1, and only when
                // layoutOptions is hidden. Unstable state queues arg1 2 four seconds later. The
                // stable branch removes pending 2585 messages first, so a quick
                // unstable-then-stable sequence cancels the delayed hide.
                @Override
                public void onStableChanged(boolean b) {
                    Message msg = new Message();
                    msg.what = 2585;
                    if (b) {
                        if ((layoutOptions.getVisibility() != View.VISIBLE)) {
                            optionsLayoutShown = true;
                            msg.arg1 = 1;
                            eventHandler.removeMessages(2585);
                            eventHandler.sendMessage(msg);
                        }
                        // Only the low byte of channel two is compared. For example, 200 gives
                        // 200, which is above 128, so channel one is set to 128. A value of 300
                        // gives 44, which leaves it alone. Sound is switched on in either case.
                        int second = droneController.getChannelTwoByte() & 255;
                        if (second > 128) droneController.setChannelTwo(128);
                        droneController.setGestureMode(true);
                    } else {
                        msg.arg1 = 2;
                        eventHandler.sendMessageDelayed(msg, 4000);
                        droneController.setGestureMode(false);
                    }
                }
            });
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
        // In portrait the overlay takes the video surface's height so its rectangles line up with
        // the picture. In landscape it fills the parent.
        if (isPortrait) {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(lp);

        } else {
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(lp);
        }

        // Surface-to-frame ratios used to map detector coordinates. For example, a 1920x1080
        // surface over a 1280x720 frame gives 1.5 on both axes.
        scaleX = (float) videoView.getSurfaceWidth() / videoWidth;
        screenScale = (float) videoView.getSurfaceHeight() / videoHeight;
        gestureDetector.setSizeRatio(scaleX, screenScale);
        gestureDetector.setPreviewSize(videoWidth, videoHeight);
    }

    /**
     * Builds the decoder once and installs the per-frame callback. Every call then re-applies
     * videoWidth and videoHeight and re-runs initDecoder, so a size change must be followed by a
     * call here.
     */
    private void initDetector() {
        if (videoDecoder == null) {
            videoDecoder = new VideoDecoder(application.getApplicationContext());
            videoDecoder.setDetectorCallBack(new ValueCallback() {

                @Override
                public void onValue(final Object obj) {

                    // Each consumer that keeps the frame gets its own copy of this buffer, so the
                    // capture thread, the detector and the stabilizer never share one array.
                    byte[] buffer = (byte[]) obj;
                    // A pending capture request turns the next frame into a photo
                    if (((cameraPreviewActive) || isPanoramaMode) && frameCaptureRequested) {
                        // Cleared before the thread starts, so later frames arriving during the
                        // save do not start a second capture.
                        frameCaptureRequested = false;
                        final byte[] data = new byte[buffer.length];
                        System.arraycopy(buffer, 0, data, 0, buffer.length);

                        // Conversion, cropping and file writing run on a new thread so the frame
                        // callback returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(className, " 拍照 onBuffer");
                                final String fileName = LanguageUtil.generatePhotoName();
                                final String filePath = StoragePaths.cameraPath + File.separator + fileName;
                                Bitmap bitmap = YuvToRgbConverter.getInstance().convert(data, videoWidth, videoHeight);
                                if (isPanoramaMode) {
                                    savePanorama(bitmap);
                                } else {
                                    // Stores a thumbnail, crops the full frame with the negated
                                    // offsets, then sends message 2569 before the file is written.
                                    previewBitmap = BitmapTransformer.resize(bitmap, 256.0F, 144.0F, false);
                                    Bitmap bitmap2 = BitmapTransformer.transform(bitmap, application.photoWidth, application.photoHeight, -cropOffsetX, -cropOffsetY, (int) photoRotation, photoScale, null, false);
                                    eventHandler.sendEmptyMessage(2569);
                                    // The cropped bitmap is recycled only when saveImage returns
                                    // true.
                                    if (LanguageUtil.saveBitmap(application.getApplicationContext(), bitmap2, filePath, fileName, 99)) {
                                        if (!bitmap2.isRecycled()) bitmap2.recycle();

                                    }
                                    System.gc();
                                    // Registers the saved file with type image/jpeg.
                                    FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(filePath), "image/jpeg");
                                }
                            }
                        }).start();
                    }

                    // Runs for every frame while the detector exists, whether or not a capture was
                    // taken above.
                    if (gestureDetector != null) {
                        byte[] data = new byte[buffer.length];
                        System.arraycopy(buffer, 0, data, 0, buffer.length);
                        gestureDetector.offerFrame(data);
                    }

                    // While tracking, the frame is queued for frameProcessor and is not drawn
                    // here. Otherwise, or with no processor, it is converted to RGB and drawn at
                    // once.
                    if (frameProcessor != null) {
                        if (isTracking) {
                            byte[] data = new byte[buffer.length];
                            System.arraycopy(buffer, 0, data, 0, buffer.length);
                            frameProcessor.enqueueFrame(data);
                        } else {
                            Bitmap bitmap = YuvToRgbConverter.getInstance().convert(buffer, videoWidth, videoHeight);
                            videoView.captureFrame(bitmap);
                        }

                    } else {
                        Bitmap bitmap = YuvToRgbConverter.getInstance().convert(buffer, videoWidth, videoHeight);
                        videoView.captureFrame(bitmap);
                    }
                }
            });
        }
        // The size must be set before initDecoder, since the decoder is initialised with whatever
        // size it holds at that moment.
        videoDecoder.setVideoSize(videoWidth, videoHeight);
        videoDecoder.initDecoder();
    }

    /**
     * Without a camera, the telemetry widgets are hidden, the status line shows the Wi-Fi SSID
     * from MainActivity, and noviceSwitch is disabled. With a camera, the widgets are shown again.
     * Altitude and magneticIcon appear only for deviceType 3, which also disables noviceSwitch. This
     * method never re-enables noviceSwitch and never restores gpsFlightModeText.
     */
    private void updateControlsVisibility() {
        boolean hasCamera = application.gpsSupported;
        if (!hasCamera) {
            extraPanel.setVisibility(View.INVISIBLE);
            statusText2.setText(((MainActivity) getActivity()).wifiSsid);
            gpsFlightModeText.setVisibility(View.GONE);
            gpsStateIcon.setVisibility(View.INVISIBLE);
            gpsLockButton.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            droneAngleText.setVisibility(View.INVISIBLE);
            droneDistanceText.setVisibility(View.INVISIBLE);
            droneHeightText.setVisibility(View.INVISIBLE);
            gpsSpeedText.setVisibility(View.INVISIBLE);
            droneWeixingText.setVisibility(View.INVISIBLE);
            returnHomeButton.setVisibility(View.INVISIBLE);
            droneMagneticText.setVisibility(View.INVISIBLE);
            magneticIcon.setVisibility(View.INVISIBLE);
            batImage.setVisibility(View.INVISIBLE);
            droneBatteryText.setVisibility(View.INVISIBLE);
            noviceSwitch.setEnabled(false);
        } else {
            extraPanel.setVisibility(View.VISIBLE);
            gpsStateIcon.setVisibility(View.VISIBLE);
            gpsLockButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            droneAngleText.setVisibility(View.VISIBLE);
            droneDistanceText.setVisibility(View.VISIBLE);
            droneHeightText.setVisibility(View.VISIBLE);
            gpsSpeedText.setVisibility(View.VISIBLE);
            droneWeixingText.setVisibility(View.VISIBLE);
            returnHomeButton.setVisibility(View.VISIBLE);
            batImage.setVisibility(View.VISIBLE);
            droneBatteryText.setVisibility(View.VISIBLE);
            if (application.deviceType == 3) {
                droneMagneticText.setVisibility(View.VISIBLE);
                magneticIcon.setVisibility(View.VISIBLE);
                noviceSwitch.setEnabled(false);
            } else {
                droneMagneticText.setVisibility(View.GONE);
                magneticIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The camera's live state wins over any saved choice. Recording gives state 4 with code 2,
     * time-lapse video gives 5 with code 4, and time-lapse still gives 6 with code 3. Otherwise
     * the saved appStateMode is kept and mapped to its code, and unknown values, including 4 to 6
     * once the camera stops, fall back to 3 with code 2. The chosen code is always sent to
     * cameraControl at the end.
     */
    private void initPreviewMode() {

        if (cameraFunction.isVideoRecording()) {
            Logger.info(className, "camera is recording...");
            appStateMode = 4;
            widthCache = 2;
        } else if (cameraFunction.isTimeLapseVideoOn()) {
            Logger.info(className, "camera is TimeLapseVideoOn...");
            cameraSession.timeLapseMode = 1;
            appStateMode = 5;
            widthCache = 4;
        } else if (cameraFunction.isTimeLapseStillOn()) {
            Logger.info(className, "camera is TimeLapseStillOn...");
            cameraSession.timeLapseMode = 0;
            appStateMode = 6;
            widthCache = 3;
        } else {
            // First-time pick, tried in the order 42, 43, 3. For example, a camera supporting 43
            // but not 42 gets state 7 with code 4.
            if (appStateMode == 0) {
                if (camera.supportsMode(42)) {
                    appStateMode = 3;
                    widthCache = 2;
                } else if (camera.supportsMode(43)) {
                    appStateMode = 7;
                    widthCache = 4;
                } else if (camera.supportsMode(3)) {
                    appStateMode = 1;
                    widthCache = 1;
                } else {
                    appStateMode = 3;
                    widthCache = 2;
                }
            } else if (appStateMode == 3) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_VIDEO_PREVIEW");
                widthCache = 2;
            } else if (appStateMode == 7) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_TIMELAPSE_PREVIEW_VIDEO");
                cameraSession.timeLapseMode = 1;
                widthCache = 4;
            } else if (appStateMode == 8) {
                Logger.info(className, "initPreview curMode == PreviewMode.APP_STATE_TIMELAPSE_PREVIEW_STILL");
                cameraSession.timeLapseMode = 0;
                widthCache = 3;
            } else if (appStateMode == 1) {
                Logger.info(className, "initPreview curMode == ICH_STILL_PREVIEW_MODE");
                // The still mode also calls returnToMode with code 1 before its code is recorded.
                changeCameraMode(appStateMode, 1);
                widthCache = 1;
            } else {
                appStateMode = 3;
                widthCache = 2;
            }
        }
        cameraControl.setPreviewMode(widthCache);
    }

    /**
     * appState 0 shows radius, height and speed for mapView.selfPoint. State 1 shows time, height
     * and speed of the waypoint at currentIndex. State 2 only reveals contentView. Lengths are
     * multiplied by 3.28 in feet mode and 1 otherwise, and the product is concatenated unrounded,
     * so 10 m reads as 32.8ft.
     */
    private void updateGpsInfo(int appState) {
        double rate;
        String unit;
        if (useFeet) {
            rate = 3.28D;
            unit = "ft";
        } else {
            rate = 1D;
            unit = "m";
        }

        if (appState == 0) {
            infoText.setVisibility(View.VISIBLE);
            labelEighteen.setText(application.getString(R.string.gps_surround_radius) + mapView.selfPoint.offset * rate + unit);
            heightText2.setText(application.getString(R.string.gps_surround_height) + mapView.selfPoint.limit * rate + unit);
            infoText.setText(application.getString(R.string.gps_surround_speed) + (mapView.selfPoint.step * rate) + unit + "/s");
        } else if (appState == 1) {
            // Guards the index. When currentIndex is past the list end, the three texts keep their
            // old values, but infoText visibility is still set.
            if (mapView.waypoints.size() > mapView.waypointIndex) {
                labelEighteen.setText(application.getString(R.string.gps_standing_time) + mapView.waypoints.get(mapView.waypointIndex).mode + "s");
                heightText2.setText(application.getString(R.string.gps_standing_height) + mapView.waypoints.get(mapView.waypointIndex).level * rate + unit);
                infoText.setText(application.getString(R.string.gps_surround_speed) + (mapView.waypoints.get(mapView.waypointIndex).step * rate) + unit + "/s");
            }
            if (application.deviceType == 3) {
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);

            }
        } else if (appState == 2) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the given orientation. Landscape lines the groups up horizontally and moves
     * bottomPanel to the right edge. It also enables the full-view switch. Portrait stacks the
     * groups vertically and docks bottomPanel at the bottom. It also forces the full-view switch
     * off and disabled, clears rockerOverlayShown and hides the overlay. Any other orientation value
     * changes nothing except an invalidate.
     */
    private void adjustLayoutForRotation(int orientation) {
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) centerPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) leftTrimPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) funcLayoutLeft.getLayoutParams();
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) extraPanel.getLayoutParams();
        RelativeLayout.LayoutParams lp8 = (RelativeLayout.LayoutParams) rectView.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            gpsStateLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
            multiGroupFirst.setOrientation(LinearLayout.HORIZONTAL);
            multiGroupSecond.setOrientation(LinearLayout.HORIZONTAL);
            lp1.width = 0;
            lp1.weight = 1;
            centerPanel.setLayoutParams(lp1);
            lp2.leftMargin = LanguageUtil.dp2px(getContext(), 150);
            leftTrimPanel.setLayoutParams(lp2);

            // RelativeLayout rules stay until removed, so the opposite orientation's rules are
            // cleared before the new ones are added. Otherwise both anchorings would apply.
            lp4.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp4.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomPanel.setLayoutParams(lp4);
            bottomPanel.setOrientation(LinearLayout.VERTICAL);

            lp3.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp3.removeRule(RelativeLayout.ABOVE);
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            lp3.bottomMargin = 0;
            funcLayoutLeft.setLayoutParams(lp3);

            lp5.removeRule(RelativeLayout.ABOVE);
            lp5.bottomMargin = 0;
            extraPanel.setLayoutParams(lp5);

            // Landscape uses aspect-ratio code 3 and portrait uses 1. The renderer is paused after
            // each change.
            videoView.setAspectRatio(3);
            videoView.pauseRenderer();
            rockerSwitch.setEnabled(true);

            lp8.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp8.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            rectView.setLayoutParams(lp8);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait sets isPortrait, which initTrackingView later reads to size rectView to
            // the video surface.
            isPortrait = true;
            gpsStateLayout.setOrientation(LinearLayout.VERTICAL);
            firstRadioGroup.setOrientation(LinearLayout.VERTICAL);
            multiGroupFirst.setOrientation(LinearLayout.VERTICAL);
            multiGroupSecond.setOrientation(LinearLayout.VERTICAL);
            lp1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            centerPanel.setLayoutParams(lp1);
            lp2.leftMargin = LanguageUtil.dp2px(getContext(), 0);
            leftTrimPanel.setLayoutParams(lp2);

            lp4.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp4.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomPanel.setLayoutParams(lp4);
            bottomPanel.setOrientation(LinearLayout.HORIZONTAL);

            lp5.bottomMargin = LanguageUtil.dp2px(getContext(), 65);
            extraPanel.setLayoutParams(lp5);

            lp3.removeRule(RelativeLayout.CENTER_VERTICAL);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp3.bottomMargin = LanguageUtil.dp2px(getContext(), 140);
            funcLayoutLeft.setLayoutParams(lp3);

            videoView.setAspectRatio(1);
            videoView.pauseRenderer();
            rockerSwitch.setChecked(false);
            rockerSwitch.setEnabled(false);
            rockerOverlayShown = false;
            setOverlayVisible(false, true);

            lp8.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp8.height = videoView.getSurfaceHeight();
            rectView.setLayoutParams(lp8);
        }
        // Only while previewing are the video and preview panel views refreshed. Either way the
        // video view is invalidated.
        if (cameraPreviewActive) {
            refreshView(videoView);
            refreshView(smallVideoView);
            videoView.invalidate();
        } else {
            videoView.invalidate();
        }
    }

    /**
     * The mode is stored under rocker_mode_code before it is applied, so values outside 0 to 3 are
     * persisted but change no view.
     */
    private void applyRockerMode(int mode) {
        PrefsUtil.putInt(application.getApplicationContext(), "rocker_mode_code", mode);
        if (mode == 0) {
            manualView.setRockerMode(true);
        } else if (mode == 1) {
            manualView.setClassicalMode(true);
        } else if (mode == 2) {
            manualView.setMotionMode(true);
            // Half a second after motion mode is set, toggleMotionMode runs only if manualControlActive is
            // true at that moment, not when it was scheduled.
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (manualControlActive) {
                        toggleMotionMode();
                    }
                }
            }, 500);
        } else if (mode == 3) {
            manualView.setHiddenMode(true);
        }
    }

    /**
     * The player is torn down before recording stops. When busy, stopRecording runs here and again
     * inside releaseResources.
     */
    private void onDeviceDisconnected() {
        Logger.info(className, "ConnectdDevice- close rts................");
        deinitPlayer();
        if (isLocalRecording) {
            isLocalRecording = false;
            stopRecording();
        }
        releaseResources();
    }

    /**
     * Stops and releases the video view and clears its player service. If isAutoPlay is set, it
     * also stops the decoder, only for device type 1, and the stabilizer. Both stops are skipped
     * when videoView is null.
     */
    private void deinitPlayer() {
        Logger.warning(className, "ConnectdDevice- deinit Player");
        if (videoView != null) {
            videoView.stopAndRelease();
            videoView.releasePlayer(true);
            videoView.clearPlayerService();
            if (isAutoPlay) {
                if (application.getDeviceInfo().getDeviceType() == 1) {
                    if (videoDecoder != null) {
                        videoDecoder.stop();
                    }
                }
                if (frameProcessor != null) {
                    frameProcessor.stop();
                }
            }
        }
        if (isInitialized) {
            IjkMediaPlayer.native_profileEnd();
        }
        isInitialized = false;
    }

    /**
     * Stops video recording and its timer, clears isLocalRecording, then stops configStore and nulls it so a
     * repeated call skips that stop. It always finishes with stopRecording.
     */
    public void releaseResources() {
        stopVideoRecording();
        resetRecordTimer();
        isLocalRecording = false;
        if (configStore != null) {
            configStore.stop();
            configStore = null;
        }
        stopRecording();
    }

    /**
     * Must run before the detector reports a stability change, since onStableChanged uses
     * droneController without a null check.
     */
    public void bindActivityState() {
        droneController = ((MainActivity) getActivity()).flightController;
    }

    /**
     * Posts message 2583 with the given id in arg1. What it does is decided by eventHandler.
     */
    public void sendArgMessage(int id) {
        Message msg = new Message();
        msg.what = 2583;
        msg.arg1 = id;
        eventHandler.sendMessage(msg);
    }

    /*
     * Drives one screen that joins camera capture with drone flight control. Capture clicks move
     * appStateMode through a small state machine: from 1 to 2 when preview starts, and between 3 and 4
     * when recording starts or stops, with camera calls made on short-lived worker threads. The manual
     * and motion stick views send channel values to droneController through their callbacks. Drone and
     * camera status callbacks, which may arrive off the main thread, are posted to eventHandler before
     * they touch any view. Preview mode, camera parameter, flight mode and disconnect requests go to
     * the same handler as messages 2580, 2581 and 2585.
     */

    /*
     * Fields such as appStateMode are written both on the main thread and on worker threads started
     * here, so a read can see the value from before a worker finishes.
     */
    private GpsCaliDialog panoramaDialog;
    private RadioGroup rockerModeGroup;
    private TextView connectionStatusText2;

    /**
     * Does nothing unless cameraSession exists and reports ready. Example: in mode 3 with a card
     * present and remaining capacity above 0, a worker waits 50 ms and calls startRecording; the
     * mode becomes 4 only if that returns true, so a failed start leaves mode 3 and the next click
     * tries again.
     */
    public void handleCaptureClick() {
        CameraDevice session = this.cameraSession;
        if (session != null && session.isReady()) {
            int i = this.appStateMode;
            // Before recording starts, a card must be present and have capacity left; each failed
            // check logs a message and returns before any thread starts, so the mode stays 3.
            if (i == 3) {
                CameraSession session2 = this.camera;
                if (session2 == null) {
                    return;
                }
                if (!session2.isSdCardInserted()) {
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_not_exist));
                    return;
                } else if (this.camera.getRemainingPhotos() <= 0) {
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_full));
                    return;
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupt during this wait only prints the trace, and
                                // recording still starts.
                                Thread.sleep(50L);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                            if (VideoIcatchFragment.this.cameraControl.startRecording()) {
                                // Written on the worker thread; a click handled before this write
                                // still sees mode 3.
                                VideoIcatchFragment.this.appStateMode = 4;
                            }
                        }
                    }).start();
                }
            } else if (i == 4) {
                // Stopping skips the card checks; the mode goes back to 3 only when stopRecording
                // reports success.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (VideoIcatchFragment.this.cameraControl.stopRecording()) {
                            VideoIcatchFragment.this.appStateMode = 3;
                        }
                    }
                }).start();
            } else if (i == 1) {
                // State 1 runs the same card checks, then sets mode 2 on the calling thread before
                // it starts preview.
                CameraSession session3 = this.camera;
                if (session3 == null) {
                    return;
                }
                if (!session3.isSdCardInserted()) {
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_not_exist));
                    return;
                } else if (this.camera.getRemainingPhotos() <= 0) {
                    LogHelper.showToastInDefaultStyle(getString(R.string.dialog_card_full));
                    return;
                } else {
                    this.appStateMode = 2;
                    checkAndStartPreview();
                }
            }
            // Reached for every mode except the early returns on card errors; other mode values
            // reach only this log.
            Logger.verbose(className, "end processing for responsing captureBtn clicking");
        }
    }

    /**
     * Does nothing when no timer is running; it hides the three countdown views, cancels the timer
     * and clears it, so a second call is a no-op.
     */
    private void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownBar.setVisibility(View.GONE);
            this.countdownLabel.setVisibility(View.GONE);
            this.countdownText.setVisibility(View.GONE);
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    /**
     * While isPanoramaMode is set, this resets playback and deletes leftover files and shows no
     * dialog. The dialog is built once, on first use, and reused on later calls with the listener
     * it was given then.
     */
    private void showPanoramaDialog(int i) {
        if (this.isPanoramaMode) {
            resetPlaybackState();
            deleteLeftoverPanoFiles();
            return;
        }
        if (this.panoramaDialog == null) {
            this.panoramaDialog = new GpsCaliDialog(getActivity(), new GpsCaliDialog.OnCaliSelectListener() {
                @Override
                public void onCaliSelected(int i, int i2) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (i != 0 && i != 1) {
                        if (i == 2) {
                            VideoIcatchFragment fragment = VideoIcatchFragment.this;
                            fragment.projectionMode = 0;
                            fragment.panoramaType = 2;
                        } else if (i == 3) {
                            VideoIcatchFragment fragment = VideoIcatchFragment.this;
                            fragment.projectionMode = 2;
                            fragment.panoramaType = 1;
                        }
                    } else {
                        VideoIcatchFragment.this.mediaRecyclerView.setVisibility(View.VISIBLE);
                        VideoIcatchFragment.this.emptyMediaText.setVisibility(View.VISIBLE);
                        VideoIcatchFragment.this.emptyMediaText.setText(R.string.pano_msg_2);
                        VideoIcatchFragment fragment = VideoIcatchFragment.this;
                        fragment.projectionMode = 0;
                        fragment.panoramaType = 1;
                        fragment.isPanoramaMode = true;
                        LogHelper.showToastInDefaultStyle(fragment.getString(R.string.pano_msg_0));
                    }
                }
            }, -1);
        }
        // Clears the earlier choice each time, so the reused dialog opens with nothing selected.
        this.panoramaDialog.setSelectedIndex(-1);
        this.panoramaDialog.showWithTexts(i, getString(R.string.text_panorama_0), getString(R.string.text_panorama_1), getString(R.string.text_panorama_2), getString(R.string.text_panorama_3));
    }

    /**
     * Shares message code 2580 with sendCameraParamMessage; the handler tells them apart by arg1,
     * which is 1 here and 2 there, and the value travels in arg2.
     */
    public void sendPreviewModeMessage(int i) {
        Message message = new Message();
        message.what = 2580;
        message.arg1 = 1;
        message.arg2 = i;
        this.eventHandler.sendMessage(message);
    }

    /**
     * Runs initSurface and then startPreview on one new thread in that order, so the surface
     * exists before the stream starts, and the caller is never blocked.
     */
    public void startIcatchPreview() {
        Logger.info(className, "IcatchTest startIcatchPreview");
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.initSurface();
                VideoIcatchFragment.this.startPreview();
            }
        }).start();
    }

    /**
     * An index at or past the end of the waypoint list sends no point, but the light is still
     * switched on. The converted coordinates become integers in units of 10^-7 degree, cut off
     * rather than rounded: 22.54312349 becomes 225431234.
     */
    public void showRoutePoint(int i) {
        if (i < this.mapView.waypoints.size()) {
            CaptureSettings captureSettings = this.mapView.waypoints.get(i);
            CoordinateUtil.Pair coordinate = this.mapView.convertCoordinate(captureSettings.latitude, captureSettings.longitude);
            int latitude = (int) (coordinate.getLatitude() * 1E07);
            int longitude = (int) (coordinate.getLongitude() * 1E07);
            this.droneController.sendFullFrameAlt(latitude, longitude, captureSettings.getLevel(), captureSettings.getMode(), captureSettings.step, i);
        }
        this.droneController.startWaypointSending(true);
    }

    /**
     * Setting manualControlActive makes the motion callback ignore its messages, so only the manual sticks
     * drive the channels after this call. The right stick starts at 128,128, the same value the
     * neutral callbacks send.
     */
    public void initManualControl() {
        this.manualControlActive = true;
        this.motionView.setVisibility(View.GONE);
        this.manualView.setRightRudderPoint(new Point(128, 128));
        this.manualView.setRight(application.isRightHanded());
        this.manualView.setSpeed(2);
        this.manualView.setRockerMode(true);
        this.manualView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onReset(Message message) {
                VideoIcatchFragment.this.droneController.setChannelOne(128);
                VideoIcatchFragment.this.droneController.setChannelTwo(128);
                VideoIcatchFragment.this.droneController.setChannelThree(128);
                VideoIcatchFragment.this.droneController.setChannelFour(128);
            }

            @Override
            public void onMessage(Message message) {
                // Only message 131078 is used, and only while the manual view is visible. Channel4
                // goes to the channel three output and Channel3 goes to the channel four output.
                if (message.what == 131078) {
                    Bundle data = message.getData();
                    if (VideoIcatchFragment.this.manualView.getVisibility() == View.VISIBLE) {
                        VideoIcatchFragment.this.droneController.setChannelOne(data.getInt("Channel1"));
                        int i = data.getInt("Channel2");
                        // While optionsLayoutShown is true, Channel2 values above 128 are dropped and the
                        // last sent value stays: 200 is ignored, 100 is sent.
                        if (!VideoIcatchFragment.this.optionsLayoutShown || i <= 128) {
                            VideoIcatchFragment.this.droneController.setChannelTwo(data.getInt("Channel2"));
                        }
                        VideoIcatchFragment.this.droneController.setChannelThree(data.getInt("Channel4"));
                        VideoIcatchFragment.this.droneController.setChannelFour(data.getInt("Channel3"));
                    }
                }
            }
        });
    }

    /**
     * The callback acts on message 131077 only while manualControlActive is false, so it goes quiet after
     * initManualControl runs.
     */
    public void initMotionControl() {
        this.motionView.startSensors();
        this.motionView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onReset(Message message) {
                VideoIcatchFragment.this.droneController.setChannelOne(128);
                VideoIcatchFragment.this.droneController.setChannelTwo(128);
                VideoIcatchFragment.this.droneController.setChannelThree(128);
                VideoIcatchFragment.this.droneController.setChannelFour(128);
            }

            @Override
            public void onMessage(Message message) {
                if (!VideoIcatchFragment.this.manualControlActive && message.what == 131077) {
                    Bundle data = message.getData();
                    int i2 = data.getInt("Channel1");
                    int i3 = data.getInt("Channel2");
                    data.getInt("degreeCurrent");
                    data.getBoolean("step");
                    // In mode 1 the vertical reading is mirrored: 40 becomes 215.
                    if (VideoIcatchFragment.this.displayRotation == 1) {
                        i3 = 255 - i3;
                    }
                    // Values are sent only while the manual view reports motion state; both hands
                    // send the same channels and differ only in which drawn stick follows the
                    // tilt.
                    if (VideoIcatchFragment.this.manualView.getMotionState()) {
                        if (VideoIcatchFragment.this.manualView.isRightHand()) {
                            VideoIcatchFragment.this.droneController.setChannelOne(i2);
                            // The same rule as the manual path: while optionsLayoutShown is true, values
                            // above 128 are not sent.
                            if (!VideoIcatchFragment.this.optionsLayoutShown || i3 <= 128) {
                                VideoIcatchFragment.this.droneController.setChannelTwo(i3);
                            }
                            // The drawn y is 255 minus the value sent, so in mode 1 it equals the
                            // raw reading: 40 is sent as 215 and drawn at 40.
                            VideoIcatchFragment.this.manualView.setLeftRudderPoint(new Point(i2, 255 - i3));
                        } else {
                            VideoIcatchFragment.this.droneController.setChannelOne(i2);
                            if (!VideoIcatchFragment.this.optionsLayoutShown || i3 <= 128) {
                                VideoIcatchFragment.this.droneController.setChannelTwo(i3);
                            }
                            VideoIcatchFragment.this.manualView.setRightRudderPoint(new Point(i2, 255 - i3));
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs both a listener and the registered flag; clearing the flag at the end makes repeated
     * calls no-ops. It removes plain command ids and two extended ids.
     */
    private void unregisterCommands() {
        FirmwareUpdater firmwareUpdater = this.cameraEventListener;
        if (firmwareUpdater != null && this.commandsRegistered) {
            firmwareUpdater.unregisterEvent(17);
            this.cameraEventListener.unregisterEvent(36);
            this.cameraEventListener.unregisterEvent(34);
            this.cameraEventListener.unregisterEvent(33);
            this.cameraEventListener.unregisterEvent(82);
            this.cameraEventListener.unregisterEvent(35);
            this.cameraEventListener.unregisterEvent(1);
            this.cameraEventListener.unregisterEvent(74);
            this.cameraEventListener.unregisterEvent(81);
            this.cameraEventListener.unregisterEvent(20481);
            this.cameraEventListener.unregisterEvent(14081);
            this.cameraEventListener.unregisterEvent(103);
            this.commandsRegistered = false;
        }
    }

    /**
     * Sends message 2581 with the flight mode in arg1.
     */
    public void sendFlightModeMessage(int i) {
        Message message = new Message();
        message.what = 2581;
        message.arg1 = i;
        this.eventHandler.sendMessage(message);
    }

    /**
     * Binds the map view from rootView, so rootView must already be inflated, and passes the saved
     * state bundle to setUpMap.
     */
    private void initMapView(Bundle bundle) {
        RxMapView rxMapView = (RxMapView) this.rootView.findViewById(R.id.rxmap);
        this.mapView = rxMapView;
        rxMapView.setUpMap(bundle, new RxMapView.MapCallback() {
            @Override
            public boolean onMarkerAction(int i) {
                VideoIcatchFragment fragment = VideoIcatchFragment.this;
                if (fragment.application.getMode() == 6) {
                    return true;
                }
                if (fragment.bottomBarLayout.getVisibility() != View.VISIBLE) {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.VISIBLE);
                } else {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.GONE);
                }
                VideoIcatchFragment.this.updateGpsInfo(i);
                return true;
            }

            @Override
            public boolean isTouchEnabled() {
                if (VideoIcatchFragment.this.bottomBarLayout.getVisibility() == View.VISIBLE) {
                    VideoIcatchFragment.this.bottomBarLayout.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }

            @Override
            public boolean onLocationUpdate(double d2, double d3) {
                return false;
            }

            @Override
            public boolean onAddressFound(String str) {
                return false;
            }
        });
    }

    /**
     * The icon change is posted to eventHandler, so this can be called from any thread.
     */
    public void setGpsFineIcon(final boolean z) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (z) {
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing_fine);
                } else {
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing);
                }
            }
        });
    }

    /**
     * Keeps i2 in dataWidthCache. The worker sets preview mode i2, restarts preview, and only
     * after that sets appStateMode to i, so capture clicks in the meantime still see the old mode.
     */
    private void changeCameraMode(final int i, final int i2) {
        Logger.info(className, "start changeCameraMode ichVideoPreviewMode=" + i2);
        Logger.info(className, "start changeCameraMode previewMode=" + i + "  hasInitSurface=" + this.isStreamStarted);
        this.dataWidthCache = i2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.cameraControl.setPreviewMode(i2);
                VideoIcatchFragment.this.startPreview();
                VideoIcatchFragment.this.appStateMode = i;
            }
        }).start();
    }

    /**
     * Turns off bizhangSwitch, sends message 2585 with arg1 2, releases resources, stops preview,
     * then registers the camera listeners again, in that order.
     */
    public void disconnectIcatchVideo() {
        Logger.info(className, "IcatchTest disconnectIcatchVideo");
        this.bizhangSwitch.setChecked(false);
        Message message = new Message();
        message.what = 2585;
        message.arg1 = 2;
        this.eventHandler.sendMessage(message);
        releaseResources();
        stopPreview();
        registerCameraListeners();
    }

    /**
     * Does nothing while no camera session exists; otherwise it reports the current card state
     * through onTfCardStateChanged.
     */
    public void refreshSdCardState() {
        CameraSession session = this.camera;
        if (session != null) {
            onTfCardStateChanged(session.isSdCardInserted());
        }
    }

    /**
     * States 1 and 2 show the unlocked icon, and every other value shows the locked one. State 0
     * restores the rising icon, and state 2 shows the comland icon and sets comlandActive. Values
     * above 2 change only the lock icon.
     */
    public void onTakeoffStateChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean z = true;
                VideoIcatchFragment fragment = VideoIcatchFragment.this;
                if (!(i == 1 || i == 2)) {
                    z = false;
                }
                fragment.setLockState(z);
                if (i == 0) {
                    VideoIcatchFragment.this.takeoffButton.setImageResource(R.mipmap.btn_rising);
                    VideoIcatchFragment.this.comlandActive = false;
                    m.a(R.string.gps_lock);
                } else if (i == 1) {
                    VideoIcatchFragment.this.comlandActive = false;
                    m.a(R.string.gps_unlock);
                } else if (i == 2) {
                    VideoIcatchFragment.this.takeoffButton.setImageResource(R.mipmap.btn_comland);
                    VideoIcatchFragment.this.comlandActive = true;
                    // The flight log counts from the first take-off, as on the JieLi screen.
                    application.flightRecord.setStartTime(System.currentTimeMillis(), false);
                }
            }
        });
    }

    /**
     * Keeps the lock icon and motorsUnlocked in step; true shows the unlock image.
     */
    private void setLockState(boolean z) {
        if (z) {
            this.gpsLockButton.setImageResource(R.mipmap.btn_unlock);
        } else {
            this.gpsLockButton.setImageResource(R.mipmap.btn_lock);
        }
        this.motorsUnlocked = z;
    }

    /**
     * States 0, 3 and 4 change gpsFlightModeText. States 1 and 2 change flightModeText and the
     * satellite icon, and state 1 picks the icon from the drone's gpsFine flag. Any other value
     * changes nothing.
     */
    public void onGpsStateChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (i == 0) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_notfine_mode);
                } else if (i == 1) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_gps_mode);
                    if (VideoIcatchFragment.this.droneController.getDroneInfo().gpsFine) {
                        VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing_fine);
                    } else {
                        VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.bg_weixing);
                    }
                } else if (i == 2) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.althold);
                    VideoIcatchFragment.this.gpsStateIcon.setImageResource(R.mipmap.btn_fisheye_gps);
                } else if (i == 3) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_posture);
                } else if (i == 4) {
                    VideoIcatchFragment.this.gpsFlightModeText.setText(R.string.gps_height_mode);
                }
            }
        });
    }

    /**
     * Uses message code 2580 with arg1 2, which sets it apart from the preview mode request.
     */
    public void sendCameraParamMessage(int i) {
        Message message = new Message();
        message.what = 2580;
        message.arg1 = 2;
        message.arg2 = i;
        this.eventHandler.sendMessage(message);
    }

    private void stopPlayback(boolean z) {
        this.application.stopPlayback();
    }

    /**
     * Ignored while isLocalRecording. Selecting with no current song changes nothing. A duration over 100000
     * is cut by 15000: 180000 gives 165000, while 100000 and 90000 stay as they are. An empty or
     * null title shows as empty text.
     */
    private void setMusicSelected(boolean z) {
        if (!this.isLocalRecording) {
            if (z) {
                Song song = this.currentSong;
                if (song != null) {
                    this.musicSelected = true;
                    int i = song.duration;
                    this.countdownMillis = i;
                    if (i > 100000) {
                        this.countdownMillis = i - 15000;
                    }
                    this.musicNameText.setText(TextUtils.isEmpty(this.currentSong.title) ? "" : this.currentSong.title);
                    this.musicButton.setImageResource(R.mipmap.ic_cancle_et_x);
                    return;
                }
                return;
            }
            this.musicSelected = false;
            this.musicNameText.setText(R.string.select_music);
            this.countdownMillis = 0;
            this.musicButton.setImageResource(R.mipmap.music_select);
        }
    }

    @Override
    public void onSuccess2(String str, String str2) {
        // Only the label change is posted to the main thread; the media scan below runs on the
        // thread that delivered the callback.
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.exportingText.setVisibility(View.GONE);
            }
        });
        new File(str2);
        if (str != null) {
            new File(str).isFile();
        }
        // Registers the exported file at str2 with the media scanner as mp4 video.
        FileIoUtils.scanMediaFile(getActivity().getApplicationContext(), new File(str2), "video/mp4");
    }

    /**
     * Reads the record button's selected state.
     */
    public boolean isRecordSelected() {
        return this.ivRecordButton.isSelected();
    }

    /**
     * Sets selectedIndex to -1 first, so modes 0, 1 and 5 and any unknown value leave no entry
     * selected. In mode 0 the text follows the drone's flightMode: 1 shows GPS, 2 shows altitude
     * hold, and anything else shows manual control. flightTask becomes 3 for follow, 1 for
     * surround, 2 for waypoint and 0 for the rest; unknown values leave it as it was.
     */
    public void onFlightModeChanged(final int i) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.selectedIndex = -1;
                if (i == 0) {
                    if (VideoIcatchFragment.this.droneController.getDroneInfo().flightMode == 1) {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.gps_gps_mode);
                    } else if (VideoIcatchFragment.this.droneController.getDroneInfo().flightMode == 2) {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.althold);
                    } else {
                        VideoIcatchFragment.this.flightModeText.setText(R.string.gps_control);
                    }
                    VideoIcatchFragment.this.droneController.modeIndex = 0;
                } else if (i == 1) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_return);
                    VideoIcatchFragment.this.droneController.modeIndex = 0;
                } else if (i == 2) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_follow);
                    SoundPlayer.getInstance().playVoice(12);
                    VideoIcatchFragment.this.droneController.modeIndex = 3;
                    VideoIcatchFragment.this.selectedIndex = 0;
                } else if (i == 3) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_surround);
                    VideoIcatchFragment.this.droneController.modeIndex = 1;
                    VideoIcatchFragment.this.selectedIndex = 1;
                } else if (i == 4) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_waypoint);
                    VideoIcatchFragment.this.droneController.modeIndex = 2;
                    VideoIcatchFragment.this.selectedIndex = 2;
                } else if (i == 5) {
                    VideoIcatchFragment.this.flightModeText.setText(R.string.gps_cruise);
                    VideoIcatchFragment.this.droneController.modeIndex = 0;
                }
            }
        });
    }

    /**
     * Also hides the label on the main thread, then passes localRecordPath to the media scanner as
     * mp4.
     */
    @Override
    public void onError2() {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoIcatchFragment.this.exportingText.setVisibility(View.GONE);
            }
        });
        FileIoUtils.scanMediaFile(this.application.getApplicationContext(), new File(this.localRecordPath), "video/mp4");
    }

    /**
     * When a card appears, resources are released before saveToSdEnabled is set to true. In both cases
     * saveToSdSwitch is then set to match saveToSdEnabled on the main thread.
     */
    public void onTfCardStateChanged(final boolean z) {
        this.eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (z) {
                    Logger.info(VideoIcatchFragment.this.className, "TF state online ");
                    VideoIcatchFragment.this.releaseResources();
                    VideoIcatchFragment.this.saveToSdEnabled = true;
                } else {
                    VideoIcatchFragment.this.saveToSdEnabled = false;
                }
                VideoIcatchFragment.this.saveToSdSwitch.setChecked(VideoIcatchFragment.this.saveToSdEnabled);
            }
        });
    }

    private static final int MSG_PHOTO_KEY = 2561;
    private static final int MSG_RECORD_KEY = 2560;
    private static final int DRONE_DIRECTION = 2578;
    private RadioGroup visionModeGroup;
    private RadioGroup trackModeGroup;
    ImageView overlayIconAc;
    private RadioButton defaultResolutionRadio;
    private TextView labelSeven;
    private TextView labelEight;
    private TextView labelNine;
    private TextView labelTen;
    private TextView labelEleven;
    private TextView labelFourteen;
    private float zoomScale;
    private float initTouchX;
    private float initTouchY;
    private float totalOffsetDrawableX;
    private float totalOffsetDrawableY;

    private void setOverlayVisible(boolean visible, boolean includeSubLayout) {
        if (visible) {
            manualView.setVisibility(View.VISIBLE);
            emergencyStopButton.setVisibility(View.VISIBLE);
            if (includeSubLayout) {
                takeoffButton.setVisibility(View.VISIBLE);
                if (application.gpsSupported) {
                    gpsLockButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            manualView.setVisibility(View.INVISIBLE);
            emergencyStopButton.setVisibility(View.INVISIBLE);
            overlayLayout.setVisibility(View.GONE);
            microTrimView.setVisibility(View.GONE);
            if (includeSubLayout) {
                takeoffButton.setVisibility(View.GONE);
                if (application.gpsSupported) {
                    gpsLockButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void initIcatchVideo() {
        Logger.info(className, "IcatchTest initIcatchVideo" );
        new Thread(new Runnable() {
            @Override
            public void run() {
                initCameraSession();
                registerCameraListeners();
            }
        }).start();
    }

    public void updateDroneDirection(DroneStatus drone) {
        Message message = new Message();
        message.what = DRONE_DIRECTION;
        message.obj = drone;
        eventHandler.sendMessage(message);
        mapView.setDroneDirect((float) drone.yaw);
    }

    public void syncSeekBars(int arg1, int arg2, int arg3) {
        if (application.getConnectionMode() == 4) {
            heightLimitSeekBar.setProgress(arg1);
            distanceLimitSeekBar.setProgress(arg2);
            if (arg3 != -1) {
                returnHeightSeekBar.setProgress(arg3);
            }
            noviceSwitch.setChecked(droneController.getDroneInfo().autoEnabled);
        }
    }

    // Moves the zoomed preview's pivot, kept inside the screen bounds
    private void panView(float deltaX, float deltaY) {
        float newX = initTouchX + deltaX;
        float newY = initTouchY + deltaY;
        float totalX = videoView.getPivotX() + newX;
        float totalY = videoView.getPivotY() + newY;
        if (totalX < 0.0f && totalY < 0.0f) {
            totalX = 0.0f;
            totalY = 0.0f;
        } else if (totalX > 0.0f && totalY < 0.0f) {
            if (totalX > MainApplication.screenWidth) {
                totalX = MainApplication.screenWidth;
            }
            totalY = 0.0f;
        } else if (totalX < 0.0f && totalY > 0.0f) {
            if (totalY > MainApplication.screenHeight) {
                totalY = MainApplication.screenHeight;
            }
            totalX = 0.0f;
        } else {
            if (totalX > MainApplication.screenWidth) {
                totalX = MainApplication.screenWidth;
            } else {
                totalOffsetDrawableX = newX;
            }
            if (totalY > MainApplication.screenHeight) {
                totalY = MainApplication.screenHeight;
            } else {
                totalOffsetDrawableY = newY;
            }
        }
        totalOffsetDrawableX = totalX - videoView.getPivotX();
        totalOffsetDrawableY = totalY - videoView.getPivotY();
        videoView.setPivot(totalX, totalY);
    }

    private void enterManualMode() {
        manualControlActive = true;
        motionView.setGravityEnabled(false);
        manualToggleButton.setSelected(false);
        manualView.setMotionModeN(false);
        motionView.stopSensors();
    }

    private void setZoom(float factor) {
        if (factor >= 1.0f && factor <= 6.0f) {
            videoView.setScale(factor, factor);
        } else if (factor < 1.0f) {
            videoView.setScale(1.0f, 1.0f);
            factor = 1.0f;
        } else if (factor > 6.0f) {
            videoView.setScale(6.0f, 6.0f);
            factor = 6.0f;
        } else {
            videoView.setScale(1.0f, 1.0f);
        }
        zoomScale = factor;
        zoomLevel = factor;
        zoomScaleText.setText((int) (factor * 10.0f) / 10.0f + "x");
    }

    private void toggleTracking(final int mode, final boolean enabled) {
        if (application.getDeviceInfo().getMode() == 1) {
            initDetector();
            videoDecoder.startDecoding(true);
        }
        if (mode != 3) {
            bizhangEnabled = false;
        }
        initTrackingView();
        gestureDetector.setMode(mode);
        if (!gestureDetector.isRunning()) {
            if (enabled) {
                gestureDetector.setGestureTriggerEnabled(!enabled);
                gestureDetector.setCallbackEnabled(enabled);
            } else {
                gestureDetector.setCallbackEnabled(enabled);
                gestureDetector.setGestureTriggerEnabled(!enabled);
            }
            gestureDetector.startDetection();
            rectView.setLines(!enabled);
            rectView.setVisibility(0);
            if (mode != 2 && mode != 1) {
                if (mode == 0 && gestureDetector.isCallbackEnabled()) {
                    rectView.setVisibility(0);
                    selectedIndex = 7;
                    LogHelper.showToast(R.string.start_palm);
                } else if (mode == 3) {
                    selectedIndex = 3;
                    LogHelper.showToast(R.string.start_bizhang);
                }
            } else {
                rectView.setVisibility(0);
                selectedIndex = 6;
                LogHelper.showToast(R.string.start_vision);
            }
        } else {
            if (gestureDetector.isCallbackEnabled()) {
                if (gestureDetector.inGestureMode()) {
                    LogHelper.showToast(R.string.stop_palm);
                } else if (gestureDetector.isFaceDetectMode()) {
                    LogHelper.showToast(R.string.stop_vision);
                }
            }
            selectedIndex = -1;
            gestureDetector.stop();
            rectView.setVisibility(8);
            if (application.getDeviceInfo().getMode() == 1 && !isAutoPlay) {
                videoDecoder.stop();
            }
        }
    }

    private void recordWithSong(Song song) {
        String outputFilePath = StoragePaths.cameraPath + "/REC_" + System.currentTimeMillis() + ".mp4";
        exportingText.setVisibility(0);
        VideoExporter.getInstance(application.getApplicationContext(), this).export(song, this.localRecordPath, outputFilePath, false);
    }

    private void savePanorama(final Bitmap bitmap) {
        if (openCvProcessor == null) {
            openCvProcessor = new ImageStitcher();
        }
        openCvProcessor.setNarrowCrop(panoramaType == 2);
        panoramaFrameCount++;
        final String fileName = LanguageUtil.createFileName("pano_num");
        String filePath = StoragePaths.cachePath + File.separator + fileName;
        LanguageUtil.saveBitmap(bitmap, filePath, 99);
        openCvProcessor.addBitmap(bitmap, 1.0f, true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(filePath);
        fileInfo.setVideo(false);
        fileInfo.setName(fileName);
        fileInfo.setCachePath(filePath);
        fileList.add(fileInfo);
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                thumbAdapter.setItems(fileList);
                thumbAdapter.notifyDataSetChanged();
                mediaRecyclerView.smoothScrollToPosition(thumbAdapter.getItemCount() - 1);
            }
        });
        if (panoramaFrameCount > 15) {
            LogHelper.showToastInDefaultStyle(getString(R.string.wait_a_moment));
            panoramaFrameCount = 0;
            isPanoramaMode = false;
            mergePanorama();
        }
    }

    private void showValueDialog(final String currentValue, final int settingIndex) {
        InputContentDialog dialog = new InputContentDialog();
        dialog.setContent(currentValue);
        dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
            @Override
            public void onConfirm(String inputValue, String unused) {
                if (TextUtils.isEmpty(inputValue)) {
                    inputValue = "1";
                }
                if (org.apache.commons.lang3.math.NumberUtils.isDigits(inputValue)) {
                    int step = Integer.parseInt(inputValue);
                    if (mapView.followSelf) {
                        if (mapView.selfPoint != null) {
                            if (settingIndex == 0) {
                                if (step > 100) {
                                    step = 100;
                                } else if (step < 1) {
                                    step = 1;
                                }
                                mapView.selfPoint.offset = (byte) step;
                            } else if (settingIndex == 1) {
                                if (step > 50) {
                                    step = 50;
                                } else if (step < 10) {
                                    step = 10;
                                }
                                mapView.selfPoint.limit = (byte) step;
                            } else if (settingIndex == 2) {
                                if (step > 10) {
                                    step = 10;
                                } else if (step < 1) {
                                    step = 1;
                                }
                                mapView.selfPoint.step = (byte) step;
                            }
                            updateGpsInfo(0);
                        }
                    } else {
                        if (settingIndex == 0) {
                            if (step > 300) {
                                step = 10;
                            } else if (step < 1) {
                                step = 1;
                            }
                            int size = mapView.waypoints.size();
                            int selectedIdx = mapView.waypointIndex;
                            if (size > selectedIdx) {
                                mapView.waypoints.get(selectedIdx).setMode((byte) step);
                            }
                        } else if (settingIndex == 1) {
                            if (step > 50) {
                                step = 50;
                            } else if (step < 10) {
                                step = 10;
                            }
                            int size = mapView.waypoints.size();
                            int selectedIdx = mapView.waypointIndex;
                            if (size > selectedIdx) {
                                mapView.waypoints.get(selectedIdx).setLevel((byte) step);
                            }
                        }
                        updateGpsInfo(1);
                    }
                } else {
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_error));
                }
            }

            @Override
            public void onCancel(String value) {
            }
        });
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
        }
    }

    private void positionView(View view) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        int margin = LanguageUtil.dp2px(getContext(), 10);
        int bottomMargin = LanguageUtil.dp2px(getContext(), 0);
        int offset;
        if (isPortrait) {
            bottomMargin = LanguageUtil.dp2px(getContext(), 28);
            offset = bottomMargin + 180;
        } else {
            offset = 180;
        }
        params.setMargins(0, 0, margin, bottomMargin);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params);
        layoutParams.width = 320;
        layoutParams.height = offset;
        layoutParams.addRule(12);
        view.setLayoutParams(layoutParams);
    }

    private void showQualityDialog(Context context) {
        final String title = context.getResources().getString(R.string.setting_record_quality);
        final String[] items = cameraController.getThumbThread().getDisplayValues();
        final List<String> values = cameraController.getThumbThread().getValues();
        if (items == null) {
            return;
        }
        int count = items.length;
        String currentPattern = this.cameraController.getThumbThread().getCurrentValue();
        int selectedIndex = 0;
        for (int i = 0; i < count; i++) {
            if (items[i].equals(currentPattern)) {
                selectedIndex = i;
            }
        }
        this.cameraController.getVideoThread().getDisplayValues();
        this.cameraController.getVideoThread().getValues();
        showSingleChoiceDialog(title, items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String currentDateFormat = (String) values.get(which);
                if (VideoIcatchFragment.this.cameraController.getThumbThread().setValue(currentDateFormat)) {
                    VideoIcatchFragment.this.distanceLabel.setText(items[which]);
                }
                dialog.dismiss();
            }
        }, false);
    }

    private void showSingleChoiceDialog(CharSequence title, CharSequence[] items, int selectedIndex, final DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title).setSingleChoiceItems(items, selectedIndex, listener).create();
        builder.setCancelable(cancelable);
        builder.show();
    }

    private void refreshLanguage() {

    }

    private int getDefaultValue(int index) {
        return 30;
    }

    @Override
    public void onFrameData(byte[] frameData, int listenerId) {
    }

    @Override
    public void onStart2() {
    }

    public void onBusyChanged(boolean busy) {
    }

    public void onModeChanged(int mode) {
    }

    // Updates the recording progress bar and time text each tick
    private class RecordCountdownTimer extends CountDownTimer {
        public RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countdownBar.setVisibility(8);
            countdownLabel.setVisibility(8);
            countdownText.setVisibility(8);
            if (isLocalRecording) {
                eventHandler.removeMessages(MSG_RECORD_KEY);
                eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 100L);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int elapsed = countdownMillis - (int) millisUntilFinished;
            float seconds = elapsed / 1000.0f;
            countdownBar.setProgress(Math.round(seconds));
            String timeText = TimeFormatter.formatSeconds(Math.round(seconds));
            countdownText.setText("" + timeText);
        }
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            char c = 65535;
            String action = intent.getAction();
            if (context != null && !TextUtils.isEmpty(action) && VideoIcatchFragment.this.getActivity() != null) {
                switch (action) {
                    case "com.rxdrone_format_sdcard":
                        c = 1;
                        break;
                    case "com.rxdrone_language_change":
                        c = 2;
                        break;
                    case "com.rxdrone_take_photo":
                        c = 3;
                        break;
                    case "com.rxdrone_take_video":
                        c = '\u0004';
                        break;
                    case "com.rxdrone_rssi":
                        c = 0;
                        break;
                    case "com.rxdrone_time_finish":
                        c = '\u0005';
                        break;
                    case "com.rxdrone_time_finish_video":
                        c = '\u0006';
                        break;
                    case "com.rxdrone_hold":
                        c = '\u0007';
                        break;
                }
                switch (c) {
                    case 0:
                        int previewState = intent.getIntExtra("com.rxdrone_rssi_num", 0);
                        if (previewState == 0) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi0);
                            return;
                        } else if (previewState == 1) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi1);
                            return;
                        } else if (previewState == 2) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi2);
                            return;
                        } else if (previewState == 3) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi3);
                            return;
                        } else if (previewState == 4) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi4);
                            return;
                        } else if (previewState == 5) {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi4);
                            return;
                        } else {
                            overlayIconAc.setImageResource(R.mipmap.bg_wifi_not);
                            return;
                        }
                    case 1:
                        return;
                    case 2:
                        refreshLanguage();
                        return;
                    case 3:
                        rectView.reset();
                        boolean countTime = intent.getBooleanExtra("com.rxdrone_count_video", true);
                        if (countTime) {
                            new CountdownTimer(VideoIcatchFragment.this.getActivity(), 3030L, 1000L, VideoIcatchFragment.this
                                    .conTimeImage, "", true).start();
                            return;
                        }
                        eventHandler.removeMessages(MSG_PHOTO_KEY);
                        eventHandler.sendEmptyMessageDelayed(MSG_PHOTO_KEY, 600L);
                        return;
                    case '\u0004':
                        int index = intent.getIntExtra("com.rxdrone_stop_video", 0);
                        boolean isTimer = intent.getBooleanExtra("com.rxdrone_count_video", true);
                        if (index == 0) {
                            rectView.reset();
                            if (isTimer) {
                                new CountdownTimer(VideoIcatchFragment.this.getActivity(), 3030L, 1000L, VideoIcatchFragment.this
                                        .conTimeImage, "", false).start();
                                return;
                            }
                            eventHandler.removeMessages(MSG_RECORD_KEY);
                            eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 600L);
                            return;
                        } else if (index == 1) {
                            if (!isLocalRecording) {
                                eventHandler.removeMessages(MSG_RECORD_KEY);
                                eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 600L);
                                return;
                            }
                            return;
                        } else if (index == 2) {
                            if (isLocalRecording) {
                                eventHandler.removeMessages(MSG_RECORD_KEY);
                                eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 600L);
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    case '\u0005':
                        if (gestureDetector != null) {
                            gestureDetector.setTriggered(false);
                        }
                        eventHandler.removeMessages(MSG_PHOTO_KEY);
                        eventHandler.sendEmptyMessageDelayed(MSG_PHOTO_KEY, 600L);
                        return;
                    case '\u0006':
                        if (gestureDetector != null) {
                            gestureDetector.setTriggered(false);
                        }
                        eventHandler.removeMessages(MSG_RECORD_KEY);
                        eventHandler.sendEmptyMessageDelayed(MSG_RECORD_KEY, 600L);
                        return;
                    case '\u0007':
                        eventHandler.removeMessages(2577);
                        eventHandler.sendEmptyMessageDelayed(2577, 100L);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    // The members below are called by the pieces but were declared in none; each is written from
    // its callers.

    /**
     * Looks up the views bindViews leaves (the HUD, the grid, the recording's cover, the bottom
     * bar, the full-screen key), makes the folder for photos and recordings, shows the telemetry
     * this drone has, and opens the camera's session in the background.
     */
    private void initStatusViews() {
        hudPanel = rootView.findViewById(R.id.hud_panel);
        layoutOptions = rootView.findViewById(R.id.layout_options);
        coverImage = rootView.findViewById(R.id.cover_image);
        bottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        ivRecordButton = rootView.findViewById(R.id.iv_full_screen);
        ivRecordButton.setOnClickListener(this);
        // The folder the screen's photos and recordings go to.
        FileOperation.createDirectory(StoragePaths.cameraPath);
        updateControlsVisibility();
        initIcatchVideo();
    }

    /** Closes what a pause should not leave open: the settings panel, the menu, the waypoint bar. */
    private void hidePanels() {
        leftTrimPanel.setVisibility(View.GONE);
        avatarImage.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
    }

    /**
     * Stops decoding while the screen is away; the camera keeps streaming, so resumeStream picks
     * the picture up again.
     */
    private void pauseStreaming() {
        if (cameraSession != null && isStreaming() && videoDecoder != null) {
            videoDecoder.stop();
            streamPending = true;
        }
    }

    /** Decodes the camera's stream again after pauseStreaming. */
    private void resumeStream() {
        streamPending = false;
        videoDecoder.initDecoder();
        videoDecoder.startDecoding(true);
    }

    /** Drops the screen's delayed work: the record timer's blink, the follow and map repeats. */
    private void cancelTasks() {
        eventHandler.removeCallbacks(dotBlinkRunnable);
        eventHandler.removeMessages(2579);
        eventHandler.removeMessages(2594);
    }

    /** Shows the small preview when shown is set and the screen is active. */
    private void updateViewState(boolean shown, boolean active) {
        smallVideoView.setVisibility(shown && active ? View.VISIBLE : View.GONE);
    }

    /** Brings the views up to date with what may have changed while away: units, the lock. */
    private void refreshUi() {
        updateDistanceTexts();
        setLockState(motorsUnlocked);
    }

    /** Asks the camera for its card in the background; onTfCardStateChanged shows the answer. */
    private void refreshStatus() {
        new Thread(this::refreshSdCardState).start();
    }

    /** Stops the song's countdown when running is false. */
    private void setTimerRunning(boolean running) {
        timerRunning = running;
        if (!running) {
            stopCountdown();
        }
    }

    /** Closes the recording's file when frames come while not recording; later frames find none. */
    private void releaseRecorder() {
        if (recorderStarted && recordingThread != null) {
            recordingThread.stopRecording();
            recorderStarted = false;
            frameCount = 0;
        }
    }

    /** Frames per second of the front (0) or rear (1) camera's stream; 30 when unknown. */
    private int getFrameRate(int cameraType) {
        int fps = cameraType == 1 ? application.getDeviceInfo().getRearFps()
                : application.getDeviceInfo().getFrontFps();
        return fps > 0 ? fps : 30;
    }

    /** Lays a view out again and redraws it, e.g. after a rotation. */
    private void refreshView(View view) {
        view.requestLayout();
        view.invalidate();
    }
}
