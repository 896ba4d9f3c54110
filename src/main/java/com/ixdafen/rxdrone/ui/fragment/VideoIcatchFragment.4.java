/*
 * Handles every tap on a drone flight-control screen inside one onClick method, which finds the
 * pressed view by comparing it against widget fields. Each branch plays a click sound, flips a
 * flag or a panel's visibility, and then either calls droneController directly or posts a numbered
 * message to eventHandler, often with a delay, so the effect happens later on the handler's
 * thread. Map-related taps read positions from mapView, scale WGS-84 degrees by 1e7 into ints and
 * pass them to the controller. Flags such as autoCaptureEnabled, fullscreenOn, comlandActive and
 * gpsLocked are shared between branches, and the end of onClick uses the first two to restart an
 * auto-hide timer.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.SliderDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Widget fields are matched by identity in onClick, so each must hold the exact view instance that
 * delivers the click; a field left null never matches, because onClick rejects null views.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    ImageView cameraSwitchButton;
    private LinearLayout leftPanel2;
    ImageView manualToggleButton;
    private LinearLayout bottomBarLayout;
    private TextView titleText;
    ImageView ivRecordButton;
    private RadioGroup modeGroup;
    ImageView menuButton;
    private RelativeLayout extraPanel;
    ImageView ivRecordIndicator;
    ImageView overlayIconH;
    ImageView overlayIconI;
    ImageView fileButton;
    private SeekBar exposureSeekBar;
    private SeekBar brightnessSeekBar;
    ImageView fileButtonAlt;
    private SeekBar contrastSeekBar;
    ImageView exitPastimeButton;
    private SeekBar saturationSeekBar;
    ImageView evSeekBar;
    private SeekBar sharpnessSeekBar;
    ImageView downArrowButton;
    private LinearLayout mapFineLayout;
    private RadioGroup whiteBalanceGroup;
    ImageView leftArrowButton;
    private LinearLayout gpsStateLayout;
    RxMapView mapView;
    private RadioGroup resolutionGroup;
    ImageView folderButton;
    private LinearLayout funcLayoutLeft;
    private RadioGroup frameRateGroup;
    ImageView trimPanelButton;
    private RadioGroup qualityGroup;
    ImageView captureButton;
    private ManualView manualView;
    private RadioGroup isoGroup;
    ImageView filterButton;
    private IjkVideoView videoView;
    private RadioGroup sceneGroup;
    ImageView rockerButton;
    private View functionView;
    ImageView infoIcon;
    private View touchOverlay;
    ImageView previewToggleButton;
    private View leftTrimPanel;
    private AppCompatImageButton closeButton;
    private boolean isCalibrating;
    ImageView gpsLockButton;
    ImageView takeoffButton;
    private AppCompatButton gpsViewsButton;
    private AppCompatButton offlineButton;
    /**
     * Flipped by manualToggleButton only while manualView is visible and cleared otherwise; its
     * value is copied into that button's selected state.
     */
    private boolean isMapModeActive;
    /**
     * When true, the video view runs in screen mode 1 and taps on touchOverlay or infoButton flip
     * fullscreenOn; it also gates the 5 s message at the end of onClick.
     */
    private boolean autoCaptureEnabled;
    ImageView musicButton;
    /**
     * Chooses the takeoff dialog's content and action: false shows the take-off texts and calls
     * flushBuffer on confirm, true shows the landing texts and calls requestStatus. While true,
     * gpsLockButton taps are ignored.
     */
    private boolean comlandActive;
    private TextView btnCapture;
    /**
     * Only when both this and autoCaptureEnabled are true does onClick schedule message 2576 after
     * 5000 ms.
     */
    private boolean fullscreenOn;
    private RadioButton defaultModeButton;
    private View rootView;
    /**
     * Decides whether togglePreviewLayout runs: exitPastimeButton calls it while this is true,
     * followButton calls it while it is false.
     */
    private boolean cameraPreviewActive;
    /**
     * Receives every flight command sent from onClick and is used without a null check, so it must
     * be set before clicks reach those branches.
     */
    private ProtocolBase droneController;
    private TextView statusText1;
    private boolean isAutoMode;
    private boolean viewCreated;
    private TextView statusText2;
    private boolean isReady;
    /**
     * When true, previewToggleButton shows a toast and leaves isCalibrating unchanged.
     */
    private boolean isPlayerUnsupported;
    private TextView hideRightLabel;
    /**
     * Flipped by gpsLockButton. While it is false and application.supportsFeature is true, takeoff
     * is refused with a toast. The controller's auto flag is always set to the opposite of this
     * value.
     */
    private boolean gpsLocked;
    private boolean isPaused;
    private TextView statusText3;
    private ImageView signalIcon;
    private TextView calibrateButton;
    private ViewPager viewPager;
    private TextView batteryLabel;
    private PagerTabStrip tabStrip;
    private TextView speedText;
    private TextView altitudeLabel;
    /**
     * While true, a tap on overlayIconH or downArrowButton starts playback instead of scheduling
     * message 2561.
     */
    boolean isLoadingMedia;
    private TextView flipButton;
    private ArrayList<String> pageTitles;
    private TextView distanceLabel;
    private View settingView;
    private TextView followButton;
    private ImageView mapModeButton;
    private View settingLayout;
    private ImageView batteryIcon;
    private PagerSettingAdapter settingAdapter;
    private TextView musicNameText;
    private ImageView gpsIcon;
    private TextView infoText;
    private ImageView previewImage;
    private TextView labelEighteen;
    private ImageView cameraIcon;
    private TextView heightText2;
    private ImageView phoneMapFineButton;
    private ImageView flipIcon;
    /**
     * While true, blocks the exitPastimeButton panel swap and the music button; the sound and the
     * avatar hiding that come before the check still happen.
     */
    private boolean isBusy;
    private CircleImageView avatarImage;
    private ImageView expandButton;
    private ImageView collapseButton;
    ImageView infoButton;
    private VerticalSeekBar altitudeSeekBar;
    ImageView backButton;
    private TextView distanceText;
    private LinearLayout fineTuneLayout;
    private CameraDevice cameraSession;
    private int pageIndex = 1;
    /**
     * Passed to avatarImage.setSelectState when the menu shows the avatar; starts at -1.
     */
    private int selectedIndex = -1;
    /**
     * Drone position in degrees. flipIcon and followButton treat 0.0 in either coordinate as no
     * position.
     */
    public double droneLatitude = 0.0;
    public double droneLongitude = 0.0;
    private float scaleRatio = MainApplication.screenHeight / 720;
    /**
     * Current video filter. exitPastimeButton resets it and calls videoView.setFilter(0) only when
     * it is non-zero, which avoids a redundant call.
     */
    private int filterIndex;
    public int countdownMillis;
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
                autoCaptureEnabled = false;
                comlandActive = false;
                fullscreenOn = false;
                enterManualMode();
                getActivity().onBackPressed();
                // The flight log is saved only if more than 10 seconds have elapsed. It gets a new
                // start date, is written to Flight.txt under the record path, and is then reset so
                // the next flight starts empty.
                if (application.flightLog.elapsedSeconds(System.currentTimeMillis()) > 10) {
                    application.flightLog.setStartDate(new Date());
                    FileIoUtils.writeObjectToFile(StoragePaths.recordPath, "Flight.txt", application.flightLog, false, false);
                    application.flightLog.reset();
                }
            } else if (v == closeButton) {
                // Only the auto-hide rescheduling below applies.
            } else if (v == overlayIconI || v == leftArrowButton) {
                // Removing a pending message before posting again means several taps within 600 ms
                // produce one message, 600 ms after the last tap.
                eventHandler.removeMessages(2560);
                eventHandler.sendEmptyMessageDelayed(2560, 600L);
            } else if (v == overlayIconH || v == downArrowButton) {
                // While media is still loading, the tap restarts playback and returns, skipping
                // the timer logic at the bottom.
                if (isLoadingMedia) {
                    startVideoPlayback();
                    return;
                }
                eventHandler.removeMessages(2561);
                eventHandler.sendEmptyMessageDelayed(2561, 600L);
            } else if (v == cameraSwitchButton) {
                // Without a rear camera only a toast is shown, with no click sound.
                if (application.getCameraDevice().hasRearCamera()) {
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
                if (application.rockerMode == 1) {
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
                // With manualView shown, each tap flips isMapModeActive and toggles motion mode.
                // Otherwise the flag is cleared and manual mode is entered, so from the hidden
                // state the button always ends unselected.
                if (manualView.getVisibility() == 0) {
                    isMapModeActive = !isMapModeActive;
                    toggleMotionMode();
                } else {
                    isMapModeActive = false;
                    enterManualMode();
                }
                manualToggleButton.setSelected(isMapModeActive);
            } else if (v == ivRecordButton) {
                SoundPlayer.getInstance().playEffect(2);
                // Ignored while the camera session is disconnected. Turning auto capture on clears
                // fullscreenOn and uses screen mode 1; turning it off sets fullscreenOn and uses
                // mode 0, so the two flags always end opposite after this branch.
                if (cameraSession.isConnected()) {
                    autoCaptureEnabled = !autoCaptureEnabled;
                    if (autoCaptureEnabled) {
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
                    // With supportsFeature true, takeoff and landing require gpsLocked; otherwise
                    // the check is skipped.
                    if (!gpsLocked && application.supportsFeature) {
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
                                droneController.flushBuffer();
                                if (!application.supportsFeature) {
                                    takeoffButton.setImageResource(R.mipmap.btn_comland);
                                }
                            } else {
                                droneController.requestStatus();
                                if (!application.supportsFeature) {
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
            } else if (v == btnCapture) {
                if (cameraSession.isConnected()) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Calls release on the controller, marks the button selected and posts 2577 a
                    // second later. While disconnected the tap is ignored with no sound.
                    droneController.release();
                    btnCapture.setSelected(true);
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                }
            } else if (v == touchOverlay || v == infoButton) {
                // In auto capture, each tap flips fullscreenOn and passes the new value to
                // stopPlayback.
                if (autoCaptureEnabled) {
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
                    if (application.supportsFeature) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                        extraPanel.setVisibility(View.VISIBLE);
                        leftPanel2.setVisibility(View.VISIBLE);
                    }
                    setOverlayVisible(isAutoMode, true);
                }
                // Each such tap also closes the trim panel if it is open.
                if (leftTrimPanel.getVisibility() == View.VISIBLE) {
                    leftTrimPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    leftTrimPanel.setVisibility(View.GONE);
                }
            } else if (v == exitPastimeButton || v == evSeekBar) {
                SoundPlayer.getInstance().playEffect(2);
                avatarImage.setVisibility(8);
                // The avatar is hidden even when isBusy then blocks the rest of this branch.
                if (isBusy) {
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
                    if (application.supportsFeature) {
                        extraPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                        extraPanel.setVisibility(4);
                    }
                    leftPanel2.setVisibility(4);
                    // Showing the function view ends auto capture and restores screen mode 0 while
                    // connected.
                    if (cameraSession.isConnected()) {
                        autoCaptureEnabled = false;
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
                    if (application.supportsFeature) {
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
                    if (isMusicPlaying) {
                        setMusicSelected(false);
                    }
                }
                setOverlayVisible(isAutoMode, true);
            } else if (v == filterButton) {
                SoundPlayer.getInstance().playEffect(2);
                showFilterDialog();
            } else if (v == trimPanelButton) {
                SoundPlayer.getInstance().playEffect(2);
                bottomBarLayout.setVisibility(8);
                avatarImage.setVisibility(8);
                leftTrimPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                leftTrimPanel.setVisibility(View.VISIBLE);
            } else if (v == captureButton) {
                SoundPlayer.getInstance().playEffect(2);
                droneController.stopHeartbeat();
                eventHandler.sendEmptyMessageDelayed(2577, 1000L);
            } else if (v != statusText1 && v != statusText2) {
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
                    gpsLocked = !gpsLocked;
                    if (gpsLocked) {
                        this.droneController.setAutoFlag(false);
                    } else {
                        this.droneController.setAutoFlag(true);
                    }
                    setLockState(gpsLocked);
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
                } else if (v == batteryLabel) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Feature-gated actions show a toast and return on unsupported devices, which
                    // also skips the timer update.
                    if (!application.supportsFeature) {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                        return;
                    }
                    this.droneController.startSession();
                    eventHandler.sendEmptyMessageDelayed(2577, 1000L);
                } else if (v == altitudeLabel) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (!application.supportsFeature) {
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
                    if (modeGroup.getVisibility() == View.VISIBLE) {
                        modeGroup.setVisibility(View.GONE);
                    } else {
                        modeGroup.setVisibility(View.VISIBLE);
                    }
                    fineTuneLayout.setVisibility(View.GONE);
                } else if (v == batteryIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (!application.supportsFeature) {
                        LogHelper.showToast(R.string.curr_dev_not_support);
                        return;
                    }
                    // Toggles fine-tune visibility and always closes the mode group.
                    if (fineTuneLayout.getVisibility() == View.VISIBLE) {
                        fineTuneLayout.setVisibility(View.GONE);
                    } else {
                        fineTuneLayout.setVisibility(View.VISIBLE);
                    }
                    modeGroup.setVisibility(View.GONE);
                } else if (v == gpsIcon) {
                    SoundPlayer.getInstance().playEffect(2);
                    // In flight states 1 and 2 this button calls disconnect and returns before any
                    // position is sent.
                    int state = this.droneController.flightState;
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
                                CoordinateUtil.WgsPoint position = mapView.getSelfWGS84();
                                // Degrees are multiplied by 1e7 and truncated to int, so
                                // 22.5431234 becomes 225431234. A longitude of 180 gives 1.8e9,
                                // which stays under Integer.MAX_VALUE of about 2.147e9.
                                int latScaled = (int) (position.latitude() * 1.0E7d);
                                int lonScaled = (int) (position.longitude() * 1.0E7d);
                                this.droneController.sendFullFrame(mapView.selfPoint.limit, mapView.selfPoint.offset, mapView.selfPoint.step, latScaled, lonScaled, 0);
                            } else {
                                CoordinateUtil.WgsPoint position = mapView.getCurrentWGS84();
                                int latScaled = (int) (position.latitude() * 1.0E7d);
                                int lonScaled = (int) (position.longitude() * 1.0E7d);
                                this.droneController.sendFullFrame(10, 5, 1, latScaled, lonScaled, 0);
                            }
                            // Headless mode is turned on after either single-point send, but not
                            // when followSelf is false.
                            this.droneController.setHeadlessMode(true);
                        } else {
                            LogHelper.showToast(getString(R.string.no_data_tip));
                        }
                    } else if (mapView.waypoints.size() > 0) {
                        // The waypoint count is sent first. With flightLocked only the first
                        // waypoint is sent, using its own step; otherwise every waypoint is sent
                        // with step 2.
                        this.droneController.setModeIndex(mapView.waypoints.size());
                        if (((MainActivity) getActivity()).flightController.flightLocked) {
                            CaptureSettings node = mapView.waypoints.get(0);
                            CoordinateUtil.WgsPoint point = mapView.toWgs84(node.latitude, node.longitude);
                            int lat7 = (int) (point.latitude() * 1.0E7d);
                            int lon7 = (int) (point.longitude() * 1.0E7d);
                            this.droneController.sendFullFrameAlt(lat7, lon7, node.getType(), node.getMode(), node.step, 0);
                        } else {
                            // Each waypoint is converted to WGS-84 and scaled by 1e7 like the
                            // single point above, with its list index i as the last argument.
                            for (int i = 0; i < mapView.waypoints.size(); i++) {
                                CaptureSettings node = mapView.waypoints.get(i);
                                CoordinateUtil.WgsPoint pos = mapView.toWgs84(node.latitude, node.longitude);
                                int lat7 = (int) (pos.latitude() * 1.0E7d);
                                int lon7 = (int) (pos.longitude() * 1.0E7d);
                                this.droneController.sendFullFrameAlt(lat7, lon7, node.getType(), node.getMode(), 2, i);
                            }
                        }
                        // The light is enabled only after at least one waypoint was sent; an empty
                        // list shows a toast instead.
                        this.droneController.setLightEnabled(true);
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
                    if (altitudeSeekBar.getVisibility() != View.VISIBLE) {
                        altitudeSeekBar.setVisibility(View.VISIBLE);
                        collapseButton.setVisibility(View.VISIBLE);
                        expandButton.setVisibility(View.INVISIBLE);
                    }
                } else if (v == collapseButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    collapseButton.setVisibility(View.GONE);
                    altitudeSeekBar.setVisibility(View.GONE);
                    expandButton.setVisibility(View.VISIBLE);
                } else if (v == musicNameText) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Opens the music library for a result with request code 10086, then applies
                    // the slide transition.
                    MusicLibraryActivity.startForResult(this, 10086);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                } else if (v == musicButton) {
                    SoundPlayer.getInstance().playEffect(2);
                    if (isBusy) {
                        return;
                    }
                    // A playing track is stopped instead of opening the library; while isBusy is
                    // true, neither happens.
                    if (isMusicPlaying) {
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
                if (!application.supportsFeature) {
                    return;
                }
                SoundPlayer.getInstance().playEffect(2);
                toggleStatusPanel();
                eventHandler.sendEmptyMessageDelayed(2577, 1000L);
            }
            // Restart the auto-hide timer while auto capture runs in fullscreen.
            eventHandler.removeMessages(2576);
            // Every click that reaches here cancels the pending 2576 message. It is re-armed for 5
            // s only while both auto capture and fullscreen are on; otherwise it stays cancelled.
            if (autoCaptureEnabled && fullscreenOn) {
                eventHandler.sendEmptyMessageDelayed(2576, 5000L);
            }
        }
    }

}
