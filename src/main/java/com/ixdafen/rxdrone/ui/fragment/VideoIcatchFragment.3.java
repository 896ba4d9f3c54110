/*
 * A live drone camera screen: it shows the video stream and turns menu taps into flight and camera
 * commands. It also handles stick-trim sliders, distance sliders, exposure sliders,
 * pan/zoom/rotate touch gestures, a recording timer and panorama merging. Most actions first check
 * whether cameraSession is connected, then send commands through droneController. Delayed work is
 * queued as numbered messages on eventHandler, which is removed and re-sent to restart timing.
 * Streaming follows the surface lifecycle: surfaceCreated starts the stream when connected,
 * surfaceDestroyed stops it, and the player's prepared callback syncs device state 100 ms later.
 */
package com.ixdafen.rxdrone.ui.fragment;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.sdk.camera.control.CameraControl;
import com.ixdafen.sdk.camera.property.CameraProperty;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.sdk.command.CommandCallback;
import com.ixdafen.sdk.drone.DroneController;
import com.ixdafen.callback2.IntCallback;
import com.ixdafen.callback2.OnViewActionListener;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.Function.streaming.StreamingControl;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.DeviceMediaThumbAdapter;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The fragment is its own click listener, connection listener and video export listener, so those
 * callbacks share the fields below with the anonymous listeners declared inline.
 */
