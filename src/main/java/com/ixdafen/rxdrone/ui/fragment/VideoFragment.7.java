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
import androidx.appcompat.widget.AppCompatImageView;

import com.ixdafen.gps.client.CommandCallback;
import com.ixdafen.event.CommandListener;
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
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;

/**
 * 功能界面
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {
    //app
    private ProtocolBase droneController;
    //view
    private View rootView, containerView, functionView, funcRightView, cameraOverlay, settingView, debugView;
    private MicroTrimView trimView1, trimView2, trimView3, trimView4;
    private ManualView manualView;

    RxMapView mapView;

    /**
     * Gates the map-mode sound effect.
     */
    private boolean active;
    /**
     * Set by the first gimbal progress change on GpsHyProtocol. While true, further GpsHyProtocol
     * pitch changes are not sent.
     */
    private boolean pitchThrottled;
    /**
     * initViews sends this as the initial speed level before any user input.
     */
    private int modeIndex = 7;//速度档位
    private MotionView motionView;
    ImageView backImage, takePhotoImage, takeVideoImage, backgroundCtrlImage, fileImage, motionImage, rollImage, vrImage, menuImage, pastimeImage, qiangImage, rockerImage, rthImage, settingImage, filterImage, flyImage, videoButtonImage;
    ImageView photoButtonImage, cameraSwitchImage, wifiStrengthImage, gestureThumbImage, fileAltImage, exitPastimeImage, musicFuncImage, folderImage, rotateImage, lockImage;
    ImageView gpsDroneWeixingImage, gpsDroneDiciImage, batteryIcon;
    private TextView hintText, stopText, recTimeText, waitingText, zoomLabel, musicNameText, settingTitleText, waypointHeightText, waypointTimeText, waypointSpeedText;
    private LinearLayout gpsStateLayout, funcLayout, funcLeftLayout, gpsModeLayout, zoomLayout, yuntaiLayout, mapFineLayout, waypointLayout, topLayout;
    private ImageView conTimeImage, mapModeImage, mapFineImage, mapUploadImage, mapCancelImage, mapClearImage, phoneMapFineImage, planeMapFineImage, yuntaiImage, yuntaiCloseImage;
    private AppCompatImageView zoomAddImage, zoomSubImage;
    private RelativeLayout bottomLayout, conTrimLayout, gpsMapLayout, gpsMapSetLayout, mapLayout;
    private VerticalSeekBar yuntaiPitchSeekBar;
    private AppCompatButton gpsViewsButton, offlineButton;

    private TextView gpsModeText, gpsFlightModeText, angleText, distanceText, gpsDroneSpeedText, gpsDroneHeightText, gpsDroneWeixingText, gpsDroneDiciText, gpsDroneBatText, batteryWarningText;

    private boolean classicalSelected;
    private boolean unlocked;
    private boolean cameraSwitchDone;
    private boolean mapVisible;
    private boolean collectingPoints;
    private ArrayList<String> fileNames;

    private RadioGroup radioGroup;
    private RadioButton circleButton;
    private SeekBar hueBar;
    private RadioGroup mapModeGroup;
    private TextView rollText, pitchText, yawText, latText, lonText, heightText, debugDistanceText;

    /**
     * Writes the "trim4" key and calls setTrim4, the same as trimListener4.
     */
    private MicroTrimView.OnTrimChangeListener trimListener3 = new MicroTrimView.OnTrimChangeListener() {
        @Override
        public void onTrimChanged(int value) {
            // The trim value is written to prefs only when saving is enabled. It is always
            // forwarded to droneController, so the live trim changes either way.
            if (application.isSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }
            droneController.setTrim4(value);
        }
    };
    /**
     * Writes the "trim4" key and calls setTrim4, the same as trimListener3.
     */
    private MicroTrimView.OnTrimChangeListener trimListener4 = new MicroTrimView.OnTrimChangeListener() {
        @Override
        public void onTrimChanged(int value) {
            if (application.isSaveTrim()) {
                PrefsUtil.putInt(getContext(), "trim4", value);
            }
            droneController.setTrim4(value);
        }
    };

    /**
     * Binds views and sets initial UI state. It needs rootView, droneController, application and
     * uiHandler already non-null, since all are dereferenced here. mapView must be set before the
     * map-mode group can fire.
     */
    private void initViews() {
        backImage = rootView.findViewById(R.id.video_back);
        cameraSwitchImage = rootView.findViewById(R.id.video_camera_switch);
        motionImage = rootView.findViewById(R.id.video_motion);
        vrImage = rootView.findViewById(R.id.video_vr);
        menuImage = rootView.findViewById(R.id.video_menu);
        rollImage = rootView.findViewById(R.id.video_roll);
        takePhotoImage = rootView.findViewById(R.id.video_takephoto);
        takeVideoImage = rootView.findViewById(R.id.video_takevideo);
        fileImage = rootView.findViewById(R.id.video_file);
        fileAltImage = rootView.findViewById(R.id.video_file);
        gestureThumbImage = rootView.findViewById(R.id.gesture_thum);
        stopText = rootView.findViewById(R.id.video_stop);
        recTimeText = rootView.findViewById(R.id.tvRecTime);
        waitingText = rootView.findViewById(R.id.waitting);
        zoomLabel = rootView.findViewById(R.id.scale_num);
        musicNameText = rootView.findViewById(R.id.tv_music_name);
        waypointSpeedText = rootView.findViewById(R.id.waypoint_speed);
        waypointTimeText = rootView.findViewById(R.id.waypoint_time);
        waypointHeightText = rootView.findViewById(R.id.waypoint_heigt);
        topLayout = rootView.findViewById(R.id.linear_top);
        gpsStateLayout = rootView.findViewById(R.id.video_gps_state);
        funcLayout = rootView.findViewById(R.id.video_func_ll);
        funcLeftLayout = rootView.findViewById(R.id.video_func_ll_lelt);
        gpsModeLayout = rootView.findViewById(R.id.video_gps_mode_ll);
        zoomLayout = rootView.findViewById(R.id.video_layout_zoom);
        zoomSubImage = rootView.findViewById(R.id.video_zoom_sub);
        zoomAddImage = rootView.findViewById(R.id.video_zoom_add);
        bottomLayout = rootView.findViewById(R.id.relativelayout_small);
        gpsMapLayout = rootView.findViewById(R.id.video_gps_map);
        gpsMapSetLayout = rootView.findViewById(R.id.video_gps_map_set);
        mapLayout = rootView.findViewById(R.id.map_layout);
        manualView = rootView.findViewById(R.id.manualView);
        motionView = rootView.findViewById(R.id.motionView);
        backgroundCtrlImage = rootView.findViewById(R.id.video_background_ctrl);
        conTrimLayout = rootView.findViewById(R.id.con_ll_trim);
        trimView1 = rootView.findViewById(R.id.trim_1);
        trimView2 = rootView.findViewById(R.id.trim_2);
        trimView3 = rootView.findViewById(R.id.trim_3);
        trimView4 = rootView.findViewById(R.id.trim_4);
        functionView = rootView.findViewById(R.id.video_function);
        funcRightView = rootView.findViewById(R.id.func_right);
        cameraOverlay = rootView.findViewById(R.id.video_playerview);
        settingView = rootView.findViewById(R.id.view_setting_view);
        pastimeImage = rootView.findViewById(R.id.video_pastime);
        exitPastimeImage = rootView.findViewById(R.id.video_exit_pastime);
        photoButtonImage = rootView.findViewById(R.id.video_take_photo);
        videoButtonImage = rootView.findViewById(R.id.video_take_video);
        folderImage = rootView.findViewById(R.id.video_folder);
        settingImage = rootView.findViewById(R.id.video_setting);
        gpsModeText = rootView.findViewById(R.id.video_gps_mode);
        gpsFlightModeText = rootView.findViewById(R.id.video_gps_flight_mode);
        settingTitleText = rootView.findViewById(R.id.setting_title);
        angleText = rootView.findViewById(R.id.gps_drone_angel);
        distanceText = rootView.findViewById(R.id.gps_drone_distance);
        gpsDroneSpeedText = rootView.findViewById(R.id.gps_drone_speed);
        gpsDroneHeightText = rootView.findViewById(R.id.gps_drone_height);
        gpsDroneWeixingText = rootView.findViewById(R.id.gps_drone_weixing);
        gpsDroneDiciText = rootView.findViewById(R.id.gps_drone_dici);
        gpsDroneBatText = rootView.findViewById(R.id.gps_drone_bat);
        batteryWarningText = rootView.findViewById(R.id.video_plane_low_bat);
        rthImage = rootView.findViewById(R.id.video_rth);
        filterImage = rootView.findViewById(R.id.video_filter);
        rockerImage = rootView.findViewById(R.id.video_rocker);
        qiangImage = rootView.findViewById(R.id.video_qiang);
        rotateImage = rootView.findViewById(R.id.video_rotate);
        lockImage = rootView.findViewById(R.id.video_lock);
        flyImage = rootView.findViewById(R.id.video_fly);
        gpsDroneWeixingImage = rootView.findViewById(R.id.gps_drone_weixing_img);
        gpsDroneDiciImage = rootView.findViewById(R.id.gps_drone_dici_img);
        batteryIcon = rootView.findViewById(R.id.gps_drone_bat_img);
        wifiStrengthImage = rootView.findViewById(R.id.gps_wifi_strength);
        gpsViewsButton = rootView.findViewById(R.id.gps_views);
        offlineButton = rootView.findViewById(R.id.dl_offline);

        // INVISIBLE, not GONE, keeps the button's space in the layout, so neighbouring views do
        // not shift when it is hidden.
        if (MainApplication.showOfflineButton) {
            offlineButton.setVisibility(View.VISIBLE);
        } else {
            offlineButton.setVisibility(View.INVISIBLE);
        }

        musicFuncImage = rootView.findViewById(R.id.iv_music_func_btn);
        conTimeImage = rootView.findViewById(R.id.video_con_time);

        mapModeImage = rootView.findViewById(R.id.video_map_mode);
        mapFineImage = rootView.findViewById(R.id.video_map_fine);
        mapUploadImage = rootView.findViewById(R.id.video_map_upload);
        mapCancelImage = rootView.findViewById(R.id.video_map_cancel);
        mapClearImage = rootView.findViewById(R.id.video_map_clear);
        phoneMapFineImage = rootView.findViewById(R.id.video_phonemap_fine);
        planeMapFineImage = rootView.findViewById(R.id.video_planemap_fine);
        yuntaiImage = rootView.findViewById(R.id.video_yuntai);
        yuntaiCloseImage = rootView.findViewById(R.id.video_yuntai_close);
        yuntaiPitchSeekBar = rootView.findViewById(R.id.gps_yun_pitch);
        yuntaiLayout = rootView.findViewById(R.id.video_yuntai_ll);
        waypointLayout = rootView.findViewById(R.id.waypoint_layout);
        mapFineLayout = rootView.findViewById(R.id.video_map_fine_ll);
        mapModeGroup = rootView.findViewById(R.id.video_map_mode_rg);
        mapModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The click sound plays only while active is true, so programmatic checks made
                // before that are silent.
                if (active) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                // Radio ids map to map types 1, 2 and 3. Any other checked id, including -1 on
                // clearCheck, leaves the current map type unchanged.
                if (checkedId == R.id.map_mode_0) {
                    mapView.setMapType(1);
                } else if (checkedId == R.id.map_mode_1) {
                    mapView.setMapType(2);
                } else if (checkedId == R.id.map_mode_2) {
                    mapView.setMapType(3);
                }

            }
        });
        yuntaiPitchSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // On finger lift, post 2582 with arg1 = 1 after 50 ms. The throttle path
                        // posts 2582 with arg1 = 0, so arg1 is the only thing telling the two
                        // apart.
                        Message msg = new Message();
                        msg.what = 2582;
                        msg.arg1 = 1;
                        uiHandler.sendMessageDelayed(msg, 50);
                        break;
                }
                // Returning false leaves the event unconsumed, so the seek bar still tracks the
                // drag and fires its change callbacks.
                return false;
            }
        });
        yuntaiPitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (droneController instanceof GpsHyProtocol) {
                    // For GpsHyProtocol only the first progress change is sent. Later changes are
                    // dropped while pitchThrottled stays true, so the device sees at most one
                    // pitch value per pending 2582 message.
                    if (!pitchThrottled) {
                        pitchThrottled = true;
                        droneController.sendStickPair(progress, 0);
                        // removeMessages(2582) drops every queued 2582, including the one posted
                        // on ACTION_UP with arg1 = 1. Dragging right after a release cancels that
                        // delayed message and leaves only this 200 ms one.
                        uiHandler.removeMessages(2582);
                        uiHandler.sendEmptyMessageDelayed(2582, 200);
                    }
                } else {
                    // Protocols other than GpsHyProtocol get every progress change, with no rate
                    // limit.
                    droneController.sendStickPair(progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The gimbal pitch snaps back to 50 for GpsHyProtocol and DroneProtocolCodec, or
                // when keepPitchPosition is off. Otherwise the last dragged value stays.
                if (droneController instanceof GpsHyProtocol || droneController instanceof DroneProtocolCodec || !application.keepPitchPosition) {
                    droneController.sendStickPair(50, 0);
                    // If the progress actually changes, setProgress calls onProgressChanged again
                    // with fromUser false. For GpsHyProtocol that second send is skipped while
                    // still throttled.
                    yuntaiPitchSeekBar.setProgress(50);
                }
                // 2577 is posted after every release, whether or not the pitch was reset.
                uiHandler.sendEmptyMessageDelayed(2577, 1);
            }
        });
        backgroundCtrlImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cameraSwitchImage.setOnClickListener(this);
        photoButtonImage.setOnClickListener(this);
        motionImage.setOnClickListener(this);
        vrImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        rollImage.setOnClickListener(this);
        takePhotoImage.setOnClickListener(this);
        takeVideoImage.setOnClickListener(this);
        fileImage.setOnClickListener(this);
        fileAltImage.setOnClickListener(this);
        stopText.setOnClickListener(this);
        musicNameText.setOnClickListener(this);
        waypointSpeedText.setOnClickListener(this);
        waypointTimeText.setOnClickListener(this);
        waypointHeightText.setOnClickListener(this);
        cameraOverlay.setOnClickListener(this);
        cameraOverlay.setOnTouchListener(overlayTouchListener);
        pastimeImage.setOnClickListener(this);
        exitPastimeImage.setOnClickListener(this);
        photoButtonImage.setOnClickListener(this);
        videoButtonImage.setOnClickListener(this);
        folderImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        gpsModeText.setOnClickListener(this);
        gpsFlightModeText.setOnClickListener(this);
        settingTitleText.setOnClickListener(this);
        rthImage.setOnClickListener(this);
        filterImage.setOnClickListener(this);
        rockerImage.setOnClickListener(this);
        qiangImage.setOnClickListener(this);
        rotateImage.setOnClickListener(this);
        lockImage.setOnClickListener(this);
        flyImage.setOnClickListener(this);
        gpsViewsButton.setOnClickListener(this);
        offlineButton.setOnClickListener(this);
        musicFuncImage.setOnClickListener(this);
        mapModeImage.setOnClickListener(this);
        mapFineImage.setOnClickListener(this);
        mapUploadImage.setOnClickListener(this);
        mapCancelImage.setOnClickListener(this);
        mapClearImage.setOnClickListener(this);
        phoneMapFineImage.setOnClickListener(this);
        planeMapFineImage.setOnClickListener(this);
        yuntaiImage.setOnClickListener(this);
        yuntaiCloseImage.setOnClickListener(this);
        zoomSubImage.setOnClickListener(this);
        zoomAddImage.setOnClickListener(this);
        setupRockerController();
        // trim listeners are attached once the layout has settled
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are attached before restoreTrimPositions and the focus calls. Any trim
                // change reported while restoring therefore goes through the same save-and-send
                // path as a user change.
                trimView1.setOnTrimChangeListener(trimListener1);
                trimView2.setOnTrimChangeListener(trimListener2);
                trimView3.setOnTrimChangeListener(trimListener3);
                trimView4.setOnTrimChangeListener(trimListener4);
                restoreTrimPositions();
                // Each trim view and the manual view is told it has window focus. This runs 1000
                // ms after initViews, when the layout has been measured.
                trimView1.onWindowFocusChanged(true);
                trimView2.onWindowFocusChanged(true);
                trimView3.onWindowFocusChanged(true);
                trimView4.onWindowFocusChanged(true);
                manualView.onWindowFocusChanged(true);
            }
        }, 1000);
        //设置初始状态
        droneController.setSpeedLevel(modeIndex);
        // A uiStyle other than 1 or 2 keeps the backgrounds and text colours from the layout.
        if (application.uiStyle == 1) {
            gpsModeLayout.setBackgroundResource(R.mipmap.bg_gps_mode);
            funcLayout.setBackgroundResource(R.color.black_transparent_30);
            gpsModeText.setTextColor(getResources().getColor(R.color.white));
            gpsFlightModeText.setTextColor(getResources().getColor(R.color.white));
        } else if (application.uiStyle == 2) {
            gpsModeLayout.setBackgroundResource(R.color.background_transparent);
            funcLayout.setBackgroundResource(R.color.background_transparent);
            gpsModeText.setTextColor(getResources().getColor(R.color.text_red));
            gpsFlightModeText.setTextColor(getResources().getColor(R.color.text_red));
        }
        // Only controllerType 0 to 3 change the background. Type 0 also needs ctrlBackgroundIndex
        // 0 to 3; any other index keeps the layout image.
        if (MainApplication.controllerType == 0) {
            if (MainApplication.ctrlBackgroundIndex == 0) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (MainApplication.ctrlBackgroundIndex == 1) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (MainApplication.ctrlBackgroundIndex == 2) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_2);
            }else if (MainApplication.ctrlBackgroundIndex == 3) {
                backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
            // Types 0 and 1 set rockerImage visibility explicitly. Types 2 and 3 leave it as the
            // layout defines.
            rockerImage.setVisibility(View.VISIBLE);
        } else if (MainApplication.controllerType == 1) {
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
            rockerImage.setVisibility(View.GONE);
        } else if (MainApplication.controllerType == 2) {
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
        }else if(MainApplication.controllerType == 3){
            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_4drc);
            // Only type 3 hides the rotate button. INVISIBLE keeps its slot in the layout.
            rotateImage.setVisibility(View.INVISIBLE);
        }
        // The mode flags are reset on every initViews call. cameraSwitchDone starts true; the
        // others start false.
        classicalSelected = false;
        unlocked = false;
        cameraSwitchDone = true;
        mapVisible = false;
        collectingPoints = false;
        debugView= rootView.findViewById(R.id.view_debug_view);
        rollText=rootView.findViewById(R.id.roll_text);
        pitchText=rootView.findViewById(R.id.pitch_text);
        yawText=rootView.findViewById(R.id.yaw_text);
        latText=rootView.findViewById(R.id.lat_text);
        lonText=rootView.findViewById(R.id.lon_text);
        heightText=rootView.findViewById(R.id.height_text);
        debugDistanceText=rootView.findViewById(R.id.distance_text);
        // Debug mode only shows the debug panel here; nothing in this method hides it again.
        if (application.debugMode) {
            debugView.setVisibility(View.VISIBLE);
        }

    }
}
