package com.ixdafen.rxdrone.ui.fragment;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.sdk.base.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.sdk.gamepad.OnKeyEventListener;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SelectDialog;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.util.AppUtil;
import com.ixdafen.rxdrone.util.CommandSender;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.ToastUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;

/**
 * Video preview screen that handles gamepad keys, device command callbacks, send state and video
 * export events.
 */
public class VideoFragment
extends BaseFragment
implements View.OnClickListener,
OnSendStateListener,
CommandCallback.Listener,
CommandListener<CmdInfo>,
VideoExporter.ExportListener {
    private RectView rectView;
    private IjkVideoView videoView;
    private TextView infoText;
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
    private RadioGroup secondRadioGroup;
    private RadioGroup thirdRadioGroup;
    private boolean videoStarted;
    private RadioButton firstRadioButton;
    private boolean selectionPending;
    private boolean switchingCamera;
    PreviewWidget previewWidget;
    private RadioButton secondRadioButton;
    private TextView tipText;
    GestureDetector2 avoidanceView;
    private ProtocolBase droneController;
    private RelativeLayout gpsLayout;
    private boolean soundEnabled;
    private RadioButton thirdRadioButton;
    private LinearLayout bottomLayout;
    private RelativeLayout contentLayout;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private ArrayList<String> titleList;
    private LinearLayout topBar;
    private LinearLayout rightBar;
    private View contentView;
    private LinearLayout leftBar;
    private PagerSettingAdapter pagerAdapter;
    private LinearLayout optionPanel;
    private View overlayView;
    private boolean avoidanceEnabled;
    private SwitchButton gestureSwitch;
    private CircleImageView circleImageW;
    RxMapView mapView;
    /**
     * currMode -1 means no mode is set; avoidance shutdown restores it. lastMode is the mode key 6
     * re-enters.
     */
    private int pageIndex = 1;
    private int currMode = -1;
    private int lastMode = 2;
    /**
     * Both coordinates stay 0.0 until a position is stored, and key 6 treats 0.0 as no position.
     */
    public double droneLatitude = 0.0;
    public double droneLongitude = 0.0;
    /**
     * Dispatches gamepad key codes. Only the 500 ms debounce returns early; every other path falls
     * through to the common cleanup after the switch.
     */
    private OnKeyEventListener keyEventListener = new OnKeyEventListener() {
        @Override
        public void onKeyEvent(int key) {
            // Ignore repeated key events within 500 ms.
            if (AppUtil.isFastClick(500)) {
                return;
            }
            // The click sound plays before dispatch, so it also sounds for keys that end in a
            // toast or in the default branch.
            if (VideoFragment.this.soundEnabled) {
                SoundPlayer.getInstance().play(2);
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
                        ToastUtil.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    if (VideoFragment.this.application.supportsGps) {
                        // The follow flag is flipped before updateFollowState(true) pushes it.
                        // Message 2579 depends on isFollowActive(), while the toast reports the
                        // requested flag, so the two can differ.
                        VideoFragment.this.droneController.followEnabled = !VideoFragment.this.droneController.followEnabled;
                        VideoFragment.this.droneController.updateFollowState(true);
                        if (!VideoFragment.this.droneController.isFollowActive()) {
                            VideoFragment.this.uiHandler.removeMessages(2579);
                        } else {
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2579, 200L);
                        }
                        if (VideoFragment.this.droneController.followEnabled) {
                            ToastUtil.showToast(R.string.start_gps_follow);
                            break;
                        }
                        ToastUtil.showToast(R.string.stop_gps_follow);
                        break;
                    }
                    ToastUtil.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 1: {
                    if (VideoFragment.this.application.supportsGps) {
                        // A running task of type 1 or 2 is stopped before the map mode changes,
                        // and the map is expanded so the new mode is visible.
                        if (VideoFragment.this.droneController.taskMode == 1 || VideoFragment.this.droneController.taskMode == 2) {
                            VideoFragment.this.droneController.stopTask();
                        }
                        if (!VideoFragment.this.mapExpanded) {
                            VideoFragment.this.toggleMap();
                        }
                        VideoFragment.this.uiHandler.removeMessages(2594);
                        VideoFragment.this.mapView.resetTrack();
                        VideoFragment.this.mapView.reset();
                        RxMapView mapView = VideoFragment.this.mapView;
                        // Circle and waypoint modes exclude each other: toggling circle mode
                        // always clears waypoint mode.
                        mapView.waypointMode = false;
                        mapView.circleMode = !mapView.circleMode;
                        if (mapView.circleMode) {
                            ToastUtil.showToast(R.string.start_gps_circle);
                            break;
                        }
                        ToastUtil.showToast(R.string.stop_gps_circle);
                        break;
                    }
                    ToastUtil.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 2: {
                    if (VideoFragment.this.application.supportsGps) {
                        if (VideoFragment.this.droneController.taskMode == 1 || VideoFragment.this.droneController.taskMode == 2) {
                            VideoFragment.this.droneController.stopTask();
                        }
                        if (!VideoFragment.this.mapExpanded) {
                            VideoFragment.this.toggleMap();
                        }
                        VideoFragment.this.uiHandler.removeMessages(2594);
                        VideoFragment.this.mapView.resetTrack();
                        RxMapView mapView = VideoFragment.this.mapView;
                        // Mirror of the circle key: waypoint mode toggles and circle mode is
                        // cleared. Here reset() runs after the flags change, whereas the circle
                        // key resets before changing them.
                        mapView.circleMode = false;
                        mapView.waypointMode = !mapView.waypointMode;
                        mapView.reset();
                        // The stop toast appears only when waypoint mode is off and no waypoint
                        // run is active; turning the mode off during a run still shows the start
                        // toast.
                        if (!mapView.waypointMode && !mapView.waypointRunning) {
                            ToastUtil.showToast(R.string.stop_gps_waypoint);
                            break;
                        }
                        ToastUtil.showToast(R.string.start_gps_waypoint);
                        break;
                    }
                    ToastUtil.showToast(R.string.curr_dev_not_support);
                    break;
                }
                case 3: {
                    int appMode = MainApplication.appMode;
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
                        ToastUtil.showToast(R.string.func_empty);
                        break;
                    }
                    // When enabling avoidance, an already opened avoidanceView is switched with
                    // changeMode(false); otherwise mode 3 is entered. The gesture switch stays
                    // disabled while avoidance is on.
                    if (!VideoFragment.this.avoidanceEnabled) {
                        VideoFragment.this.avoidanceEnabled = true;
                        GestureDetector2 avoidanceView = VideoFragment.this.avoidanceView;
                        if (avoidanceView != null && avoidanceView.isOpened()) {
                            VideoFragment.this.avoidanceView.changeMode(false);
                        } else {
                            VideoFragment.this.enterMode(3, false);
                        }
                        VideoFragment.this.rectView.setVisibility(View.GONE);
                        VideoFragment.this.gestureSwitch.setEnabled(false);
                        VideoFragment.this.droneController.setAvoidance(true);
                        break;
                    }
                    // Disabling avoidance clears currMode back to -1, the same value it starts
                    // with.
                    VideoFragment.this.currMode = -1;
                    VideoFragment.this.avoidanceEnabled = false;
                    GestureDetector2 avoidanceView = VideoFragment.this.avoidanceView;
                    if (avoidanceView != null) {
                        avoidanceView.close();
                    }
                    // The preview is stopped only for spare transport type 1 on a non-mesh device;
                    // other transports keep it running.
                    if (VideoFragment.this.application.getSpareTransport().getType() == 1 && !VideoFragment.this.application.getDevice().isMesh()) {
                        PreviewWidget previewWidget = VideoFragment.this.previewWidget;
                        if (previewWidget != null) {
                            previewWidget.stop();
                        }
                    }
                    VideoFragment.this.rectView.setVisibility(View.GONE);
                    VideoFragment.this.gestureSwitch.setEnabled(true);
                    VideoFragment.this.droneController.setAvoidance(false);
                    ToastUtil.showToast(R.string.stop_bizhang);
                    break;
                }
                case 4: {
                    if (MainApplication.appMode == 3) {
                        // Cycles the speed level 5 -> 7 -> 10 -> 5.
                        if (VideoFragment.this.droneController.getSpeedLevel() == 10) {
                            VideoFragment.this.droneController.setSpeedLevel(5);
                            VideoFragment.this.circleImageW.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_30));
                            break;
                        }
                        if (VideoFragment.this.droneController.getSpeedLevel() <= 5) {
                            VideoFragment.this.droneController.setSpeedLevel(7);
                            VideoFragment.this.circleImageW.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_60));
                            break;
                        }
                        if (VideoFragment.this.droneController.getSpeedLevel() == 7) {
                            VideoFragment.this.droneController.setSpeedLevel(10);
                            VideoFragment.this.circleImageW.setButtonIcon(4,
                                    VideoFragment.this.getResources().getDrawable(R.mipmap.btn_speed_100));
                        }
                        break;
                    }
                    ToastUtil.showToast(R.string.func_empty);
                    break;
                }
                case 5: {
                    VideoFragment.this.droneController.getDroneInfo().headless = !VideoFragment.this.droneController.getDroneInfo().headless;
                    VideoFragment.this.droneController.setHeadless(VideoFragment.this.droneController.getDroneInfo().headless);
                    // Message 2577 is posted one second later on both toggles; only turning
                    // headless on shows a toast.
                    VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2577, 1000L);
                    if (VideoFragment.this.droneController.getDroneInfo().headless) {
                        ToastUtil.showToast(R.string.start_headless);
                    }
                    break;
                }
                case 6: {
                    int appMode = MainApplication.appMode;
                    if (appMode == 3) {
                        // Either coordinate being exactly 0.0 counts as no drone position yet, so
                        // the map is not opened and no_data_tip is shown instead.
                        if (VideoFragment.this.droneLatitude != 0.0 && VideoFragment.this.droneLongitude != 0.0) {
                            if (!VideoFragment.this.mapExpanded) {
                                VideoFragment.this.toggleMap();
                            }
                            VideoFragment.this.mapView.reset();
                            VideoFragment.this.mapView.setTrackTarget(VideoFragment.this.droneLatitude, VideoFragment.this.droneLongitude);
                            break;
                        }
                        ToastUtil.showText(VideoFragment.this.getString(R.string.no_data_tip));
                        break;
                    }
                    if (appMode != 0) {
                        ToastUtil.showToast(R.string.func_empty);
                        break;
                    }
                    GestureDetector2 avoidanceView = VideoFragment.this.avoidanceView;
                    // Re-entering the last mode is refused while avoidance is actively avoiding.
                    if (avoidanceView != null && avoidanceView.isOpened() && VideoFragment.this.avoidanceView.isAvoiding()) {
                        ToastUtil.showToast(R.string.bizhang_tip);
                        break;
                    }
                    if (!VideoFragment.this.isDeviceConnected()) {
                        ToastUtil.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    // lastMode starts at 2, so this enters mode 2 until lastMode is changed.
                    VideoFragment.this.enterMode(VideoFragment.this.lastMode, true);
                    break;
                }
                case 7: {
                    int appMode = MainApplication.appMode;
                    if (appMode == 3) {
                        VideoFragment.this.gestureSwitch.setChecked(!VideoFragment.this.gestureSwitch.isChecked());
                        break;
                    }
                    if (appMode != 0) {
                        ToastUtil.showToast(R.string.func_empty);
                        break;
                    }
                    if (!VideoFragment.this.isDeviceConnected()) {
                        ToastUtil.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    GestureDetector2 avoidanceView = VideoFragment.this.avoidanceView;
                    // While a selection is in progress this key completes it instead of entering
                    // mode 0.
                    if (avoidanceView != null && avoidanceView.isSelecting()) {
                        VideoFragment.this.avoidanceView.finishSelect(true);
                        VideoFragment.this.rectView.setLines(false);
                        break;
                    }
                    VideoFragment.this.enterMode(0, true);
                    break;
                }
                case 8: {
                    // Only the flag is set here; the empty response callback never clears it.
                    VideoFragment.this.waitingResponse = true;
                    CommandSender.getInstance().sendCommand(new SendResponse() {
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
                    if (VideoFragment.this.application.rockerMode == 1) {
                        ToastUtil.showText(VideoFragment.this.getString(R.string.rocker_msg));
                    }
                    break;
                }
                case 100: {
                    if (MainApplication.appMode == 3) {
                        VideoFragment.this.waitingResponse = true;
                        CommandSender.getInstance().sendCommand(new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {}
                        });
                        break;
                    }
                    // Outside appMode 3 this key hides the on-screen controls. The map is
                    // collapsed first, and the GPS layout is animated only when GPS is supported.
                    VideoFragment.this.circleImageW.setVisibility(View.GONE);
                    if (VideoFragment.this.mapExpanded) {
                        VideoFragment.this.toggleMap();
                    }
                    VideoFragment.this.overlayView.setVisibility(View.INVISIBLE);
                    VideoFragment.this.topBar.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.slide_out_top));
                    VideoFragment.this.topBar.setVisibility(View.INVISIBLE);
                    VideoFragment.this.rightBar.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.right_exit));
                    VideoFragment.this.rightBar.setVisibility(View.INVISIBLE);
                    VideoFragment.this.leftBar.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                            R.anim.left_exit));
                    VideoFragment.this.leftBar.setVisibility(View.INVISIBLE);
                    if (VideoFragment.this.application.supportsGps) {
                        VideoFragment.this.gpsLayout.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                                R.anim.left_exit));
                        VideoFragment.this.gpsLayout.setVisibility(View.INVISIBLE);
                    }
                    VideoFragment.this.bottomLayout.setVisibility(View.INVISIBLE);
                    // Hiding the rocker here does not change rockerVisible, so the next rocker
                    // toggle still starts from the old value.
                    VideoFragment.this.setRockerVisible(false, true);
                    break;
                }
                case 101: {
                    if (VideoFragment.this.application.rockerMode == 1) {
                        ToastUtil.showText(VideoFragment.this.getString(R.string.rocker_msg));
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
                    if (VideoFragment.this.application.getSpareTransport().hasRearCamera()) {
                        if (!VideoFragment.this.switchingCamera) {
                            // Removing and reposting 2568 means rapid presses within 400 ms
                            // produce one camera switch; presses during a switch are ignored.
                            VideoFragment.this.uiHandler.removeMessages(2568);
                            VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2568, 400L);
                        }
                        break;
                    }
                    ToastUtil.showText("Have not rear camera!");
                    break;
                case 103: {
                    MainApplication application = VideoFragment.this.application;
                    if (MainApplication.appMode == 3) {
                        if (application.rockerMode == 1) {
                            ToastUtil.showText(VideoFragment.this.getString(R.string.rocker_msg));
                            break;
                        }
                        VideoFragment.this.rockerVisible = !VideoFragment.this.rockerVisible;
                        VideoFragment.this.setRockerVisible(VideoFragment.this.rockerVisible, true);
                        break;
                    }
                    // Outside appMode 3 this key opens settings page 2, and only with a connected
                    // device.
                    if (!VideoFragment.this.isDeviceConnected()) {
                        ToastUtil.showToast(R.string.please_connect_device_to_use);
                        break;
                    }
                    VideoFragment.this.showSettingPage(2);
                    break;
                }
                default:
                    break;
            }
            // This runs after every key that passes the debounce, including keys that only showed
            // a toast or did nothing, so any such press hides circleImageW with the slide-out
            // animation.
            VideoFragment.this.circleImageW.setAnimation(AnimationUtils.loadAnimation(VideoFragment.this.getContext(),
                    R.anim.slide_out_top));
            VideoFragment.this.circleImageW.setVisibility(View.GONE);
        }
    };
    private int pendingKey = -1;
    private final Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Dialog dismissal and the preview restart happen only once video has started; the
            // switch state is logged either way.
            if (VideoFragment.this.videoStarted) {
                VideoFragment.this.dismissDialog();
                VideoFragment.this.updateViews();
                VideoFragment.this.restartPreview();
            }
            Logger.debug(VideoFragment.this.logTag, "dismissDialogRunnable isSwitchCamera=" + VideoFragment.this.switchingCamera);
        }
    };
    private final SelectDialog.OnSelectListener selectListener = new SelectDialog.OnSelectListener() {
        @Override
        public void onSelect(int which, Integer value, int position) {
            VideoFragment.this.dismissSelectDialog();
            // With video running the selection is applied now and the preview restarts 200 ms
            // later. Otherwise it is saved and flagged to be applied later.
            if (VideoFragment.this.videoStarted) {
                AppUtil.applySelection(which);
                ThreadUtil.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        VideoFragment.this.startPreview();
                        VideoFragment.this.updateViews();
                    }
                }, 200L);
            } else {
                // Applied later, once the video has started.
                VideoFragment.this.selectionPending = true;
                AppUtil.saveSelection(which);
            }
        }
    };
}
