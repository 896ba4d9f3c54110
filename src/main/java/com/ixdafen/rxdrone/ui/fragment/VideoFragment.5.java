package com.ixdafen.rxdrone.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ActionListener;
import com.ixdafen.sdk.connect.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.ConfirmFlightDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.ObstacleOverlay;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.FlipCommands;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main flight screen: shows the live video, map and flight controls, and routes every button tap
 * to the drone controller or to a local screen change. Several screens of the same layout share
 * one handler, so two or three views often map to one action.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener,
        CommandListener<CmdInfo>, VideoExporter.ExportListener {
    private View functionMenuView;
    AppCompatImageButton headlessButton;
    private AppCompatButton mapExpandButton;
    private RectView rectView;
    ImageView showControlsImage;
    AppCompatImageButton drawLineButton;
    private AppCompatButton offlineMapButton;
    private IjkVideoView videoView;
    private TextView infoLabel;
    ImageView exitImage;
    AppCompatImageButton flipButton;
    ImageView switchCameraImage;
    AppCompatButton speedButton;
    private boolean flipPending;
    ImageView classicalImage;
    private TextView emergencyStopText;
    private boolean classicalSelected;
    private AppCompatImageButton previewButton;
    ImageView fullScreenImage;
    private boolean fullScreen;
    private AppCompatImageButton quickActionButton;
    ImageView menuImage;
    private boolean isFlying;
    ImageView syncImage;
    private TextView holdModeText;
    private boolean controlsVisible;
    private SeekBar firstSeekBar;
    ImageView photoImage;
    private TextView holdModeLabel;
    private AppCompatImageButton resolutionButton;
    private SeekBar secondSeekBar;
    ImageView recordImage;
    private TextView closeSettingText;
    private boolean mapExpanded;
    private SeekBar thirdSeekBar;
    ImageView firstPageImage;
    private boolean rockerVisible;
    private SeekBar fourthSeekBar;
    ImageView secondPageImage;
    private boolean unlocked;
    private RadioGroup firstRadioGroup;
    ImageView clearScreenImage;
    private RadioGroup secondRadioGroup;
    ImageView restoreScreenImage;
    private AppCompatImageView zoomInImage;
    private RadioGroup thirdRadioGroup;
    ImageView secondPhotoImage;
    private AppCompatImageView zoomOutImage;
    private RadioGroup fourthRadioGroup;
    ImageView secondRecordImage;
    private TextView calibrateGyroText;
    private RadioGroup fifthRadioGroup;
    ImageView thirdPageImage;
    private TextView calibrateText;
    private RadioGroup sixthRadioGroup;
    ImageView settingImage;
    private TextView zoomLabel;
    private TextView calibrationDialogText;
    ImageView quickCommandImage;
    private TextView musicLibraryText;
    private TextView flipText;
    ImageView functionImage;
    private TextView panAdjustText;
    private TextView locateDroneText;
    ImageView rockerImage;
    private TextView pitchAdjustText;
    private TextView spareText;
    ImageView spareImage;
    private TextView verticalAdjustText;
    private ImageView mapModeImage;
    ImageView effectImage;
    private ImageView routeImage;
    private boolean effectMode;
    ImageView lockImage;
    private ImageView startMissionImage;
    ImageView takeOffImage;
    private ImageView stopMissionImage;
    private RadioButton firstRadioButton;
    private TextView firstLabel;
    private ImageView cancelTrackImage;
    private TextView secondLabel;
    private ImageView addWaypointImage;
    private ImageView addTargetImage;
    private boolean cameraSwitching;
    private RadioButton secondRadioButton;
    private ImageView openAltitudeImage;
    ObstacleOverlay bizhangView;
    ImageView musicImage;
    private ImageView closeAltitudeImage;
    PreviewWidget cameraControlWidget;
    private ProtocolBase droneController;
    AppCompatImageButton exitButton;
    private RelativeLayout gpsPanel;
    private VerticalSeekBar altitudeSeekBar;
    private boolean firstFlag;
    AppCompatImageButton calibrateGyroButton;
    private LinearLayout routeLayout;
    private boolean playerUnsupported;
    AppCompatImageButton pageButton;
    private LinearLayout gpsBar;
    AppCompatImageButton clearScreenButton;
    private RelativeLayout bottomLayout;
    private LinearLayout bottomPanel;
    private ViewState viewState;
    AppCompatImageButton takeOffButton;
    private RadioGroup mapModeGroup;
    private ViewPager viewPager;
    AppCompatImageButton settingsButton;
    private PagerTabStrip tabStrip;
    AppCompatImageButton restoreScreenButton;
    private MicroTrimView microTrimView;
    AppCompatImageButton effectButton;
    private ArrayList<String> fileNames;
    AppCompatImageButton photoButton;
    boolean localCapture;
    private View contentView;
    AppCompatImageButton recordButton;
    private LinearLayout topBar;
    AppCompatImageButton rockerButton;
    private LinearLayout rightBar;
    private View headerView;
    AppCompatImageButton classicalButton;
    private LinearLayout leftBar;
    private PagerSettingAdapter settingAdapter;
    AppCompatImageButton syncButton;
    AppCompatImageButton switchCameraButton;
    private LinearLayout menuLayout;
    AppCompatImageButton orientationButton;
    private ManualView manualView;
    AppCompatImageButton gestureSwitchButton;
    AppCompatImageButton spareButton;
    private View controlsHiddenView;
    private SwitchButton gestureSwitch;
    private CircleImageView circleMenu;
    AppCompatImageButton visionButton;
    private View gpsControlsView;
    private boolean drawLineEnabled;
    private SwitchButton autoSwitch;
    AppCompatImageButton trackButton;
    private View showControlsView;
    RxMapView mapView;
    private View controlsView;
    AppCompatImageButton followButton;
    private View settingPanel;
    AppCompatImageButton fullScreenButton;
    private View overlayView;
    private boolean isRecording;
    private int currentMode = 1;
    private int selectedMenuIndex = -1;
    private int visionMode = 2;
    public double droneLatitude = 0.0;
    public double droneLongitude = 0.0;
    private float zoomScale = 1.0F;
    private int filterMode = 0;
    boolean isSongPlaying = false;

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
        if (view == exitImage || view == exitButton) {
            SoundPlayer.getInstance().playEffect(2);
            fullScreen = false;
            isFlying = false;
            controlsVisible = false;
            resetMotionState();
            getActivity().onBackPressed();
            // Save the flight record when it is long enough
            if (droneConfig.flightRecord.getDuration(System.currentTimeMillis()) > 10) {
                droneConfig.flightRecord.setEndTime(new Date());
                FileIoUtils.writeObjectToFile(StoragePaths.flightLogDir, "Flight.txt", droneConfig.flightRecord, false, false);
                droneConfig.flightRecord.reset();
            }
        } else if (view == previewButton) {
            startPreview();
        } else if (view == recordImage || view == secondRecordImage || view == recordButton) {
            // Removing the pending message before posting it again folds quick repeated taps into
            // one action, 600 ms after the last tap.
            uiHandler.removeMessages(2560);
            uiHandler.sendEmptyMessageDelayed(2560, 600L);
        } else if (view == photoImage || view == secondPhotoImage || view == photoButton) {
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
            uiHandler.removeMessages(2561);
            uiHandler.sendEmptyMessageDelayed(2561, 600L);
        } else if (view == quickActionButton) {
            SoundPlayer.getInstance().playEffect(2);
            uiHandler.removeMessages(2564);
            uiHandler.sendEmptyMessageDelayed(2564, 600L);
        } else if (view == switchCameraImage || view == switchCameraButton) {
            // Switch between front and rear camera
            SoundPlayer.getInstance().playEffect(2);
            if (droneConfig.getCameraInfo().hasRearCamera()) {
                // While a switch is in progress, further taps are ignored rather than queued.
                if (!cameraSwitching) {
                    uiHandler.removeMessages(2568);
                    uiHandler.sendEmptyMessageDelayed(2568, 400L);
                }
            } else {
                LogHelper.showToast("Have not rear camera!");
            }
        } else if (view == resolutionButton) {
            // A resolution change needs a running stream. On device type "1" it is also refused
            // while DeviceRecording reports a recording.
            if (!videoView.isPlaying() && !isVideoPlaying()) {
                LogHelper.showToast(getString(R.string.open_rts_tip));
            } else {
                SoundPlayer.getInstance().playEffect(2);
                boolean recording = DeviceRecording.INSTANCE.isRecording();
                String type = droneConfig.getDeviceInfo().getDeviceType();
                Logger.info(className, "isRecording=" + recording + ", getDevice_type=" + type);
                if ("1".equals(type) && recording) {
                    LogHelper.showToast(getString(R.string.stop_recording_first));
                } else {
                    showPopupMenu(view);
                }
            }
        } else if (view == rockerImage || view == rockerButton) {
            SoundPlayer.getInstance().playEffect(2);
            // A controlMode of 1 forbids the on-screen sticks, so the rocker cannot be toggled in
            // that mode.
            if (droneConfig.controlMode == 1) {
                LogHelper.showToast(getString(R.string.rocker_msg));
                return;
            }
            boolean visible = manualView.getVisibility() == View.VISIBLE;
            // The expression always gives the opposite of the current visibility, so each tap
            // flips the rocker.
            setRockerVisible(visible ? !visible : true, false);
        } else if (view == classicalImage || view == classicalButton) {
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
            classicalImage.setSelected(classicalSelected);
            classicalButton.setSelected(classicalSelected);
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
        } else if (view == flipText || view == flipButton) {
            SoundPlayer.getInstance().playEffect(2);
            flipPending = true;
            FlipCommands.getInstance().queryFlip(new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                }
            });
            if (cameraControlWidget != null) {
                cameraControlWidget.setFlipping(true);
            }
        } else if (view == spareText) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == menuImage) {
            SoundPlayer.getInstance().playEffect(2);
            bottomPanel.setVisibility(View.GONE);
            if (circleMenu.getVisibility() == View.VISIBLE) {
                circleMenu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                circleMenu.setVisibility(View.GONE);
            } else {
                circleMenu.setSelectState(selectedMenuIndex);
                circleMenu.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                circleMenu.setVisibility(View.VISIBLE);
            }
        } else if (view == settingsButton) {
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
            DroneSettings deviceInfo = droneConfig.getDeviceInfo();
            if (deviceInfo != null) {
                // The switch-camera button needs both a dual-camera device and a rear camera. The
                // vision button is shown when there is a rear camera but is never hidden here.
                if (deviceInfo.isDualCamera() && droneConfig.getCameraInfo().hasRearCamera()) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                } else {
                    switchCameraButton.setVisibility(View.GONE);
                }
                if (droneConfig.getCameraInfo().hasRearCamera()) {
                    visionButton.setVisibility(View.VISIBLE);
                }
                gestureSwitchButton.setVisibility(View.VISIBLE);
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
                uiHandler.removeMessages(2577);
                uiHandler.sendEmptyMessageDelayed(2577, 10L);
            } else {
                ((MainActivity) getActivity()).controlSyncPending = true;
                syncImage.setSelected(true);
                syncButton.setSelected(true);
                uiHandler.sendEmptyMessageDelayed(2577, 4000L);
            }
        } else if (view == takeOffImage || view == takeOffButton) {
            // Take off or land after confirmation
            if (DeviceClientHolder.getClient().isConnected()) {
                SoundPlayer.getInstance().playEffect(2);
                // On GPS models take-off is refused until the drone is unlocked.
                if (!unlocked && droneConfig.gpsSupported) {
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
                            if (!fragment.droneConfig.gpsSupported) {
                                fragment.takeOffImage.setImageResource(R.mipmap.btn_comland);
                                VideoFragment.this.takeOffButton.setImageResource(R.mipmap.btn_land_hf);
                            }
                        } else {
                            VideoFragment.this.droneController.land();
                            VideoFragment fragment = VideoFragment.this;
                            if (!fragment.droneConfig.gpsSupported) {
                                fragment.takeOffImage.setImageResource(R.mipmap.btn_rising);
                                VideoFragment.this.takeOffButton.setImageResource(R.mipmap.btn_rising_hf);
                            }
                        }
                        VideoFragment.this.uiHandler.sendEmptyMessageDelayed(2577, 1000L);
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
        } else if (view == emergencyStopText) {
            if (DeviceClientHolder.getClient().isConnected()) {
                SoundPlayer.getInstance().playEffect(2);
                NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
                builder.setTitle(R.string.btn_quit_text);
                builder.setMessage(R.string.stop_msg);
                builder.setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                builder.setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        droneController.emergencyStop();
                        emergencyStopText.setSelected(true);
                        uiHandler.sendEmptyMessageDelayed(2577, 1000L);
                    }
                });
                BaseDialogFragment tipDialog = builder.create();
                // The dialog is a fresh instance, and the activity is checked again before showing
                // because show() needs its fragment manager.
                if (!tipDialog.isShowing() && getActivity() != null) {
                    tipDialog.show(getActivity().getSupportFragmentManager(), "Stop_Tips");
                }
            }
        } else if (view == showControlsView || view == showControlsImage) {
            // This handler applies only to GPS models. Elsewhere the tap is ignored without a
            // sound.
            if (!droneConfig.gpsSupported) {
                return;
            }
            if (fullScreen) {
                controlsVisible = !controlsVisible;
                setControlsVisible(controlsVisible);
            }
            // The bars slide back in only when both the top bar and the hidden-controls view are
            // not visible. Setting the hidden view to INVISIBLE first keeps this test false on a
            // repeat tap.
            if (topBar.getVisibility() != View.VISIBLE && controlsHiddenView.getVisibility() != View.VISIBLE) {
                controlsHiddenView.setVisibility(View.INVISIBLE);
                topBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                topBar.setVisibility(View.VISIBLE);
                rightBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                rightBar.setVisibility(View.VISIBLE);
                leftBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                leftBar.setVisibility(View.VISIBLE);
                if (droneConfig.gpsSupported) {
                    gpsPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    gpsPanel.setVisibility(View.VISIBLE);
                    gpsBar.setVisibility(View.VISIBLE);
                }
                setRockerVisible(rockerVisible, true);
            }
            if (settingPanel.getVisibility() == View.VISIBLE) {
                settingPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                settingPanel.setVisibility(View.GONE);
            }
        } else if (view == clearScreenImage || view == restoreScreenImage || view == clearScreenButton
                || view == restoreScreenButton) {
            // Hide or show the controls over the video
            SoundPlayer.getInstance().playEffect(2);
            circleMenu.setVisibility(View.GONE);
            // Clearing or restoring the screen is blocked while recording. The circle menu is
            // hidden before this check, so it closes even when the rest is blocked.
            if (isRecording) {
                return;
            }
            // An expanded map is collapsed first, so the cleared layout never starts from the
            // expanded state.
            if (mapExpanded) {
                toggleMapExpand();
            }
            if (controlsHiddenView.getVisibility() != View.VISIBLE) {
                controlsHiddenView.setVisibility(View.VISIBLE);
                if (droneConfig.gpsSupported) {
                    topBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top));
                    topBar.setVisibility(View.INVISIBLE);
                    rightBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
                    rightBar.setVisibility(View.INVISIBLE);
                    leftBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    leftBar.setVisibility(View.INVISIBLE);
                    gpsPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_exit));
                    gpsPanel.setVisibility(View.INVISIBLE);
                    gpsControlsView.setVisibility(View.VISIBLE);
                    gpsBar.setVisibility(View.INVISIBLE);
                    restoreScreenImage.setVisibility(View.VISIBLE);
                } else {
                    gpsControlsView.setVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.GONE);
                    functionMenuView.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.INVISIBLE);
                    speedButton.setVisibility(View.INVISIBLE);
                    restoreScreenButton.setVisibility(View.VISIBLE);
                    effectButton.setVisibility(View.VISIBLE);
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
                if (droneConfig.gpsSupported) {
                    topBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top));
                    topBar.setVisibility(View.VISIBLE);
                    rightBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
                    rightBar.setVisibility(View.VISIBLE);
                    leftBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    leftBar.setVisibility(View.VISIBLE);
                    gpsPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_enter));
                    gpsPanel.setVisibility(View.VISIBLE);
                    gpsBar.setVisibility(View.VISIBLE);
                    gpsControlsView.setVisibility(View.VISIBLE);
                } else {
                    gpsControlsView.setVisibility(View.INVISIBLE);
                    controlsView.setVisibility(View.VISIBLE);
                    functionMenuView.setVisibility(View.GONE);
                    settingsButton.setVisibility(View.VISIBLE);
                    speedButton.setVisibility(View.VISIBLE);
                    restoreScreenButton.setVisibility(View.GONE);
                    effectButton.setVisibility(View.GONE);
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
        } else if (view == functionImage) {
            SoundPlayer.getInstance().playEffect(2);
            showFunctionDialog();
        } else if (view == settingImage) {
            SoundPlayer.getInstance().playEffect(2);
            bottomPanel.setVisibility(View.GONE);
            circleMenu.setVisibility(View.GONE);
            settingPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_enter));
            settingPanel.setVisibility(View.VISIBLE);
        } else if (view == quickCommandImage) {
            SoundPlayer.getInstance().playEffect(2);
            droneController.sendQuickCommand();
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
        } else if (view == holdModeText || view == holdModeLabel) {
            if (!droneConfig.gpsSupported) {
                return;
            }
            SoundPlayer.getInstance().playEffect(2);
            showHoldModeDialog();
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
        } else if (view == closeSettingText) {
            SoundPlayer.getInstance().playEffect(2);
            settingPanel.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_exit));
            settingPanel.setVisibility(View.GONE);
        } else if (view == spareImage) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == effectImage || view == effectButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Effects are refused when the player is flagged as unsupported. In that case
            // effectMode stays unchanged.
            if (playerUnsupported) {
                LogHelper.showToastRes(R.string.player_not_support_dev);
                return;
            }
            effectMode = !effectMode;
            toggleEffectMode();
            effectButton.setSelected(effectMode);
        } else if (view == lockImage) {
            // Lock or unlock the drone
            if (isFlying) {
                return;
            }
            SoundPlayer.getInstance().playEffect(2);
            unlocked = !unlocked;
            if (unlocked) {
                droneController.setLocked(false);
            } else {
                droneController.setLocked(true);
            }
            updateLockButton(unlocked);
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
        } else if (view == mapExpandButton) {
            toggleMapExpand();
        } else if (view == offlineMapButton) {
            SoundPlayer.getInstance().playEffect(2);
            startActivity(new Intent(getActivity(), OfflineActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (view == calibrateGyroText || view == calibrateGyroButton) {
            SoundPlayer.getInstance().playEffect(2);
            calibrateGyroButton.setSelected(true);
            droneController.calibrateGyro();
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
        } else if (view == calibrateText) {
            SoundPlayer.getInstance().playEffect(2);
            if (!droneConfig.gpsSupported) {
                LogHelper.showToastRes(R.string.curr_dev_not_support);
                return;
            }
            droneController.startCalibration();
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
        } else if (view == calibrationDialogText) {
            SoundPlayer.getInstance().playEffect(2);
            if (!droneConfig.gpsSupported) {
                LogHelper.showToastRes(R.string.curr_dev_not_support);
                return;
            }
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
            showCalibrationDialog();
        } else if (view == mapModeImage) {
            SoundPlayer.getInstance().playEffect(2);
            if (mapModeGroup.getVisibility() == View.VISIBLE) {
                mapModeGroup.setVisibility(View.GONE);
            } else {
                mapModeGroup.setVisibility(View.VISIBLE);
            }
            routeLayout.setVisibility(View.GONE);
        } else if (view == routeImage) {
            SoundPlayer.getInstance().playEffect(2);
            if (!droneConfig.gpsSupported) {
                LogHelper.showToastRes(R.string.curr_dev_not_support);
                return;
            }
            if (routeLayout.getVisibility() == View.VISIBLE) {
                routeLayout.setVisibility(View.GONE);
            } else {
                routeLayout.setVisibility(View.VISIBLE);
            }
            mapModeGroup.setVisibility(View.GONE);
        } else if (view == startMissionImage) {
            // Start a waypoint or follow mission, or stop the running one
            SoundPlayer.getInstance().playEffect(2);
            if (!isVideoPlaying()) {
                LogHelper.showToastRes(R.string.please_connect_device_to_use);
                return;
            }
            // A missionType of 1 or 2 is treated as a running mission, so this tap stops it
            // instead of starting another.
            int mission = droneController.missionType;
            if (mission == 1 || mission == 2) {
                droneController.stopMission();
                return;
            }
            RxMapView map = this.mapView;
            // Outside waypoint and touch-draw modes the tap starts follow, which needs followSelf.
            // Without it only a toast is shown.
            if (!map.waypointMode && !map.touchDrawEnabled) {
                if (map.followSelf) {
                    if (map.selfPoint != null) {
                        CoordinateUtil.LatLng latlng = map.getSelfWGS84();
                        // Degrees are sent as integers in units of 1e-7 degree, truncated toward
                        // zero. For example, 22.5431234 becomes 225431234. Even 180 degrees
                        // (1,800,000,000) fits in an int.
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        CaptureSettings tmpPoint = this.mapView.selfPoint;
                        // Follow limit, offset and step come from the user's own point when there
                        // is one. Otherwise the current position is used with 10, 5 and 1.
                        droneController.startFollow(tmpPoint.limit, tmpPoint.offset, tmpPoint.step, lat, lng, 0);
                    } else {
                        CoordinateUtil.LatLng latlng = map.getCurrentWGS84();
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        droneController.startFollow(10, 5, 1, lat, lng, 0);
                    }
                    droneController.setFollowEnabled(true);
                } else {
                    LogHelper.showToast(getString(R.string.no_data_tip));
                }
            } else if (mapView.waypoints.size() > 0) {
                // The count is sent before the points. It is always the full list size, even when
                // only the first point is sent.
                droneController.setWaypointCount(mapView.waypoints.size());
                if (((MainActivity) getActivity()).flightController.singleWaypoint) {
                    // Only the first waypoint is sent
                    CaptureSettings spot = mapView.waypoints.get(0);
                    CoordinateUtil.LatLng latlng = mapView.toWgs84(spot.latitude, spot.longitude);
                    int lat = (int) (latlng.getLatitude() * 1E07);
                    int lng = (int) (latlng.getLongitude() * 1E07);
                    // In single mode the point's own step is sent with index 0. In the loop below
                    // every point gets step 2 and its list index.
                    droneController.setWaypoint(lat, lng, spot.getLevel(), spot.getMode(), spot.step, 0);
                } else {
                    for (int i = 0; i < mapView.waypoints.size(); i++) {
                        CaptureSettings spot = mapView.waypoints.get(i);
                        CoordinateUtil.LatLng latlng = mapView.toWgs84(spot.latitude, spot.longitude);
                        int lat = (int) (latlng.getLatitude() * 1E07);
                        int lng = (int) (latlng.getLongitude() * 1E07);
                        droneController.setWaypoint(lat, lng, spot.getLevel(), spot.getMode(), 2, i);
                    }
                }
                // The mission is enabled only after all points have been sent.
                droneController.setMissionEnabled(true);
            } else {
                LogHelper.showToast(getString(R.string.no_data_tip));
            }
        } else if (view == stopMissionImage) {
            SoundPlayer.getInstance().playEffect(2);
            droneController.stopMission();
        } else if (view == cancelTrackImage) {
            SoundPlayer.getInstance().playEffect(2);
            // Removing the pending message stops the delayed handler from acting on a track that
            // has just been cleared.
            uiHandler.removeMessages(2594);
            mapView.clearTrack();
            mapView.clearMarkers();
        } else if (view == addWaypointImage) {
            SoundPlayer.getInstance().playEffect(2);
            mapView.addWaypoint(true);
        } else if (view == addTargetImage) {
            SoundPlayer.getInstance().playEffect(2);
            mapView.addTarget(true);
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
                if (mapView.isTracking()) {
                    uiHandler.removeMessages(2594);
                    mapView.clearTrack();
                    mapView.clearMarkers();
                } else {
                    if (!mapExpanded) {
                        toggleMapExpand();
                    }
                    mapView.clearMarkers();
                    mapView.moveToDrone(droneLatitude, droneLongitude);
                    uiHandler.removeMessages(2594);
                    uiHandler.sendEmptyMessageDelayed(2594, 10000L);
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
        } else if (view == musicLibraryText) {
            SoundPlayer.getInstance().playEffect(2);
            // 10086 is the request code that the result callback must match for a chosen song.
            MusicLibraryActivity.startForResult(this, 10086);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (view == musicImage) {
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
        } else if (view == panAdjustText) {
            showAdjustDialog(getString(R.string.input_content_tip), 2);
        } else if (view == pitchAdjustText) {
            showAdjustDialog(getString(R.string.input_content_tip), 0);
        } else if (view == verticalAdjustText) {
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
        } else if (view == gestureSwitchButton) {
            gestureSwitch.setChecked(!gestureSwitch.isChecked());
        } else if (view == spareButton) {
            SoundPlayer.getInstance().playEffect(2);
        } else if (view == visionButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Vision mode is refused while obstacle avoidance is both enabled and active, and it
            // also needs a playing stream.
            if (bizhangView != null && bizhangView.isAvoidanceEnabled() && bizhangView.isActive()) {
                LogHelper.showToastRes(R.string.bizhang_tip);
                return;
            }
            if (!isVideoPlaying()) {
                LogHelper.showToastRes(R.string.please_connect_device_to_use);
                return;
            }
            switchMode(visionMode, true);
        } else if (view == trackButton) {
            SoundPlayer.getInstance().playEffect(2);
            if (!isVideoPlaying()) {
                LogHelper.showToastRes(R.string.please_connect_device_to_use);
                return;
            }
            // When the overlay already has a target, tracking starts on it and the guide lines are
            // cleared. Otherwise mode 0 is entered to pick one.
            if (bizhangView != null && bizhangView.hasTarget()) {
                bizhangView.setTracking(true);
                rectView.setLines(false);
                trackButton.setSelected(true);
                gestureSwitchButton.setSelected(false);
            } else {
                switchMode(0, true);
            }
        } else if (view == followButton) {
            if (!isVideoPlaying()) {
                LogHelper.showToastRes(R.string.please_connect_device_to_use);
                return;
            }
            enterFollowMode(2);
        } else if (view == headlessButton) {
            SoundPlayer.getInstance().playEffect(2);
            // The flag is flipped in the shared flight state first, so the command and the button
            // both read the new value. The toast appears only when headless mode is turned on.
            droneController.getFlightState().headless = !droneController.getFlightState().headless;
            droneController.setHeadless(droneController.getFlightState().headless);
            uiHandler.sendEmptyMessageDelayed(2577, 1000L);
            if (droneController.getFlightState().headless) {
                LogHelper.showToastRes(R.string.start_headless);
            }
            headlessButton.setSelected(droneController.getFlightState().headless);
        } else if (view == drawLineButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Drawing needs the rocker, so a hidden rocker is shown first. The draw flag flips
            // only when the rocker is actually visible.
            if (!drawLineEnabled && manualView.getVisibility() != View.VISIBLE) {
                setRockerVisible(true, false);
            }
            if (manualView.getVisibility() == View.VISIBLE) {
                drawLineEnabled = !drawLineEnabled;
                manualView.setGun(drawLineEnabled);
                manualView.setDrawLineEnable(drawLineEnabled);
                drawLineButton.setSelected(drawLineEnabled);
            }
        } else if (view == zoomOutImage) {
            SoundPlayer.getInstance().playEffect(2);
            zoomLabel.setVisibility(View.VISIBLE);
            // Each tap moves the scale by 0.1 from the stored zoomScale. The label message is
            // posted per tap and never removed, so repeated taps queue several copies.
            setZoom(zoomScale - 0.1F);
            uiHandler.sendEmptyMessageDelayed(2593, 600L);
        } else if (view == zoomInImage) {
            SoundPlayer.getInstance().playEffect(2);
            zoomLabel.setVisibility(View.VISIBLE);
            setZoom(zoomScale + 0.1F);
            uiHandler.sendEmptyMessageDelayed(2593, 600L);
        } else if (view == orientationButton) {
            SoundPlayer.getInstance().playEffect(2);
            // Any orientation other than landscape, including unspecified, switches to landscape.
            // Only landscape switches to portrait.
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Logger.info(TAG, "SCREEN_ORIENTATION_LANDSCAPE");
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.info(TAG, "SCREEN_ORIENTATION_PORTRAIT");
            }
            // A rotation always ends full screen and turns off line drawing, so neither state
            // carries over into the new layout.
            functionMenuView.setVisibility(View.GONE);
            fullScreen = false;
            videoView.setScreenMode(0);
            fullScreenButton.setSelected(fullScreen);
            drawLineEnabled = false;
            manualView.setGun(false);
            manualView.setDrawLineEnable(drawLineEnabled);
            drawLineButton.setSelected(drawLineEnabled);
        }

        // Auto-hide the controls while in full screen
        uiHandler.removeMessages(2576);
        // The auto-hide timer is restarted on every click that reaches here, so the controls hide
        // 5 s after the last tap, and only while full screen with the controls shown.
        if (fullScreen && controlsVisible) {
            uiHandler.sendEmptyMessageDelayed(2576, 5000L);
        }
    }
}
