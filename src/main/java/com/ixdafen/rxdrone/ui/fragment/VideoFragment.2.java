package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.event.CommandListener;
import com.ixdafen.gps.link.CommandCallback;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.gps.protocol.GpsHyProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Live video screen that also shows drone telemetry, recording, zoom, trim and camera switching.
 * It is driven by messages on uiHandler.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener,
        CommandCallback.Listener, CommandListener<CmdInfo>, VideoExporter.Listener {
    /**
     * 模式
     */
    private static final int CAMERA_MODE_NORMAL = 1;

    /**
     * 消息
     */
    private static final int MSG_START_RECORD = 2560;
    private static final int MSG_STOP_RECORD = 2561;
    private static final int MSG_GET_FILE_LIST = 2562;
    private static final int MSG_PROJECTION_CONTROL = 2563;
    private static final int MSG_DO_INTER_CONTROL = 2564;
    private static final int MSG_RECORD_ONE_FILE = 2565;

    private static final int MSG_CAMERA_SWITCH = 2568;
    private static final int MSG_SHOW_SNAPSHOT = 2569;
    private static final int MSG_HIDE_PANEL = 2576;
    private static final int MSG_RESET_FUNCTIONS = 2577;
    private static final int MSG_DEV_GPS_INFO = 2578;
    private static final int MSG_DEVICE_PLAY_SYNC_CONTROL = 2579;
    private static final int MSG_DEV_TAKE_OFF_LAND_STATE = 2580;
    private static final int MSG_DEV_ELECTRIC_LEVEL = 2581;
    private static final int MSG_DEV_TRIM_RESET = 2582;
    private static final int MSG_DEV_CALI_MAG_RESULT = 2583;
    private static final int MSG_RECORD_SONG = 2584;
    private static final int MSG_DEV_CHANNEL_RANGE_UPDATE = 2585;

    private static final int MSG_SHOW_IMAGE = 2592;
    private static final int MSG_EDGE_DETECTION = 2593;
    private static final int MSG_SPEED_RED = 2594;

    private int cameraMode = CAMERA_MODE_NORMAL;

    private IjkVideoView videoView;

    private boolean isRecording, isRtspMode;
    private TextView statusText;
    private RadioButton lowSpeedButton, highSpeedButton;
    private LinearLayout bottomPanel, bottomBar2, bizhangTip;
    private RelativeLayout bottomLayout, conTrimLayout;
    private RadioGroup speedGroup, gestureGroup, modeGroup;
    ImageView iconImage, headlessIcon, snapshotImage, flyImage, gpsDroneDiciImage, batteryIcon;
    private MultiRadioGroup multiGroup;
    private TextView gpsDroneWeixingText, gpsDroneSpeedText, gpsDroneHeightText, distanceText, angleText, magneticText, gpsDroneBatText,
            rollText, pitchText, yawText, latitudeText, lonText, altitudeText, rawDistanceText, batteryWarningText;
    private SeekBar speedSeekBar, volumeSeekBar, brightnessSeekBar;
    private ProgressBar progressBar;
    private VerticalSeekBar trimSeekBar;
    private TextView headlessLabel, zoomLabel;
    AppCompatImageButton flipButton, returnButton, cameraButton;
    private AppCompatImageButton playButton;
    private int countdown = 0;
    int frameDelay = 40;
    private boolean panelVisible, isFlying, panelPinned, recordOnDevice, useImperialUnits, isProjecting, isIntercomOn,
            channel2Clamped, cameraSwitching, isTrimming;
    private SwitchButton autoSwitch, bizhangSwitch;
    private NotifyDialog notifyDialog, errorDialog;
    private CaliMagDialog calibrationDialog;
    private ViewPager viewPager;
    RxMapView mapView;
    public double droneLatitude = 0.0, droneLongitude = 0.0;

    Song currentSong;
    Bitmap currentBitmap;
    private float zoomScale = 1.0F;
    private ArrayList<String> fileNames;
    private ProtocolBase droneController;
    /**
     * Bound to the looper of the thread that constructs the fragment. Delayed messages keep
     * re-queuing until they are removed.
     */
    final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull android.os.Message msg) {
            // Messages are dropped once the fragment is detached, because many cases below cast
            // getActivity() to MainActivity.
            if (getActivity() == null) return false;
            switch (msg.what) {
                case MSG_RECORD_SONG: {
                    recordWithSong(currentSong);
                    break;
                }
                case MSG_SHOW_IMAGE: {
                    // Each tick adds 1 and re-posts after frameDelay ms, so reaching 100 takes
                    // about 100 × 40 ms = 4 s. The loop stops once the dialog is not showing. The
                    // counter is not reset here.
                    countdown++;
                    if (notifyDialog != null && notifyDialog.isShowing()) {
                        notifyDialog.setProgress2(countdown);
                        if (countdown < 100) {
                            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_IMAGE, frameDelay);
                        } else {
                            dismissDialogs();
                        }
                    }
                    break;
                }
                case MSG_EDGE_DETECTION: {
                    zoomLabel.setVisibility(View.GONE);
                    break;
                }
                case MSG_SPEED_RED:
                    mapView.updateDronePath();
                    // Re-queues itself every 6000 ms until this message is removed.
                    uiHandler.sendEmptyMessageDelayed(MSG_SPEED_RED, 6000);
                    break;
                case MSG_DEV_CHANNEL_RANGE_UPDATE:
                    // 1 sets the clamp flag and shows the tip, 2 clears both, and any other value
                    // is ignored.
                    int channelEvent = msg.arg1;
                    if (channelEvent == 1) {
                        channel2Clamped = true;
                        bizhangTip.setVisibility(View.VISIBLE);
                    } else if (channelEvent == 2) {
                        channel2Clamped = false;
                        bizhangTip.setVisibility(View.GONE);
                    }
                    break;
                case MSG_CAMERA_SWITCH: {
                    // The flag is only set here, so while it stays set, further switch requests
                    // are just logged.
                    if (!cameraSwitching) {
                        cameraSwitching = true;
                        panelVisible = false;
                        stopRealtimeStream();
                        // Toggles between index 0 and 1; any index other than 0 becomes 0.
                        int nextSelection = application.getCameraSettings().getCameraIndex() == 0 ? 1 : 0;
                        application.getCameraSettings().setCameraIndex(nextSelection);
                        // In RTSP mode the stream is reopened at once and the dialog closes after
                        // 500 ms. Otherwise nothing is reopened here, and the wait is 15000 ms.
                        if (isRtspMode) {
                            openRealtimeStream();
                            uiHandler.postDelayed(dismissDialogRunnable, 500);
                        } else {
                            uiHandler.postDelayed(dismissDialogRunnable, 15000);
                        }
                    } else {
                        Logger.info(className, "MSG_CAMERA_SWITCH: isSwitchCamera is true");
                    }
                    break;
                }
                case MSG_SHOW_SNAPSHOT:
                    if (currentBitmap != null) {
                        snapshotImage.setVisibility(View.VISIBLE);
                        snapshotImage.setImageBitmap(currentBitmap);
                        // Removing the pending hide first means each new snapshot restarts the 2 s
                        // timer instead of adding another hide.
                        uiHandler.removeCallbacks(hideBitmapRunnable);
                        uiHandler.postDelayed(hideBitmapRunnable, 2000);
                    }
                    break;
                case MSG_DO_INTER_CONTROL: {
                    if (isRtspMode) {
                        LogHelper.setFilePath(getString(R.string.not_supported_in_rtsp_mode));
                    } else {
                        DeviceClientHolder.getClient()
                                .tryToRTIntercom(!isIntercomOn,
                                        new SendResponse() {
                                            @Override
                                            public void onResponse(Integer code) {
                                            }
                                        });
                    }

                    break;
                }
                case MSG_STOP_RECORD: {
                    // The overlay recorder stops before the permission check, so it stops even
                    // when onRecordStopped is skipped.
                    application.overlayRecorder.stop();
                    MainApplication.getInstance().isWifiConnected();
                    if (!((MainActivity) getActivity()).checkStoragePermission()) return false;
                    onRecordStopped();
                    break;
                }

                case MSG_START_RECORD: {
                    // The overlay recorder and device recording start before the checks below, so
                    // they are already running when a later check returns early.
                    application.overlayRecorder.start();
                    boolean isWifi = MainApplication.getInstance().isWifiConnected();
                    if (isWifi && recordOnDevice) {
                        DeviceRecording.INSTANCE.startRecording(application);
                    }
                    if (!((MainActivity) getActivity()).checkStoragePermission()) return false;
                    if (!isVideoPlaying()) {
                        LogHelper.setLogTag(getString(R.string.open_rts_tip));
                        return false;
                    }
                    if (isRtspMode) {
                        LogHelper.setFilePath(getString(R.string.not_supported_in_rtsp_mode));
                        return false;
                    }
                    if (LanguageUtil.isPlaybackOptionFast(500)) {
                        LogHelper.setLogTag(getString(R.string.dialod_wait));
                        return false;
                    }
                    Logger.debug(className, "---is playing " + isVideoPlaying());
                    // The same message toggles recording: it calls release while recording and
                    // starts recording otherwise.
                    if (isRecording) {
                        release();
                    } else {
                        startWidgetRecording();
                    }
                    break;
                }
                case MSG_RECORD_ONE_FILE:
                    DeviceRecording.INSTANCE.recordOneFile(application);
                    break;
                case MSG_GET_FILE_LIST:
                    requestFileList();
                    break;
                case MSG_PROJECTION_CONTROL:
                    Logger.info(className, "MSG_PROJECTION_CONTROL:  isProjection=" + isProjecting);
                    DeviceClientHolder.getClient()
                            .tryToStreamingPush(!isProjecting,
                                    481 - 1, 273 - 1, 31 - 1,
                                    new SendResponse() {
                                        @Override
                                        public void onResponse(Integer code) {
                                            // Only response code 1 counts as success; anything
                                            // else is just logged.
                                            if (code != 1) {
                                                Logger.debug(className, "send failed!!!");
                                            }
                                        }
                                    });
                    break;
                case MSG_HIDE_PANEL:
                    if (panelVisible) {
                        // The pin is released along with the hide, so the panel is not left pinned
                        // while hidden.
                        panelPinned = false;
                        setPanelVisible(false);
                    }
                    break;
                case MSG_RESET_FUNCTIONS:
                    droneController.clearFunctions();
                    droneController.clearModes();

                    flipButton.setSelected(false);
                    headlessLabel.setSelected(false);
                    headlessIcon.setSelected(false);
                    returnButton.setSelected(false);
                    // This runs once per pending flag: the sticks are set to throttle 0 and pitch
                    // and roll 128, then the flag is cleared.
                    if (((MainActivity) getActivity()).controlSyncPending) {
                        droneController.setThrottle(0);
                        droneController.setPitch(128);
                        droneController.setRoll(128);
                        ((MainActivity) getActivity()).controlSyncPending = false;
                    }
                    break;
                case MSG_DEV_GPS_INFO:
                    // Every GPS update re-reads the controller from the activity, so the other
                    // cases use whichever controller was current at the last GPS message.
                    droneController = ((MainActivity) getActivity()).flightController;
                    DroneStatus droneStatus = droneController.getDroneInfo();
                    String unit = "m";
                    double scale = 1;
                    // Feet use 3.28 per metre, and results are truncated after scaling; for
                    // example, 10.0 m height shows "H:32ft". Only speed, distance and height are
                    // converted; the raw Roll/Lat/Lon/H/D lines stay unscaled.
                    if (useImperialUnits) {
                        scale = 3.28;
                        unit = "ft";
                    }
                    angleText.setText("A:" + ((int) droneStatus.yaw) + "°");
                    gpsDroneSpeedText.setText("V:" + ((int) (droneStatus.speed * scale)) + unit + "/s");
                    distanceText.setText("D:" + ((int) (droneStatus.distance * scale)) + unit);
                    gpsDroneHeightText.setText("H:" + ((int) (droneStatus.height * scale)) + unit);
                    gpsDroneWeixingText.setText("" + ((int) droneStatus.satellites));
                    magneticText.setText("" + droneStatus.magneticValue);
                    gpsDroneBatText.setText("" + droneStatus.batteryValue);
                    rollText.setText("Roll:" + droneStatus.roll);
                    pitchText.setText("Pitch:" + droneStatus.pitch);
                    yawText.setText("Yaw:" + droneStatus.yaw);
                    latitudeText.setText("Lat:" + droneStatus.latitude);
                    lonText.setText("Lon:" + droneStatus.longitude);
                    altitudeText.setText("H:" + droneStatus.height);
                    rawDistanceText.setText("D:" + droneStatus.distance);
                    // Bands are 0–99, 100–199, 200–399 and 400 or more. A negative value matches
                    // none, so the icon keeps its previous image.
                    if (droneStatus.magneticValue >= 0 && droneStatus.magneticValue < 100) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici1);
                    } else if (droneStatus.magneticValue >= 100 && droneStatus.magneticValue < 200) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici2);
                    } else if (droneStatus.magneticValue >= 200 && droneStatus.magneticValue < 400) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici3);
                    } else if (droneStatus.magneticValue >= 400) {
                        gpsDroneDiciImage.setImageResource(R.mipmap.dici4);
                    }
                    // Only levels 1 to 4 map to a charge icon; any other value shows the gray
                    // icon.
                    if (droneStatus.batteryLevel == 4) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_4);
                    } else if (droneStatus.batteryLevel == 3) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_3);
                    } else if (droneStatus.batteryLevel == 2) {
                        batteryIcon.setImageResource(R.mipmap.bat_green_2);
                    } else if (droneStatus.batteryLevel == 1) {
                        batteryIcon.setImageResource(R.mipmap.bat_red_1);
                    } else {
                        batteryIcon.setImageResource(R.mipmap.bat_gray_4);
                    }
                    // The public coordinates are copied from the map view's fields after
                    // setTarget, not taken directly from the status.
                    mapView.setTarget(droneStatus.latitude, droneStatus.longitude);
                    droneLatitude = mapView.droneMapLatitude;
                    droneLongitude = mapView.droneMapLongitude;
                    if (calibrationDialog != null && calibrationDialog.isShowing()) {
                        calibrationDialog.setAngles((float) droneStatus.yaw, (float) droneStatus.roll, (float) droneStatus.pitch);
                    }
                    // Overlay values are truncated to int, so 12.9 m is recorded as 12.
                    application.overlayRecorder.setDistance((int) droneStatus.distance);
                    application.overlayRecorder.setHeight((int) droneStatus.height);
                    application.overlayRecorder.setSpeed((int) droneStatus.speed);
                    application.overlayRecorder.setSatellites(droneStatus.satellites);
                    application.overlayRecorder.setLatitude(droneStatus.latitude);
                    application.overlayRecorder.setLongitude(droneStatus.longitude);
                    // 1 zooms out, 2 zooms in, 0 hides the zoom label shortly after
                    if (droneStatus.zoomCommand == 0) {
                        // The hide is scheduled only while the label is visible. While a command
                        // is held at 1 or 2, every GPS message moves the scale by 0.1.
                        if (zoomLabel.getVisibility() == View.VISIBLE) {
                            uiHandler.sendEmptyMessageDelayed(MSG_EDGE_DETECTION, 700);
                        }
                    } else if (droneStatus.zoomCommand == 1) {
                        zoomLabel.setVisibility(View.VISIBLE);
                        setZoomScale(zoomScale - 0.1f);
                    } else if (droneStatus.zoomCommand == 2) {
                        zoomLabel.setVisibility(View.VISIBLE);
                        setZoomScale(zoomScale + 0.1f);
                    }
                    // The zoom command is cleared on the object getDroneInfo returns, so each zoom
                    // step is applied once and not again on the next GPS update.
                    DroneStatus droneStatus1 = droneController.getDroneInfo();
                    droneStatus1.zoomCommand = 0;
                    break;
                case MSG_DEVICE_PLAY_SYNC_CONTROL:
                    // Degrees are sent as integers scaled by 10,000,000; for example, 22.5432100
                    // becomes 225432100. The cast truncates toward zero, and ±180 degrees gives
                    // ±1,800,000,000, which still fits in an int.
                    int n2 = (int) (mapView.getCurrentWGS84().getLatitude() * 10000000);
                    int n3 = (int) (mapView.getCurrentWGS84().getLongitude() * 10000000);
                    droneController.sendTargetPosition(n2, n3, 0, 10);
                    // Re-queues itself, so the target position is re-sent every 200 ms until this
                    // message is removed from the handler.
                    uiHandler.sendEmptyMessageDelayed(MSG_DEVICE_PLAY_SYNC_CONTROL, 200);
                    break;
                case MSG_DEV_TAKE_OFF_LAND_STATE:
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    // Only arg2 == 1 changes state: arg1 1 marks the drone as flying, and arg1 2
                    // marks it as landed. All other combinations are ignored.
                    if (arg1 == 1) {
                        if (arg2 == 1) {
                            flyImage.setImageResource(R.mipmap.btn_comland);
                            isFlying = true;
                        }
                    } else if (arg1 == 2) {
                        if (arg2 == 1) {
                            flyImage.setImageResource(R.mipmap.btn_rising);
                            isFlying = false;
                        }
                    }
                    break;
                case MSG_DEV_ELECTRIC_LEVEL:
                    int level = msg.arg1;
                    // Levels 1 to 4 each select their own warning text. 0 and any other value hide
                    // the warning.
                    if (level == 0) {
                        batteryWarningText.setVisibility(View.GONE);
                    } else if (level == 1) {
                        batteryWarningText.setText(R.string.bat_low);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 2) {
                        batteryWarningText.setText(R.string.bat_low1);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 3) {
                        batteryWarningText.setText(R.string.bat_low2);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else if (level == 4) {
                        batteryWarningText.setText(R.string.bat_low3);
                        batteryWarningText.setVisibility(View.VISIBLE);
                    } else {
                        batteryWarningText.setVisibility(View.GONE);
                    }
                    break;

                case MSG_DEV_TRIM_RESET:
                    // Trim is reset for either of these two protocol types, or whenever
                    // settingTitles is false. The seek bar is moved to the same 0x32 value only
                    // when arg1 is 1.
                    if (droneController instanceof GpsHyProtocol
                            || droneController instanceof DroneProtocolCodec
                            || !application.settingTitles) {
                        droneController.setTrim(0x32, 0x00);
                        if (msg.arg1 == 1) {
                            trimSeekBar.setProgress(0x32);
                        }
                        isTrimming = false;
                    }
                    break;
                case MSG_DEV_CALI_MAG_RESULT:
                    if (calibrationDialog != null && calibrationDialog.isShowing()) {
                        calibrationDialog.setCalibrationStep(msg.arg1);
                    }
                    break;

            }
            return false;
        }
    });

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.info(className, "onPrepared");
            // The play button is hidden only in RTSP mode with a connected client.
            if (isRtspMode && DeviceClientHolder.getClient().isConnected()) {
                playButton.setVisibility(View.GONE);
            }
            // Deferred by 100 ms, so setupVideoView below runs before the device name and settings
            // are refreshed.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDeviceName();
                    refreshDeviceSettings();
                    progressBar.setVisibility(View.GONE);
                }
            }, 100L);
            setupVideoView();
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // The renderer is paused right after taking the new surface size.
            videoView.setRenderSize(width, height);
            videoView.pauseRenderer();
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // setupVideoView is also called from onPrepared, so it can run more than once for one
            // stream.
            setupVideoView();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
            Logger.debug(className, "Error: framework_err=" + framework_err + ",impl_err=" + impl_err);
            // The stream is stopped and the spinner hidden before the code is checked, so error
            // -10000 still tears playback down but shows no dialog. Returning true marks the error
            // as handled.
            stopRealtimeStream();
            progressBar.setVisibility(View.GONE);
            if (framework_err == -10000) {
                return true;
            }
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_tips);
            builder.setMessage(R.string.fail_to_play);
            builder.setRefuseButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity may be gone by the time the button is tapped.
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
