package com.ixdafen.rxdrone.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;

/**
 * This settings fragment covers limits, calibration, rocker, speed, units, photo and video size,
 * orientation and voice. Each change is saved to preferences, stored on the application, or sent
 * to droneController.
 */
public class VideoFragment extends BaseFragment implements
        View.OnClickListener,
        OnSendStateListener,
        CommandCallback.ConnectionListener,
        CommandListener<CmdInfo>,
        VideoExporter.ExportListener {
    private TextView distanceLabel2;
    private RectView rectView;
    private TextView distanceLabel3;
    private TextView recordingText;
    private TextView infoText;
    private TextView durationLabel;
    private SeekBar brightnessBar;
    private SeekBar contrastBar;
    private boolean saveToSd;
    private SeekBar saturationBar;
    private SeekBar sharpnessBar;
    private boolean rockerEnabled;
    private SeekBar hueBar;
    private boolean imperialUnits;
    private SeekBar volumeBar;
    private RadioGroup handModeGroup;
    private RadioGroup followModeGroup;
    private RadioGroup firstRadioGroup;
    private RadioGroup unitModeGroup;
    private TextView calibrateInsBtn;
    private RadioGroup videoModeGroup;
    private TextView calibrateGyroBtn;
    private RadioGroup portraitGroup;
    private TextView calibrateMagBtn;
    private MultiRadioGroup photoModeGroup;
    private TextView flipBtn;
    private MultiRadioGroup voiceModeGroup;
    private TextView findPlaneBtn;
    private MultiRadioGroup multiGroup;
    private TextView sdResolutionBtn;
    private RadioButton leftModeBtn;
    private RadioButton radioButton;
    private RadioButton defaultRadio;
    private RadioButton radioAuto;
    private RadioButton lowSpeedButton;
    private RadioButton unitMetricBtn;
    private RadioButton modeRadioButton1;
    com.ixdafen.rxdrone.ui.widget.VideoDecoder cameraPanel;
    private RadioButton circleButton;
    private ImageView iconView;
    com.ixdafen.rxdrone.ui.widget.GestureDetector2 bizhangView;
    private View rootView;
    private RadioButton photoMode1Btn;
    com.ixdafen.rxdrone.ui.widget.FrameStabilizer cameraControlWidget;
    private ProtocolBase droneController;
    private RadioButton modeRadioButton3;
    /**
     * This gates the click sound. It is false during setup and set true 1000 ms later by the
     * delayed task.
     */
    private boolean active;
    private RadioButton modeRadioButton4;
    private RadioButton photoMode4Btn;
    private RadioButton photoMode5Btn;
    private RelativeLayout bottomLayout;
    private RadioButton videoMode0Btn;
    private ViewPager viewPager;
    private RadioButton videoMode1Btn;
    private PagerTabStrip tabStrip;
    private RadioButton videoMode2Btn;
    private ArrayList<View> pageViews;
    private RadioButton voiceMode0Btn;
    private ArrayList<String> fileNames;
    private RadioButton voiceMode1Btn;
    private LinearLayout bizhangTip;
    private View leftPanelView;
    private RadioButton voiceMode2Btn;
    private View planeSettingsView;
    private RadioButton voiceMode3Btn;
    private View overlayView;
    private RadioButton rockerMode0Btn;
    private PagerSettingAdapter settingAdapter;
    private RadioButton rockerMode1Btn;
    private SwitchButton limitNewerSwitch;
    private RadioButton rockerMode2Btn;
    private LinearLayout bottomBar;
    private SwitchButton rockerSwitch;
    private RadioButton rockerMode3Btn;
    private ManualView manualView;
    private SwitchButton recordSwitch;
    private RadioButton portraitLandscapeBtn;
    AppCompatImageButton gestureButton;
    /**
     * This is cleared whenever the gesture switch is turned off.
     */
    private boolean channel2Clamped;
    private SwitchButton saveSdSwitch;
    private RadioButton portraitVerticalBtn;
    private boolean bizhangActive;
    private SwitchButton gestureSwitch;
    private SwitchButton autoSwitch;
    AppCompatImageButton bizhangButton;
    private SwitchButton bizhangSwitch;
    private TextView distanceLabel1;
    AppCompatImageButton actionButton;
    /**
     * A value of -1 means no mode. Turning the gesture switch off resets a currentMode of 7 back
     * to -1.
     */
    private int currentMode = -1;
    private int modeIndex = 7;
    private int defaultMode = 2;
    private int countdown = 0;

    /**
     * This binds views from rootView, leftPanelView, planeSettingsView and overlayView, so all
     * four must be inflated before the call. It starts with active false, so restoring saved
     * choices plays no click sound.
     */
    private void setupViews() {
        this.active = false;
        this.viewPager = this.rootView.findViewById(R.id.viewpager_setting);
        this.tabStrip = this.rootView.findViewById(R.id.viewpager_setting_tab);
        this.distanceLabel1 = this.leftPanelView.findViewById(R.id.limit_tv_height);
        this.distanceLabel2 = this.leftPanelView.findViewById(R.id.limit_tv_distance);
        this.distanceLabel3 = this.leftPanelView.findViewById(R.id.limit_tv_rth);
        this.brightnessBar = this.leftPanelView.findViewById(R.id.limit_seekbar_height);
        this.contrastBar = this.leftPanelView.findViewById(R.id.limit_seekbar_distance);
        this.saturationBar = this.leftPanelView.findViewById(R.id.limit_seekbar_rth);
        // Progress is set before the listeners below are attached, so these initial values do not
        // reach limitSeekListener.
        this.brightnessBar.setProgress(this.droneController.getDroneInfo().heightLimit);
        this.contrastBar.setProgress(this.droneController.getDroneInfo().distanceLimit);
        this.saturationBar.setProgress(this.droneController.getDroneInfo().returnHeight);
        this.brightnessBar.setOnSeekBarChangeListener(this.limitSeekListener);
        this.contrastBar.setOnSeekBarChangeListener(this.limitSeekListener);
        this.saturationBar.setOnSeekBarChangeListener(this.limitSeekListener);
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
        this.recordingText = this.overlayView.findViewById(R.id.pv_tv_wb);
        this.infoText = this.overlayView.findViewById(R.id.pv_tv_iso);
        this.durationLabel = this.overlayView.findViewById(R.id.pv_tv_ev);
        this.sharpnessBar = this.overlayView.findViewById(R.id.pv_seekbar_wb);
        this.hueBar = this.overlayView.findViewById(R.id.pv_seekbar_iso);
        this.volumeBar = this.overlayView.findViewById(R.id.pv_seekbar_ev);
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
        this.sharpnessBar.setOnSeekBarChangeListener(this.proSeekListener);
        this.hueBar.setOnSeekBarChangeListener(this.proSeekListener);
        this.volumeBar.setOnSeekBarChangeListener(this.proSeekListener);
        // The three limit bars are locked while this switch is on and forced to 30, 30 and 20.
        // Those setProgress calls happen with limitSeekListener already attached, so it sees the
        // forced values. The checked state itself goes to droneController.setCameraEnabled.
        this.limitNewerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.droneController.setCameraEnabled(isChecked);
            if (isChecked) {
                this.brightnessBar.setProgress(30);
                this.contrastBar.setProgress(30);
                this.saturationBar.setProgress(20);
            }
            this.brightnessBar.setClickable(!isChecked);
            this.brightnessBar.setEnabled(!isChecked);
            this.brightnessBar.setFocusable(!isChecked);
            this.contrastBar.setClickable(!isChecked);
            this.contrastBar.setEnabled(!isChecked);
            this.contrastBar.setFocusable(!isChecked);
            this.saturationBar.setClickable(!isChecked);
            this.saturationBar.setEnabled(!isChecked);
            this.saturationBar.setFocusable(!isChecked);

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
        // A running bizhangView is reused by toggling its gesture trigger; otherwise switchMode(0,
        // false) starts it.
        this.gestureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            if (isChecked) {
                if (this.bizhangView != null && this.bizhangView.isRunning()) {
                    this.bizhangView.setGestureTriggerEnabled(true);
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
                if (this.bizhangView != null) {
                    this.bizhangView.stop();
                }

                // The camera panel is stopped only on link type 1 while the drone settings report
                // no connection. Any other link keeps the panel running when gesture mode ends.
                if (this.application.getConnectionManager().getLinkType() == 1
                        && !this.application.getDroneSettings().isConnected()) {
                    if (this.cameraPanel != null) {
                        this.cameraPanel.stop();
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
            if (this.cameraControlWidget != null) {
                this.cameraControlWidget.setStabilizationEnabled(isChecked);
            }
        });
        // This mirrors the gesture switch: it reuses a running bizhangView with the gesture
        // trigger off, or starts mode 3. It also locks the gesture switch and sends the
        // obstacle-avoidance state to the drone in both branches.
        this.bizhangSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.active) {
                SoundPlayer.getInstance().playEffect(2);
            }
            this.bizhangActive = isChecked;
            if (isChecked) {
                if (this.bizhangView != null && this.bizhangView.isRunning()) {
                    this.bizhangView.setGestureTriggerEnabled(false);
                } else {
                    this.switchMode(3, false);
                }
                this.rectView.setVisibility(View.GONE);
                this.gestureSwitch.setEnabled(false);

                this.droneController.setObstacleAvoidance(true);
            } else {
                if (this.bizhangView != null) {
                    this.bizhangView.stop();
                }

                // This uses the same link and connection condition as the gesture switch for
                // stopping the camera panel.
                if (this.application.getConnectionManager().getLinkType() == 1
                        && !this.application.getDroneSettings().isConnected()) {
                    if (this.cameraPanel != null) {
                        this.cameraPanel.stop();
                    }
                }
                this.rectView.setVisibility(View.GONE);
                this.gestureSwitch.setEnabled(true);
                this.droneController.setObstacleAvoidance(false);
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
                if (MainApplication.modelType != 0) {
                    this.modeRadioButton3.setVisibility(View.GONE);
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("1")) {
                if (MainApplication.modelType != 0) {
                    this.modeRadioButton3.setVisibility(View.GONE);
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("2")) {
                if (MainApplication.modelType != 0) {
                    this.modeRadioButton4.setVisibility(View.GONE);
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("3")) {
                if (MainApplication.modelType != 0) {
                    this.photoMode4Btn.setVisibility(View.GONE);
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (photoSize.equals("4")) {
                if (MainApplication.modelType != 0) {
                    this.photoMode5Btn.setVisibility(View.GONE);
                }
            } else if (MainApplication.modelType != 0) {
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
                this.manualView.setGun(false);
                MainApplication.getControlSettings().setRightHand(false);
                PrefsUtil.putInt(this.application.getApplicationContext(), "rocker_code", 0);
            } else if (checkedId == R.id.right_mode) {
                this.manualView.setRight(true);
                this.manualView.setGun(true);
                MainApplication.getControlSettings().setRightHand(true);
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
                PrefsUtil.putInt(this.application.getApplicationContext(), "unit_code", 0);
            } else if (checkedId == R.id.unit_ying) {
                this.imperialUnits = true;
                PrefsUtil.putInt(this.application.getApplicationContext(), "unit_code", 1);
            }
            this.brightnessBar.setProgress(this.droneController.getDroneInfo().heightLimit);
            this.contrastBar.setProgress(this.droneController.getDroneInfo().distanceLimit);
            this.saturationBar.setProgress(this.droneController.getDroneInfo().returnHeight);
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
        final int defaultVoiceCode = !MainApplication.voiceSupported ? 3 : 1;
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
        final int modelType = MainApplication.modelType;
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
}
