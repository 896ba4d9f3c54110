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

import android.graphics.Bitmap;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.common.base.app.core.AppHelper;
import pano.control.record.RecordingThread;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.core.camera.task.CameraTaskManager;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.core.camera.task.PlaybackController;
import com.ixdafen.core.camera.task.PlaybackState;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.core.notify.Notifier;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.ControlPanel;
import com.ixdafen.rxdrone.ui.widget.InfoPanel;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.OverlayPanel;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.media.ShareTextureView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.ui.widget.verticalseekbar.VerticalSeekBar;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import java.util.ArrayList;

/**
 * Because it implements the three listener interfaces, the fragment can pass itself wherever a
 * View.OnClickListener, a Notifier.Listener or a VideoExporter.ExportListener is taken, so there
 * are no separate listener objects whose state must be kept in step with these fields.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, Notifier.Listener, VideoExporter.ExportListener {
    private TextView altitudeText;
    /**
     * Fields like this one, with no access modifier, are package-private: any class in
     * com.ixdafen.rxdrone.ui.fragment can read or replace them directly, so a change of type or
     * meaning here must be checked against that package as well as this class.
     */
    ImageView batteryIcon;
    private TextView pitchText;
    private LinearLayout bottomBarLayout;
    /**
     * Like every boolean flag below that has no initializer, this one starts false, so each state
     * the flags name reads as off in a new instance until code sets it.
     */
    private boolean isTakingPhoto;
    private StreamingControl streamingControl;
    private TextView distanceText;
    ImageView gpsIcon;
    private TextView rollText;
    private LinearLayout sideBarLayout;
    private int recordSeconds;
    private FileHelper fileHelper;
    private TextView speedText;
    ImageView signalIcon;
    private RelativeLayout gpsMapLayout;
    private RadioGroup mapModeGroup;
    PlaybackController playbackController;
    private TextView heightText;
    ImageView modeIcon;
    private RelativeLayout mapSetLayout;
    RecyclerView mediaRecyclerView;
    private CameraTaskManager cameraTaskManager;
    ImageView takeoffIcon;
    private RelativeLayout mapContainerLayout;
    private TextView mediaEmptyText;
    private PreviewStreamController previewStreamController;
    ImageView landIcon;
    private RelativeLayout extraPanel;
    private DeviceMediaThumbAdapter thumbAdapter;
    private PlaybackState playbackState;
    private TextView gpsCountText;
    ImageView returnIcon;
    private RelativeLayout trimPanel;
    private LinearLayout mediaLayout;
    private CameraSession cameraSession;
    private SeekBar evSeekBar;
    ImageView headlessIcon;
    private MicroTrimView throttleTrim;
    private SeekBar isoSeekBar;
    ImageView gyroIcon;
    private MicroTrimView yawTrim;
    private SeekBar shutterSeekBar;
    ImageView speedIcon;
    private MicroTrimView pitchTrim;
    private SeekBar whiteBalanceSeekBar;
    ImageView flipIcon;
    private MicroTrimView rollTrim;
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
    private LinearLayout settingLayout;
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
    private RadioGroup handModeGroup;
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
    private IjkVideoView videoView;
    private long lastClickTime;
    private RadioGroup languageGroup;
    ImageView mapIcon;
    private View leftPanel;
    private IjkVideoView previewVideoView;
    private MultiRadioGroup whiteBalanceGroup;
    ImageView vrIcon;
    private View rightPanel;
    private ShareTextureView textureView;
    private MultiRadioGroup exposureGroup;
    ImageView gridIcon;
    private View topPanel;
    private AppCompatImageButton closeButton;
    private boolean isSdCardReady;
    private MultiRadioGroup flightModeGroup;
    ImageView lockIcon;
    private View bottomPanel;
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
    OverlayPanel overlayPanel;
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
    private TextView flightModeText;
    private boolean isLightOn;
    InfoPanel infoPanel;
    private RadioButton resolution720Button;
    private TextView batteryText;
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
    private TextView statusText;
    private boolean isGestureMode;
    private boolean isSettingShown;
    private RecordCountdownTimer countdownTimer;
    private boolean isConnected;
    private RadioButton filterWarmButton;
    private TextView resolutionText;
    private boolean isRockerShown;
    /**
     * The song fields are package-private and start unset: currentSong and currentSongPath are
     * null and songIndex is 0. Since 0 is already a valid first position in a list, songIndex
     * alone does not show whether a song was chosen.
     */
    Song currentSong;
    private boolean isPreviewing;
    private RadioButton filterCoolButton;
    private TextView evText;
    private ImageView previewImage;
    private RadioButton filterGrayButton;
    private TextView isoText;
    private TextView dateText;
    private ViewPager viewPager;
    private RadioButton filterVividButton;
    private TextView shutterText;
    private TextView sizeText;
    String currentSongPath;
    private PagerTabStrip pagerTabStrip;
    private RadioButton wbAutoButton;
    private TextView whiteBalanceText;
    private TextView durationText;
    boolean isSongPlaying;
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
    private View cameraPage;
    private RadioButton wbFluorescentButton;
    private TextView firmwareText;
    private ImageView recordButton;
    private View flightPage;
    private RadioButton exposureAutoButton;
    private TextView deviceNameText;
    private ImageView captureButton;
    private com.nortavel.a openCvHelper;
    private PagerSettingAdapter pagerSettingAdapter;
    private RadioButton exposureManualButton;
    private TextView storageText;
    private ImageView switchModeButton;
    private GpsCaliDialog gpsCaliDialog;
    private SwitchButton gridSwitch;
    private RadioButton chineseButton;
    private TextView latitudeText;
    private ImageView zoomInButton;
    private SwitchButton mapSwitch;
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
    private ImageView playButton;
    private GpsCaliDialog gpsConfirmDialog;
    private SwitchButton followSwitch;
    private RadioButton circleModeButton;
    private TextView horizontalSpeedText;
    private ImageView prevButton;
    private boolean isFilterShown;
    private SwitchButton eisSwitch;
    private CircleImageView avatarImage;
    private TextView satelliteText;
    private ImageView nextButton;
    private boolean isMediaShown;
    SwitchButton fullViewSwitch;
    private TextView yawText;
    private ImageView deleteButton;
    private boolean isDownloading;
    private RecordingController recordingController;
    private SwitchButton autoSwitch;
    ImageView menuIcon;
    private TextView angleText;
    private VerticalSeekBar altitudeSeekBar;
    private boolean isDeleting;
    private CameraDevice cameraDevice;
    private TextView titleText;
    ImageView homeIcon;
    private TextView headingText;
    private LinearLayout topBarLayout;
    private AppHelper appHelper;
    private RecordingThread recordingThread;
    /**
     * Explicit field initializers like this one run each time an instance is constructed, before
     * the constructor body, so every new fragment starts with mode 1 rather than the int default
     * of 0.
     */
    private int currentMode = 1;
    /**
     * -1 lies outside the 0-based index range of any list or adapter, so comparing it with a real
     * position gives false until a selection is stored.
     */
    private int selectedIndex = -1;
    /**
     * The default size of 1280 by 720 has a 16:9 aspect ratio (1280 / 720 = 16 / 9). It is the
     * same pair used as the reference layout size in the scale factors at the end of the class.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int frameRate = 7;
    private int bitRateLevel = 2;
    /**
     * These fields are public and mutable, so other classes can both read and overwrite the drone
     * position. Both start at 0.0, which looks the same whether the position is unset or really is
     * the 0,0 coordinate.
     */
    public double droneLatitude = 0.0;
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
    private float scaleX = MainApplication.screenWidth / 1280;
    /**
     * Both scale factors are evaluated once, when the instance is constructed, from whatever
     * MainApplication.screenWidth and screenHeight hold at that moment. Later changes to those
     * values do not update an existing fragment.
     */
    private float scaleY = MainApplication.screenHeight / 720;

    // Interim, until the pieces VideoIcatchFragment.2.java to .13.java, which hold this screen's
    // methods, are merged into this class: the least that lets it compile and be shown.
    private class StatusReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
        }
    }

    private abstract class RecordCountdownTimer extends android.os.CountDownTimer {
        RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }

    @Override
    public void onClick(View v) {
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
}
