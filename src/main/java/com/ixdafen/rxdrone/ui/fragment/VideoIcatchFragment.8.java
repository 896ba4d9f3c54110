/*
 * Builds and wires the paged settings panel for the flight and camera screen. initSettingViews
 * finds each control under rootView, contentView, overlayView and cameraPage, gives it a starting
 * state from droneController's drone info, the application's settings and resolution fields and
 * stored preferences, then attaches listeners that send changes to droneController, the camera,
 * SoundPlayer, application fields and preferences. The listeners share state through fields such
 * as isActive, bizhangEnabled, isAutoMode, cameraReady, useFeet and bitRateLevel. The views,
 * droneController, the two seek listeners, pageViews, pageTitles, rectView, manualView and
 * layoutOptions are used here or in the listeners, so they must be set before initSettingViews
 * runs. Whether a restore comes before or after its group's listener decides whether the restore
 * itself runs that listener.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.command.CommandCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.GestureDetector2;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import java.util.ArrayList;

/**
 * Besides connection and export callbacks, it takes clicks for the three calibration labels, the
 * find button, flipButton and distanceLabel, which initSettingViews registers with this fragment.
 */
public class VideoIcatchFragment extends BaseFragment implements CommandCallback.ConnectionListener, VideoExporter
        .ExportListener, View.OnClickListener {
    private TextView statusText, batteryText, evText, isoText, distanceTextThird;
    private TextView statusText2, batteryText2, distanceText2, altitudeLabel, batteryLabel, distanceLabel, followButton,
            calibrateButton, flipButton;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    private PagerSettingAdapter settingAdapter;
    /**
     * Page views and their titles passed to PagerSettingAdapter when the pager is built; they are
     * not created in initSettingViews.
     */
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;
    private SwitchButton gridSwitch, mapSwitch, followSwitch, autoSwitch, fullViewSwitch;
    SwitchButton eisSwitch;
    private SwitchButton bizhangSwitch;
    private SeekBar.OnSeekBarChangeListener cameraSeekListener;
    private SeekBar firstSeekBar, secondSeekBar, thirdSeekBar;
    private SeekBar.OnSeekBarChangeListener distanceChangeListener;
    private LinearLayout layoutOptions;
    private MultiRadioGroup firstRadioGroup, multiGroupFirst, multiGroupSecond;
    private RadioButton defaultRadio, radioGps, radioDelay, radioHeading, radioButtonOne;
    private RadioButton photoModeButton2, photoModeButton3, photoModeButton4, photoModeButton5;
    private RadioButton leftModeButton, modeRadioA, firstRadioButton, radioWhiteBalance, modeRadioB;
    private RadioButton gongUnitButton, photoModeButton1, radioSpeed, radioAltitude;
    private RadioButton radioVideoMode, radioFlip, radioPhotoMode;
    private TextView infoText;
    private RadioButton radioLand, radioBurst, radioReturn, radioTimelapse, radioHome;

    private RadioGroup handModeGroup, followModeGroup, modeGroup, videoModeGroup, filterRadioGroup, radioGroupD;
    private ProtocolBase droneController;
    private RectView rectView;
    private ManualView manualView;
    private View cameraPage, overlayView, contentView;


    private SeekBar exposureModeSeekBar, evSeekBar, isoSeekBar;
    /**
     * Drives the speed radio selection at setup. 5 selects speed_mode_0, 7 (the default) selects
     * speed_mode_1, and any other value is replaced by 10 and selects speed_mode_2. The speed
     * group's listener sends its level to droneController and leaves this field as it is.
     */
    private int frameRate = 7;
    /**
     * Set to 2 by body_mode and 1 by face_mode in the follow-mode group; setup checks no
     * follow-mode button, so it stays 2 until the user picks one.
     */
    private int bitRateLevel = 2;
    VideoDecoder bizhangTimer;
    GestureDetector2 bizhangPanel;


    CameraSession camera;
    private CameraDevice cameraSession;
    /**
     * Follows bizhangSwitch. While it is true, followSwitch is disabled, because each of those two
     * switches disables the other when checked.
     */
    private boolean bizhangEnabled;
    private boolean cameraReady;
    /**
     * Gates the effect sound in every listener below. initSettingViews sets it to false at its
     * start, and a posted task sets it back to true one second later.
     */
    private boolean isActive, isAutoMode, isAutoPlay;
    /**
     * True after unit_ying is chosen (saved as unit_code 1) and false after unit_gong (unit_code
     * 0).
     */
    private boolean useFeet;
    private ImageView previewImage;
    private View rootView;


    /**
     * isActive is reset first, so every call opens a fresh one-second window in which listeners
     * triggered by the restores below make no sound.
     */
    private void initSettingViews() {
        isActive = false;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_setting);
        tabStrip = (PagerTabStrip) rootView.findViewById(R.id.viewpager_setting_tab);
        distanceText2 = (TextView) contentView.findViewById(R.id.limit_tv_height);
        statusText = (TextView) contentView.findViewById(R.id.limit_tv_distance);
        distanceTextThird = (TextView) contentView.findViewById(R.id.limit_tv_rth);
        firstSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_height);
        secondSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_distance);
        thirdSeekBar = (SeekBar) contentView.findViewById(R.id.limit_seekbar_rth);
        // Each seek bar starts at droneController's stored limit before distanceChangeListener is
        // attached, so this first positioning is not reported to that listener.
        firstSeekBar.setProgress(droneController.getDroneInfo().heightLimit);
        secondSeekBar.setProgress(droneController.getDroneInfo().distanceLimit);
        thirdSeekBar.setProgress(droneController.getDroneInfo().rthLimit);
        firstSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        secondSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        thirdSeekBar.setOnSeekBarChangeListener(distanceChangeListener);
        calibrateButton = (TextView) contentView.findViewById(R.id.cali_ins_btn);
        batteryLabel = (TextView) contentView.findViewById(R.id.cali_gyro_btn);
        altitudeLabel = (TextView) contentView.findViewById(R.id.cali_mag_btn);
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
        batteryLabel.setOnClickListener(this);
        altitudeLabel.setOnClickListener(this);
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

        autoSwitch = (SwitchButton) contentView.findViewById(R.id.limit_newer_sb);
        fullViewSwitch = (SwitchButton) overlayView.findViewById(R.id.rocker_open_sb);
        bizhangSwitch = (SwitchButton) overlayView.findViewById(R.id.plane_bizhang_sb);
        mapSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_sound_open_sb);
        gridSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_save_sd_sb);
        followSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_gesture_sb);
        eisSwitch = (SwitchButton) cameraPage.findViewById(R.id.pv_user_eis_sb);
        batteryText = (TextView) cameraPage.findViewById(R.id.pv_tv_wb);
        isoText = (TextView) cameraPage.findViewById(R.id.pv_tv_iso);
        evText = (TextView) cameraPage.findViewById(R.id.pv_tv_ev);
        isoSeekBar = (SeekBar) cameraPage.findViewById(R.id.pv_seekbar_wb);
        exposureModeSeekBar = (SeekBar) cameraPage.findViewById(R.id.pv_seekbar_iso);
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
        autoSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            droneController.setCameraEnabled(checked);
            if (checked) {
                firstSeekBar.setProgress(0x1e);
                secondSeekBar.setProgress(0x1e);
                thirdSeekBar.setProgress(0x14);
            }
            firstSeekBar.setClickable(!checked);
            firstSeekBar.setEnabled(!checked);
            firstSeekBar.setFocusable(!checked);
            secondSeekBar.setClickable(!checked);
            secondSeekBar.setEnabled(!checked);
            secondSeekBar.setFocusable(!checked);
            thirdSeekBar.setClickable(!checked);
            thirdSeekBar.setEnabled(!checked);
            thirdSeekBar.setFocusable(!checked);
        });
        fullViewSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            isAutoMode = checked;
            // isAutoMode records the new state, and then setOverlayVisible is called with the same
            // value.
            setOverlayVisible(checked, true);
        });
        // The map switch is disabled from setup on, and its listener only plays the effect sound.
        mapSwitch.setEnabled(false);
        mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (isActive) {
                    SoundPlayer.getInstance().playEffect(2);
                }
            }
        });
        gridSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            // cameraReady only follows this switch; nothing else in the method writes it.
            cameraReady = checked;
        });
        // The follow and bizhang switches exclude each other. Checking this one disables
        // bizhangSwitch and hides layoutOptions; unchecking enables bizhangSwitch again.
        followSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            if (checked) {
                // A running bizhangPanel is reused with gesture triggering on, and the rect
                // overlay is shown with lines. Otherwise toggleTracking is called with mode 0.
                if (bizhangPanel != null && bizhangPanel.isRunning()) {
                    bizhangPanel.setGestureTriggerEnabled(true);
                    rectView.setLines(true);
                    rectView.setVisibility(View.VISIBLE);
                } else {
                    toggleTracking(0, false);
                }
                bizhangSwitch.setEnabled(false);
                layoutOptions.setVisibility(View.GONE);
            } else {
                // Turning off stops the panel whenever one exists. bizhangTimer is also stopped,
                // but only in flight mode 1 when isAutoPlay is false.
                if (bizhangPanel != null) {
                    bizhangPanel.stop();
                }
                if (application.getDroneStatus().getFlightMode() == 1 && !isAutoPlay) {
                    if (bizhangTimer != null) {
                        bizhangTimer.stop();
                    }
                }
                rectView.setVisibility(View.GONE);
                bizhangSwitch.setEnabled(true);
            }
        });
        // The default is applied before the listener is attached, so restoring it does not restart
        // the camera.
        eisSwitch.setChecked(application.eisDefault);
        eisSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            // Nothing beyond the sound happens unless application.eisEnabled is true,
            // cameraSession exists and is open, and camera is non-null. With those met, a disabled
            // switch only reports the not-supported message through LogHelper.
            if (application.eisEnabled && cameraSession != null && cameraSession.isOpened() && camera != null) {
                if (!eisSwitch.isEnabled()) {
                    LogHelper.setLogLevel(R.string.current_size_not_support_image_stabilization);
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
        // triggering off on a running panel, hides the rect overlay, disables followSwitch and
        // enables video on droneController; unchecking reverses the switch and video state.
        bizhangSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }

            bizhangEnabled = checked;
            if (checked) {
                if (bizhangPanel != null && bizhangPanel.isRunning()) {
                    bizhangPanel.setGestureTriggerEnabled(false);
                } else {
                    toggleTracking(3, false);
                }

                rectView.setVisibility(View.GONE);
                followSwitch.setEnabled(false);
                droneController.setVideoEnabled(true);
            } else {
                if (bizhangPanel != null) {
                    bizhangPanel.stop();
                }
                // Unlike the follow switch, the timer stop here depends on the settings reporting
                // not connected, not on isAutoPlay.
                if (application.getDroneStatus().getFlightMode() == 1 && !application
                        .getSettings().isConnected()) {
                    if (bizhangTimer != null) {
                        bizhangTimer.stop();
                    }
                }
                rectView.setVisibility(View.GONE);
                followSwitch.setEnabled(true);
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
                if (MainApplication.layoutMode != 0) {
                    photoModeButton2.setVisibility(View.GONE);
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("1")) {
                if (MainApplication.layoutMode != 0) {
                    photoModeButton2.setVisibility(View.GONE);
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("2")) {
                if (MainApplication.layoutMode != 0) {
                    photoModeButton3.setVisibility(View.GONE);
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("3")) {
                if (MainApplication.layoutMode != 0) {
                    photoModeButton4.setVisibility(View.GONE);
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else if (interval.equals("4")) {
                if (MainApplication.layoutMode != 0) {
                    photoModeButton5.setVisibility(View.GONE);
                }
            } else {
                if (MainApplication.layoutMode != 0) {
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
                manualView.setGun(false);
                MainApplication.getStreamingControl().setEnabled(false);
                PrefsUtil.putInt(application.getApplicationContext(), "rocker_code", 0);
            } else if (checkedId == R.id.right_mode) {
                manualView.setRight(true);
                manualView.setGun(true);
                MainApplication.getStreamingControl().setEnabled(true);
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
                bitRateLevel = 2;
            } else if (checkedId == R.id.face_mode) {
                bitRateLevel = 1;
            }
        });

        // This runs before modeGroup's listener is attached, so the starting speed selection is
        // not sent to droneController.
        if (frameRate == 5) {
            firstRadioButton.setChecked(true);
        } else if (frameRate == 7) {
            radioWhiteBalance.setChecked(true);
        } else {
            frameRate = 10;
            modeRadioB.setChecked(true);
        }
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (isActive) {
                SoundPlayer.getInstance().playEffect(2);
            }
            // The three buttons send speed levels 5, 7 and 10, the same values frameRate maps from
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
            firstSeekBar.setProgress(droneController.getDroneInfo().heightLimit);
            secondSeekBar.setProgress(droneController.getDroneInfo().distanceLimit);
            thirdSeekBar.setProgress(droneController.getDroneInfo().rthLimit);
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
                    Logger.info(TAG, "SCREEN_ORIENTATION_LANDSCAPE");
                }
            } else if (checkedId == R.id.video_portrait_1) {
                if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Logger.info(TAG, "SCREEN_ORIENTATION_PORTRAIT");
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
        if (MainApplication.layoutMode == 1) {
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
        } else if (MainApplication.layoutMode == 2) {
            limitTitle.setVisibility(View.GONE);
            newerLayout.setVisibility(View.GONE);
            heightLayout.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.GONE);
            rthLayout.setVisibility(View.GONE);
        }
    }


}
