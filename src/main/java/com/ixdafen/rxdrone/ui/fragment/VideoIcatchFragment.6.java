/*
 * A partial VideoIcatchFragment whose bindViews method finds the fragment's views under rootView
 * and wires them to this fragment's click handler, a map-type radio group and a vertical pitch
 * seek bar. The seek bar turns slider movement into sendStickPair calls on droneController and
 * posts numbered messages to eventHandler, whose handling is not in this code. Trim listeners are
 * attached one second later through a posted Runnable. Static settings from DisplayConfig and
 * MainApplication then pick panel colours, the controller background image and whether the debug
 * panel shows. droneController and touchListener must already be set when bindViews runs.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;

import com.ixdafen.gps.link.CommandCallback;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.gps.protocol.GpsHyProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.media.VideoExporter;

/**
 * The fragment registers itself as the View.OnClickListener, so every view wired with
 * setOnClickListener(this) below sends its taps to this class's onClick.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener, CommandCallback.ConnectionListener, VideoExporter.ExportListener {
    private View rootView;
    private View contentView;
    /**
     * These widget fields are plain references filled by bindViews. findViewById returns null for
     * an id missing from the inflated layout, and each such field that is later given a listener
     * would then throw a NullPointerException.
     */
    ImageView backButton, cameraSwitchButton, manualToggleButton, vrButton, menuButton,
            rollButton, takePhotoButton, takeVideoButton,
            fileButton, fileButtonAlt, gestureThumb,
            overlayIconM, exitPastimeButton, downArrowButton, leftArrowButton,
            folderButton, overlayIconR, captureButton, filterButton;
    ImageView backgroundCtrlButton,
            rockerButton, overlayIconW, overlayIconI, gpsLockButton, takeoffButton,
            gpsStateIcon, dImage, batImage,
            gpsIcon, musicButton;
    private ImageView conTimeImage, mapModeButton,
            batteryIcon, cameraIcon, previewImage,
            cameraIcon2, phoneMapFineButton, flipIcon,
            expandButton, collapseButton;
    private TextView titleText;
    private TextView roll_text, pitch_text, yaw_text, lat_text, lon_text;
    private TextView height_text, distance_text;
    private TextView btnCapture, distanceText, labelThree, batteryText2, musicNameText,
            infoText, labelEighteen, heightText2,
            flightModeText, gpsFlightModeText, hideRightLabel, statusText2,
            droneAngleText, droneDistanceText, droneSpeedText, altitudeView,
            droneWeixingText, labelTwo, batteryText;
    private LinearLayout leftPanel, gpsStateLayout, bottomPanel, funcLayoutLeft,
            centerPanel, mapFineLayout, gimbalLayout, bottomBarLayout;
    private View functionView, leftPanel2, leftTrimPanel, debugView;
    private RelativeLayout overlayLayout, extraPanel,
            gpsMapLayout, gpsMapSetLayout, mapContainerLayout;
    private RadioGroup modeGroup, handModeGroup, mapModeGroup;
    private AppCompatButton gpsViewsButton, offlineButton;
    private RadioButton defaultRadio;
    private VerticalSeekBar altitudeSeekBar;
    private ManualView manualView;
    private MotionView motionView;
    private MicroTrimView pitchTrim, rollTrim, microTrimView, throttleTrim;
    RxMapView mapView;
    /**
     * Passed unchanged to droneController.setSpeedLevel at the end of bindViews. Changing this
     * initial value changes the level sent on every bind.
     */
    private int frameRate = 7;
    /**
     * Read by the seek bar callbacks and by setSpeedLevel in bindViews, so it must be non-null
     * before bindViews runs. Its concrete class decides how slider input is sent.
     */
    private ProtocolBase droneController;
    /**
     * isAutoCentering gates pitch sends for GpsHyProtocol in the seek bar listener. isActive only
     * decides whether the map-mode change plays a sound. The other flags are reset by every
     * bindViews call.
     */
    private boolean isActive, isAutoCentering,
            isMapModeActive, autoCaptureEnabled, comlandActive,
            fullscreenOn, cameraPreviewActive;
    /**
     * These four listeners are read inside the delayed Runnable, not when bindViews is called.
     * They only need to be assigned before that Runnable runs, about one second after binding.
     */
    private MicroTrimView.ProgressListener trim1Listener;
    private MicroTrimView.ProgressListener trim2Listener;
    private MicroTrimView.ProgressListener trim3Listener;
    private MicroTrimView.ProgressListener trim4Listener;
    /**
     * Read at bind time and attached to leftPanel2 together with the click listener. If it is
     * still null then, the view gets no touch handling.
     */
    View.OnTouchListener touchListener;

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
        this.btnCapture = rootView.findViewById(R.id.video_stop);
        this.distanceText = rootView.findViewById(R.id.tvRecTime);
        this.labelThree = rootView.findViewById(R.id.waitting);
        this.batteryText2 = rootView.findViewById(R.id.scale_num);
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
        this.droneSpeedText = rootView.findViewById(R.id.gps_drone_speed);
        this.altitudeView = rootView.findViewById(R.id.gps_drone_height);
        this.droneWeixingText = rootView.findViewById(R.id.gps_drone_weixing);
        this.labelTwo = rootView.findViewById(R.id.gps_drone_dici);
        this.batteryText = rootView.findViewById(R.id.gps_drone_bat);
        this.statusText2 = rootView.findViewById(R.id.video_plane_low_bat);
        this.captureButton = rootView.findViewById(R.id.video_rth);
        this.filterButton = rootView.findViewById(R.id.video_filter);
        this.rockerButton = rootView.findViewById(R.id.video_rocker);
        this.overlayIconW = rootView.findViewById(R.id.video_qiang);
        this.overlayIconI = rootView.findViewById(R.id.video_rotate);
        this.gpsLockButton = rootView.findViewById(R.id.video_lock);
        this.takeoffButton = rootView.findViewById(R.id.video_fly);
        this.gpsStateIcon = rootView.findViewById(R.id.gps_drone_weixing_img);
        this.dImage = rootView.findViewById(R.id.gps_drone_dici_img);
        this.batImage = rootView.findViewById(R.id.gps_drone_bat_img);
        this.gpsIcon = rootView.findViewById(R.id.gps_wifi_strength);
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
        this.cameraIcon = rootView.findViewById(R.id.video_map_upload);
        this.previewImage = rootView.findViewById(R.id.video_map_cancel);
        this.cameraIcon2 = rootView.findViewById(R.id.video_map_clear);
        this.phoneMapFineButton = rootView.findViewById(R.id.video_phonemap_fine);
        this.flipIcon = rootView.findViewById(R.id.video_planemap_fine);
        this.expandButton = rootView.findViewById(R.id.video_yuntai);
        this.collapseButton = rootView.findViewById(R.id.video_yuntai_close);
        this.altitudeSeekBar = rootView.findViewById(R.id.gps_yun_pitch);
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
        this.altitudeSeekBar.setOnTouchListener(new View.OnTouchListener() {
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
        this.altitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                    altitudeSeekBar.setProgress(50);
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
        this.btnCapture.setOnClickListener(this);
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
        this.captureButton.setOnClickListener(this);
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
        this.cameraIcon2.setOnClickListener(this);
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
        // Every bind resends the current frameRate, 7 unless changed, to the controller.
        this.droneController.setSpeedLevel(this.frameRate);
        // Style 1 gives the GPS panels an image and a translucent background with white mode text.
        // Style 2 makes both panels transparent with red text. Any other value leaves the layout's
        // own styling.
        if (DisplayConfig.gpsPanelStyle == 1) {
            this.centerPanel.setBackgroundResource(R.mipmap.bg_gps_mode);
            this.bottomPanel.setBackgroundResource(R.color.black_transparent_30);
            this.flightModeText.setTextColor(this.getResources().getColor(R.color.white));
            this.gpsFlightModeText.setTextColor(this.getResources().getColor(R.color.white));
        } else if (DisplayConfig.gpsPanelStyle == 2) {
            this.centerPanel.setBackgroundResource(R.color.background_transparent);
            this.bottomPanel.setBackgroundResource(R.color.background_transparent);
            this.flightModeText.setTextColor(this.getResources().getColor(R.color.text_red));
            this.gpsFlightModeText.setTextColor(this.getResources().getColor(R.color.text_red));
        }
        // Controller type 0 picks one of four skins from controllerSkin and shows the rocker
        // button. Type 1 uses a fixed image and hides the rocker. Types 2 and 3 set a fixed image
        // and leave the rocker's visibility as it was. Unknown types or skins keep the layout's
        // default image.
        int type_bgm = MainApplication.controllerType;
        if (type_bgm == 0) {
            int tmpBGType = MainApplication.controllerSkin;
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
        this.isMapModeActive = false;
        this.autoCaptureEnabled = false;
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
        if (DisplayConfig.debugEnabled) {
            this.debugView.setVisibility(View.VISIBLE);
        }
    }
}