public class VideoIcatchFragment extends BaseFragment implements
        View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    private TextView statusText;
    private LinearLayout bottomBar;
    private StreamingControl streamingControl;
    private TextView distanceTextThird;
    private TextView batteryText;
    CameraProperty camera;
    private TextView isoText;
    private RelativeLayout extraPanel;
    private TextView mergeStatusText;
    private DeviceMediaThumbAdapter thumbAdapter;
    private TextView evText;
    private CameraControl cameraController;
    private SeekBar firstSeekBar;
    private SeekBar secondSeekBar;
    ImageView gestureThumb;
    private SeekBar thirdSeekBar;
    private SeekBar exposureModeSeekBar;
    private SeekBar isoSeekBar;
    private SeekBar evSeekBar;
    private LinearLayout gpsStateLayout;
    /**
     * Toggled by menu item 3; while true the follow switch is disabled and droneController video
     * is enabled, and both are undone when it is cleared.
     */
    private boolean bizhangEnabled;
    private RadioGroup modeGroup;
    private LinearLayout bottomPanel;
    // 地图视图
    RxMapView mapView;
    private LinearLayout funcLayoutLeft;
    /**
     * Despite its name, the touch listener uses this as the two-finger spacing captured at
     * ACTION_POINTER_DOWN, the baseline for pinch zoom.
     */
    private double latitude;
    private RadioGroup handModeGroup;
    /**
     * Touch distance captured at ACTION_DOWN; calibration zoom is measured as the change from this
     * value.
     */
    private double lastTouchDistance;
    private RectView rectView;
    /**
     * Despite its name, the touch listener uses this for the latest single-touch distance while
     * calibrating.
     */
    private double altitude;
    private RadioGroup settingGroup;
    // 视频播放组件
    private IjkVideoView videoView;
    /**
     * Set on every ACTION_DOWN and used both for double-tap detection (under 300 ms) and for press
     * duration at ACTION_UP.
     */
    private long lastTapTime;
    private View functionView;
    private AppCompatImageButton closeButton;
    /**
     * When true, a single-finger drag zooms and rotates the video instead of panning it, and
     * two-finger zoom is ignored.
     */
    private boolean isCalibrating;
    private ProgressBar loadingBar;
    private ImageView recordIcon;
    private RadioButton firstOption;
    private NotifyDialog errorDialog;
    VideoDecoder bizhangTimer;
    private RadioButton secondOption;
    /**
     * Toggled by menu item 101 only while connected; it selects video view screen mode 1 when true
     * and 0 when false.
     */
    private boolean autoCaptureEnabled;
    GestureDetector2 bizhangPanel;
    private RadioButton thirdOption;
    private RadioButton fourthOption;
    private TextView labelTwo;
    private boolean isStreaming;
    private SeekBar countdownBar;
    private View rootView;
    /**
     * Menu items 1 and 2 call togglePreviewLayout only when this is false, and item 100 calls it
     * only when true, so the toggle is assumed to flip this flag.
     */
    private boolean cameraPreviewActive;
    private DroneController droneController;
    private RadioButton fifthOption;
    private boolean recordPending;
    private boolean capturePending;
    private boolean voiceEnabled;
    private RadioButton sixthOption;
    private boolean useFeet;
    /**
     * While false, menu item 102 schedules message 2568.
     */
    private boolean isReady;
    Song currentSong;
    private boolean isPaused;
    private TextView infoText;
    private ImageView previewImage;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private TextView connectionStatusText;
    /**
     * Gate for panorama merging: a thumbnail click starts a merge only when this is true, and
     * clears it first.
     */
    boolean mergeReady;
    int mergeCount;
    private ArrayList<String> pathList;
    private View cameraPage;
    private TextView labelFifteen;
    private PagerSettingAdapter settingAdapter;
    private TextView statusText2;
    private ImageView thumbImage;
    private Bitmap previewBitmap;
    private SwitchButton followSwitch;
    private CircleImageView avatarImage;
    private TextView distanceText2;
    private CameraSession cameraSession;
    // 当前设备工作模式
    private int currentMode = 1;
    // 当前播放列表索引
    private int selectedIndex = -1;
    /**
     * Passed as the first argument of toggleTracking by menu item 6; the default is 2.
     */
    private int bitRateLevel = 2;
    // 无人机经纬度
    public double droneLatitude = 0.0;
    /**
     * Loaded together with droneLatitude in onActivityCreated from stored integer preferences.
     */
    public double droneLongitude = 0.0;
    private int deviceMode = 0;
    private boolean isInitialized = false;
    private boolean autoHideButton = false;
    private float screenScale = MainApplication.screenHeight / 720;

    /**
     * 播放器准备监听
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            // The close button is hidden only when autoHideButton is set and the session is
            // connected; otherwise its visibility is left unchanged.
            if (autoHideButton && cameraSession.isConnected()) {
                closeButton.setVisibility(View.GONE);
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
            setupRenderListener();
        }
    };

    /**
     * 主页功能列表点击回调
     */
    private IntCallback menuClickListener = new IntCallback() {
        @Override
        public void call(int itemId) {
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
                        LogHelper.setLogLevel(R.string.please_connect_device_to_use);
                    } else if (application.gpsSupported) {
                        // GPS follow flips the controller's flipping flag and always enables the
                        // LED, whatever the new state is.
                        droneController.flipping = !droneController.flipping;
                        droneController.setLedEnabled(true);
                        // Message 2579 is scheduled 200 ms ahead while the controller reports GPS
                        // following and removed otherwise. This check uses isGpsFollowing, but the
                        // toast below uses the new flipping value.
                        if (!droneController.isGpsFollowing()) {
                            eventHandler.removeMessages(2579);
                        } else {
                            eventHandler.sendEmptyMessageDelayed(2579, 200L);
                        }
                        if (droneController.flipping) {
                            LogHelper.setLogLevel(R.string.start_gps_follow);
                        } else {
                            LogHelper.setLogLevel(R.string.stop_gps_follow);
                        }
                    } else {
                        LogHelper.setLogLevel(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 1: { // GPS 环绕
                    if (application.gpsSupported) {
                        // Flight modes 1 and 2 make the controller disconnect before circle mode
                        // is toggled; any other mode keeps it connected.
                        if (droneController.flightMode == 1 || droneController.flightMode == 2) {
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
                            LogHelper.setLogLevel(R.string.start_gps_circle);
                        } else {
                            LogHelper.setLogLevel(R.string.stop_gps_circle);
                        }
                    } else {
                        LogHelper.setLogLevel(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 2: { // 航点
                    if (application.gpsSupported) {
                        if (droneController.flightMode == 1 || droneController.flightMode == 2) {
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
                            LogHelper.setLogLevel(R.string.start_gps_waypoint);
                        } else {
                            LogHelper.setLogLevel(R.string.stop_gps_waypoint);
                        }
                    } else {
                        LogHelper.setLogLevel(R.string.curr_dev_not_support);
                    }
                    break;
                }
                case 3: { // 避障
                    // Obstacle avoidance is offered only for productType 0; other products get the
                    // empty-function toast and leave the switch early.
                    if (MainApplication.productType != 0) {
                        LogHelper.setLogLevel(R.string.func_empty);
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
                        if (bizhangPanel != null) bizhangPanel.stop();
                        // The timer is stopped only for device type 1 while not flying; in flight
                        // it keeps running.
                        if (application.getDeviceInfo().getType() == 1
                                && !application.getFlightState().isFlying()) {
                            if (bizhangTimer != null) bizhangTimer.stop();
                        }
                        rectView.setVisibility(View.GONE);
                        followSwitch.setEnabled(true);
                        droneController.setVideoEnabled(false);
                        LogHelper.setLogLevel(R.string.stop_bizhang);
                    } else {
                        bizhangEnabled = true;
                        // Turning avoidance on reuses a running panel by disabling its gesture
                        // trigger; otherwise tracking is started in mode 3 with false as the
                        // second argument.
                        if (bizhangPanel != null && bizhangPanel.isRunning()) {
                            bizhangPanel.setGestureTriggerEnabled(false);
                        } else {
                            toggleTracking(3, false);
                        }
                        rectView.setVisibility(View.GONE);
                        followSwitch.setEnabled(false);
                        droneController.setVideoEnabled(true);
                    }
                    break;
                }
                case 4: {
                    LogHelper.setLogLevel(R.string.func_empty);
                    break;
                }
                case 5: { // 无头模式
                    // Headless mode flips the armed flag on the drone info and passes the new
                    // value to setFlightLock. Message 2577 follows one second later.
                    droneController.getDroneInfo().armed = !droneController.getDroneInfo().armed;
                    droneController.setFlightLock(droneController.getDroneInfo().armed);
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                    if (droneController.getDroneInfo().armed) {
                        LogHelper.setLogLevel(R.string.start_headless);
                    } else {
                        LogHelper.setLogLevel(R.string.stop_headless);
                    }
                    break;
                }
                case 6: {
                    // Item 6 needs productType 0 and storage permission. If checkStoragePermission
                    // returns false, nothing else happens here.
                    if (MainApplication.productType != 0) {
                        LogHelper.setLogLevel(R.string.func_empty);
                    } else if (((MainActivity) getActivity()).checkStoragePermission()) {
                        // While the panel runs in stab mode, tracking is refused with a tip
                        // instead of being toggled.
                        if (bizhangPanel != null && bizhangPanel.isRunning()
                                && bizhangPanel.isStabMode()) {
                            LogHelper.setLogLevel(R.string.bizhang_tip);
                        } else if (!cameraSession.isConnected()) {
                            LogHelper.setLogLevel(R.string.please_connect_device_to_use);
                        } else {
                            // Item 6 starts tracking with bitRateLevel and true, while item 7 uses
                            // 0 and true.
                            toggleTracking(bitRateLevel, true);
                        }
                    }
                    break;
                }
                case 7: {
                    if (!cameraSession.isConnected()) {
                        LogHelper.setLogLevel(R.string.please_connect_device_to_use);
                    } else if (bizhangPanel != null && bizhangPanel.isRunning()
                            && bizhangPanel.isStabMode()) {
                        LogHelper.setLogLevel(R.string.bizhang_tip);
                    } else {
                        // If the panel's gesture trigger is on, this only enables its callback and
                        // hides the rectangle lines, so the next preview touch reaches
                        // bizhangPanel.touchAt.
                        if (bizhangPanel != null && bizhangPanel.isGestureTriggerEnabled()) {
                            bizhangPanel.setCallbackEnabled(true);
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
                        // Without a connection the tap changes nothing, and autoCaptureEnabled
                        // keeps its value.
                        autoCaptureEnabled = !autoCaptureEnabled;
                        if (autoCaptureEnabled) {
                            videoView.setScreenMode(1);
                        } else {
                            videoView.setScreenMode(0);
                        }
                    }
                    break;
                }
                case 102: {
                    if (application.getDeviceInfo().hasRearCamera()) {
                        // Removing 2568 before re-sending it means rapid taps leave one message,
                        // due 400 ms after the last tap.
                        if (!isReady) {
                            eventHandler.removeMessages(2568);
                            eventHandler.sendEmptyMessageDelayed(2568, 400L);
                        }
                    } else {
                        LogHelper.setTagName("Have not rear camera!");
                    }
                    break;
                }
                case 103: {
                    if (!cameraSession.isConnected()) {
                        LogHelper.setLogLevel(R.string.please_connect_device_to_use);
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

    private MicroTrimView.ProgressListener trim1Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            // A slider is saved only when the application wants trims saved. The preference key
            // and the channel always go together: key trim1 with channel two, and key trim2 with
            // channel four.
            if (application.shouldSaveTrim()) {
                if (application.isHandModeSwapped()) {
                    PrefsUtil.putInt(getContext(), "trim2", progress);
                } else {
                    PrefsUtil.putInt(getContext(), "trim1", progress);
                }
            }
            // With swapped hand mode this slider drives channel four and saves as trim2, so stored
            // trims follow the channel, not the slider.
            if (application.isHandModeSwapped()) {
                droneController.setChannelFourTrim(progress);
            } else {
                droneController.setChannelTwoTrim(progress);
            }
        }
    };

    private MicroTrimView.ProgressListener trim2Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Mirror of trim1Listener: normally key trim2 and channel four; swapped, key trim1 and
            // channel two.
            if (application.shouldSaveTrim()) {
                if (application.isHandModeSwapped()) {
                    PrefsUtil.putInt(getContext(), "trim1", progress);
                } else {
                    PrefsUtil.putInt(getContext(), "trim2", progress);
                }
            }
            if (application.isHandModeSwapped()) {
                droneController.setChannelTwoTrim(progress);
            } else {
                droneController.setChannelFourTrim(progress);
            }
        }
    };

    private MicroTrimView.ProgressListener trim3Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Saved under the trim4 key and applied to channel three, regardless of hand mode.
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", progress);
            }
            droneController.setChannelThreeTrim(progress);
        }
    };

    private MicroTrimView.ProgressListener trim4Listener = new MicroTrimView.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            // Same effect as trim3Listener: key trim4 and channel three.
            if (application.shouldSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", progress);
            }
            droneController.setChannelThreeTrim(progress);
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
            // The interval is recalculated every tick, so a new frameRate takes effect on the next
            // repost; for example, 20 fps gives 50 ms.
            frameInterval = 1000 / frameRate;
            String formatted = TimeFormatter.formatTime(elapsedSeconds);
            labelTwo.setText(formatted);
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
            if (seekBar == firstSeekBar) {
                distanceText2.setText((int) value + unit);
                droneController.getDroneInfo().timeoutMs = progress;
            } else if (seekBar == secondSeekBar) {
                statusText.setText((int) value + unit);
                droneController.getDroneInfo().bufferSize = progress;
            } else if (seekBar == thirdSeekBar) {
                distanceTextThird.setText((int) value + unit);
                droneController.getDroneInfo().retryLimit = progress;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == firstSeekBar || seekBar == secondSeekBar) {
            } else if (seekBar == thirdSeekBar) {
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
                cameraController.getFileListTask().setExposureValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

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
    private float zoomLevel = 1.0F;
    private float cropHeight = 1.0F;
    private float cropWidth = 0.0F;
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
                if (bizhangPanel != null && bizhangPanel.isRunning()
                        && bizhangPanel.isCallbackEnabled()) {
                    bizhangPanel.touchAt(event.getX(), event.getY());
                }
            }
            // Returning true consumes every event, so this view keeps receiving the rest of each
            // gesture.
            return true;
        }
    };

    // 画面的拖动、缩放与旋转
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                // Start point and touch distance are saved as baselines for the move and up
                // handling below.
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    lastTouchDistance = LanguageUtil.getTouchDistance(event);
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
                    double dy = LanguageUtil.getDistance(event.getY(), touchDownY);
                    if (isCalibrating) {
                        // While calibrating, a quick downward swipe (under 200 ms and more than a
                        // third of the screen height) is ignored.
                        if (pressDuration < 200L && dy > MainApplication.screenHeight / 3.0F) {
                            // 快速下滑: 不处理
                        } else if (rotationTapped) {
                            // A tapped rotation snaps the video: touching the right half gives 0°,
                            // the left half 180°. Scale goes back to 1, and cropWidth records the
                            // angle.
                            if (touchDownX >= MainApplication.screenWidth / 2.0F) {
                                videoView.setRotation(0);
                                cropWidth = 0.0F;
                            } else {
                                videoView.setRotation(180);
                                cropWidth = 180.0F;
                            }
                            videoView.setScale(1.0F, 1.0F);
                            cropHeight = 1.0F;
                        }
                    }
                    // After every lift the start point is cleared, and the current zoom and pan
                    // offsets become the base for the next gesture.
                    touchDownX = 0.0F;
                    touchDownY = 0.0F;
                    cropHeight = zoomLevel;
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
                            altitude = LanguageUtil.getTouchDistance(event);
                            double startZoom = zoomLevel;
                            double moved = altitude - lastTouchDistance;
                            float zoom = (float) (startZoom + moved / MainApplication.screenWidth * 10.0);
                            cropHeight = zoom;
                            setZoom(zoom);
                            // The rotation is the angle of the raw touch point around the screen
                            // centre, so dragging in a circle turns the video.
                            int rotAngle = LanguageUtil.getAngle(event.getRawX(), event.getRawY(),
                                    MainApplication.screenWidth / 2.0F, MainApplication.screenHeight / 2.0F);
                            videoView.setRotation(rotAngle);
                            cropWidth = rotAngle;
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
                        labelFifteen.setVisibility(View.VISIBLE);
                        double fingerDist = LanguageUtil.getPointerSpacing(event) - latitude;
                        int width = videoView.getWidth();
                        float zoomFactor = (float) (zoomLevel + fingerDist * 3.0 / width);
                        setZoom(zoomFactor);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Pointer spacing captured when the second finger lands is the baseline for
                    // pinch zoom.
                    latitude = LanguageUtil.getPointerSpacing(event);
                    isMultiTouch = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting any extra finger ends multi-touch, hides the zoom label and returns
                    // moves to single-finger handling.
                    isMultiTouch = false;
                    labelFifteen.setVisibility(View.GONE);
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
    private boolean isFolded = false;
    private int loadedCount = 0;
    // 播放暂停标记
    private boolean isAutoPlay = true;
    public int countdownMillis = 0;
    boolean isLoadingMedia = false;
    int pageSize = 10;
    int mediaPage = 0;
    int currentPageIndex = 1;
    List<FileInfo> fileList = new LinkedList<>();

    private OnViewActionListener thumbItemListener = new OnViewActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger.warn(className,
                    "\u5168\u666f onItemClick pos =" + position + ", " + thumbAdapter.getItemCount());
            // A merge needs more than two thumbnails and mergeReady; clearing mergeReady first
            // makes extra taps ignored until something sets it back.
            if (thumbAdapter != null && thumbAdapter.getItemCount() > 2) {
                if (mergeReady) {
                    LogHelper.setTagName(getString(R.string.wait_a_moment));
                    mergeStatusText.setText(R.string.wait_a_moment);
                    // The merge counter restarts at zero for every new merge.
                    mergeCount = 0;
                    mergeReady = false;
                    mergePanoramaPhotos();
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
    private int frameRate = 25;
    /**
     * Starts at 40 ms to match 25 fps, and is recomputed by the blink runnable each tick.
     */
    private int frameInterval = 40;
    // 自动控制标记
    private boolean isAutoMode = false;
    private boolean useHardDecoder = true;
    private int videoWidth = 1920;
    private int videoHeight = 960;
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
            if (streamingControl != null) {
                streamingControl.setViewSize(width, height);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A recreated surface, such as after resuming, restarts the stream only while the
            // session is connected; surfaceRestarted records that restart.
            if (cameraSession != null && cameraSession.isConnected()) {
                Logger.debug(className, "from onResume...");
                surfaceRestarted = true;
                startStream();
            }
            // The render listener is set up for every new surface, connected or not.
            setupRenderListener();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface always stops the stream, so a surface must exist before streaming
            // starts again.
            stopStream();
        }
    };

    public VideoIcatchFragment() {
        new IMediaPlayer.OnErrorListener() {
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
            if (application.isDeviceConnected()) {
                eventHandler.sendMessageDelayed(eventHandler.obtainMessage(2562), 600L);
            }
        } else if (requestCode == 4135) {
            refreshSdCardState();
            deviceMode = application.getDeviceInfo().getMode();
            if (application.isDeviceConnected()) {
                eventHandler.sendMessageDelayed(eventHandler.obtainMessage(2562), 600L);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10086 && data != null
                && data.getParcelableExtra("data") != null) {
            currentSong = (Song) data.getParcelableExtra("data");
            setMusicSelected(true);
        }
    }
}
