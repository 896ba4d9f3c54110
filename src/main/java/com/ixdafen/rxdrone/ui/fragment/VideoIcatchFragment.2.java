/*
 * Handles camera and drone events on the thread that owns eventHandler. Each message's what value
 * picks a branch. Depending on the branch, it moves appStateMode through numbered states, toggles
 * recording or photos, downloads camera files on worker threads, or copies drone telemetry into
 * text views, icons, the map and the HUD gauges. Two branches re-post their own message after a
 * delay, so the map refresh and the position send repeat once first sent. Branches that cast
 * getActivity() to MainActivity need that activity to host the fragment.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.core.camera.operation.CameraFileOperation;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.core.camera.setting.global.GlobalInfo;
import com.ixdafen.core.event.CommandCallback;
import com.ixdafen.gps.protocol.DroneProtocolCodec;
import com.ixdafen.core.protocol.GpsProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.icatch.utils.file.FileOperation;
import com.ixdafen.rxdrone.icatch.utils.file.RawFileExtractor;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.VerticalSeekBar;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.io.File;

/**
 * The fields below are shared state that the message handler reads and rewrites as events arrive;
 * most are views updated from telemetry.
 */
public class VideoIcatchFragment extends BaseFragment implements View.OnClickListener,
        CommandCallback.ConnectionListener, VideoExporter.ExportListener {

    private ViewPager viewPager;

    private int modeIndex = 1;

    private boolean fullscreenOn;
    /**
     * Its image is chosen from status.frameCount in the telemetry branch.
     */
    ImageView dImage;
    /**
     * Its image is chosen from status.velocityY in the telemetry branch.
     */
    ImageView batImage;
    /**
     * Switched between the comland and rising icons by message 2580, together with comlandActive.
     */
    ImageView takeoffButton;
    /**
     * Made visible with previewBitmap by message 2569 and hidden again through
     * clearPreviewRunnable.
     */
    ImageView gestureThumb;
    private TextView droneWeixingText;
    private View rootView;
    private View contentView;
    private TextView distanceText;
    RxMapView mapView;
    private TextView heightText;
    private TextView batteryText2;

    ImageView ivRecordIndicator;
    ImageView ivRecordButton;

    CameraSession camera;

    /**
     * Set true when message 2585 shows layoutOptions and false when it hides them.
     */
    private boolean isGridShown;
    /**
     * Cleared by message 2582 once the stick pair is sent.
     */
    private boolean isActive;
    private boolean comlandActive;
    /**
     * Reassigned from the activity's flightController on every telemetry message (2578). Branches
     * such as 2577, 2579 and 2585 use it directly, so they rely on it having been set before they
     * run.
     */
    private ProtocolBase droneController;
    /**
     * When true, telemetry speed and distance values are multiplied by 3.28 and labelled ft
     * instead of m.
     */
    private boolean useFeet;

    /**
     * Gates message 2576: only when true does it clear fullscreenOn and stop playback.
     */
    private boolean autoCaptureEnabled;
    /**
     * When true, the record key and message 2564 show the not-supported-in-RTSP message instead of
     * acting.
     */
    private boolean autoHideButton = false;
    private TextView statusText2;
    private TextView connectionStatusText;
    private ImageView conTimeImage;
    private TextView droneAngleText;
    private TextView droneDistanceText;
    private RadioButton radioGps;
    private TextView labelFifteen;
    private TextView tipText;
    private TextView labelTwenty;
    private TextView labelTwentyOne;
    private TextView labelTwentyTwo;
    private TextView labelTwentyThree;
    private SeekBar thirdSeekBar;
    private SeekBar isoSeekBar;
    private SeekBar exposureModeSeekBar;

    private TextView batteryView2;
    private TextView altitudeView;
    private TextView distanceView;
    private TextView infoText;
    private TextView btnCapture;

    private MultiRadioGroup multiGroupFirst;
    private MultiRadioGroup multiGroupSecond;

    /**
     * Chooses the photo-key branch: when true a stop is marked pending instead of a photo being
     * taken.
     */
    private boolean cameraPreviewActive;
    /**
     * When true, a video-off event or a record-key press releases resources instead of starting a
     * recording.
     */
    private boolean isBusy;
    private CameraFileOperation cameraStatus;
    private CaliMagDialog caliMagDialog;
    private TextView evText;
    SwitchButton bizhangSwitch;
    /**
     * Base for zoom steps: a gpsFix of 1 calls setZoom with zoomLevel - 0.1 and a gpsFix of 2 with
     * zoomLevel + 0.1.
     */
    private float zoomLevel;
    private SwitchButton eisSwitch;
    private boolean isAutoCentering;

    private VerticalSeekBar altitudeSeekBar;
    private boolean cameraReady;

    private RadioGroup radioGroupD;
    private RadioGroup modeGroup;
    private RadioGroup handModeGroup;
    private LinearLayout layoutOptions;

    /**
     * Passed to recordWithSong by message 2584.
     */
    Song currentSong;

    /**
     * Overwritten from mapView.x and mapView.y after each telemetry update sets the map target.
     */
    public double currentLatitude = 0.0;
    public double currentLongitude = 0.0;

    /**
     * Set true by the first camera-switch message; later ones only log.
     */
    private boolean isReady;
    private CommandCallback eventBus;

    /**
     * Shown in gestureThumb by message 2569; while it is null that message does nothing.
     */
    private Bitmap previewBitmap;

    /**
     * Posted 2000 ms after a thumbnail is shown; it is removed first, so repeated thumbnail
     * messages restart the delay instead of stacking.
     */
    private Runnable clearPreviewRunnable;


    /*!
	 * App state.
	 */
    private int appStateMode;


    /**
     * Created with only a Callback, so it is bound to the looper of the thread that constructs the
     * fragment. handleMessage always returns false.
     */
    private final Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Drops every message while the fragment is detached, since many branches call
            // getString or cast getActivity().
            if (getActivity() == null) {
                return false;
            }
            switch (msg.what) {
                case 6: // EVENT_VIDEO_ON
                    Logger.info(className, "receive EVENT_VIDEO_ON:curAppStateMode ="
                        + appStateMode);
                    // Video-on moves mode 3 to 4 and mode 7 to 5; any other mode is left
                    // unchanged.
                    if (appStateMode == 3) {
                        appStateMode = 4;
                    } else if (appStateMode == 7) {
                        appStateMode = 5;
                    }
                    break;
                case 5: // EVENT_VIDEO_OFF
                    Logger.info(className, "receive EVENT_VIDEO_OFF:curAppStateMode="
                        + appStateMode);
                    // Undoes the video-on step, 4 back to 3 and 5 back to 7, and only in those two
                    // modes releases resources when isBusy is set.
                    if (appStateMode == 4 || appStateMode == 5) {
                        if (appStateMode == 4) {
                            appStateMode = 3;
                        } else {
                            appStateMode = 7;
                        }
                        if (isBusy) {
                            releaseResources();
                        }
                    }
                    break;
                case 1: // EVENT_CAPTURE_COMPLETED
                    Logger.info(className, "receive EVENT_CAPTURE_COMPLETED:curAppStateMode="
                        + appStateMode);
                    // Mode 2 returns to 1, and the camera calls run on a new thread, off the
                    // handler's thread. Preview is restarted only when the camera does not report
                    // property 55044 as supported.
                    if (appStateMode == 2) {
                        appStateMode = 1;
                        LogHelper.setLogTag(getString(R.string.action_processing));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!camera.isPropertySupported(55044)) {
                                    startPreview();
                                }
                                String sd = String.valueOf(camera.getStorageState());
                            }
                        }).start();
                    } else if (appStateMode == 6) {
                        LogHelper.setLogTag(getString(R.string.capture_completed));
                    }
                    break;
                case 3: // EVENT_CAPTURE_START
                    Logger.info(className, "receive EVENT_CAPTURE_START:curAppStateMode="
                        + appStateMode);
                    if (appStateMode == 6) {
                        LogHelper.setLogTag(getString(R.string.capture_start));
                    }
                    break;
                case 4: // EVENT_SD_CARD_FULL
                    Logger.info(className, "receive EVENT_SD_CARD_FULL");
                    LogHelper.setLogTag(getString(R.string.dialog_card_full));
                    break;
                case 513: // SETTING_OPTION_AUTO_DOWNLOAD
                    Logger.verbose(className, "receive SETTING_OPTION_AUTO_DOWNLOAD");
                    // Unboxes msg.obj as a Boolean, so the sender must put a non-null Boolean
                    // there or the cast or unboxing throws.
                    if (((Boolean) msg.obj).booleanValue()) {
                        GlobalInfo.autoDownload = true;
                    } else {
                        GlobalInfo.autoDownload = false;
                    }
                    break;
                case 11: // EVENT_FILE_DOWNLOAD
                    Logger.info(className, "receive EVENT_FILE_DOWNLOAD");
                    Logger.verbose(className, "receive EVENT_FILE_DOWNLOAD  msg.arg1 =" + msg.arg1);
                    if (!GlobalInfo.autoDownload) {
                        Logger.verbose(className, "GlobalInfo.autoDownload == false");
                    } else {
                        String path = StoragePaths.cameraPath;
                        File file1 = new File(path);
                        long dirSize = RawFileExtractor.getFolderSize(file1);
                        // dirSize is in bytes, so dirSize / 1024 is KiB, compared with
                        // maxDownloadSize × 1024 × 1024. With maxDownloadSize 2 the limit is
                        // 2097152 KiB, that is 2 GiB, so the setting is read in GiB.
                        if ((dirSize / 1024L) >= GlobalInfo.maxDownloadSize * 1024.0F * 1024.0F) {
                            Logger.verbose(className, "can not download because size limit");
                        } else {
                            // msg.obj must be an ICatchFile. The target is path plus the file name
                            // with no separator added, so the result depends on cameraPath ending
                            // in one.
                            final ICatchFile file = (ICatchFile) msg.obj;
                            // Runs before the thread starts so the target folder exists when
                            // downloadFile writes into it.
                            FileOperation.createDirectory(path);
                            new Thread() {
                                @Override
                                public void run() {
                                    Logger.verbose(className, "receive downloadFile file =" + file);
                                    Logger.verbose(className, "receive downloadFile path =" + path);
                                    // Runs on the new thread; the boolean result is only logged.
                                    boolean retValue = cameraStatus.downloadFile(
                                            file, path + file.getFileName());
                                    Logger.verbose(className, "receive downloadFile retvalue =" + retValue);
                                }
                            }.start();
                        }
                    }
                    break;
                case 2569:
                    if (previewBitmap == null) {
                        return false;
                    }
                    gestureThumb.setVisibility(View.VISIBLE);
                    gestureThumb.setImageBitmap(previewBitmap);
                    // Removing before posting keeps a single pending hide, timed from the latest
                    // thumbnail.
                    eventHandler.removeCallbacks(clearPreviewRunnable);
                    eventHandler.postDelayed(clearPreviewRunnable, 2000);
                    break;
                case 2564:
                    if (autoHideButton) {
                        LogHelper.setLogLevel(getString(R.string.not_supported_in_rtsp_mode));
                    }
                    break;
                case 2560:
                    // Record key. Gauges are notified first. If the camera is connected and ready,
                    // the capture click is handled. Then, separately and only with storage
                    // permission, local recording of the stream is toggled.
                    hudPanel.gauges.notifyRecordKey();
                    if (camera != null && camera.isConnected()) {
                        if (cameraReady) {
                            handleCaptureClick();
                        }
                    }
                    if (((MainActivity) getActivity()).checkStoragePermission()) {
                        if (isStreaming()) {
                            if (autoHideButton) {
                                LogHelper.setLogLevel(getString(R.string.not_supported_in_rtsp_mode));
                            } else {
                                // When isFastDouble(500) reports true, a wait message is shown and
                                // nothing is toggled.
                                if (!LanguageUtil.isFastDouble(500)) {
                                    Logger.debug(className, "---is playing " + isStreaming());
                                    // Acts as a toggle: a busy recording is released, otherwise a
                                    // new one starts.
                                    if (isBusy) {
                                        releaseResources();
                                    } else {
                                        startRecording();
                                    }
                                } else {
                                    LogHelper.setLogTag(getString(R.string.dialod_wait));
                                    Logger.info(className, "debug isFastDouble stopLocalRecording dialod_wait");
                                }
                            }
                        } else {
                            LogHelper.setLogTag(getString(R.string.open_rts_tip));
                        }
                    }
                    break;
                case 8: // EVENT_CONNECTION_FAILURE
                    Logger.info(className, "IcatchTest receive EVENT_CONNECTION_FAILURE");
                    break;
                case 2561:
                    // Photo key. The camera's property 55218 result maps 0 to save_fail, 1 to
                    // save_success and 2 to refuse_takephoto; any other value shows nothing.
                    hudPanel.gauges.notifyPhotoKey();
                    if (camera != null && camera.isConnected()) {
                        if (cameraReady && camera.isPropertySupported(55218)) {
                            int resultPhoto = camera.getPropertyValue(55218);

                            if (resultPhoto == 0) {
                                LogHelper.setLogLevel(R.string.save_fail);
                            } else if (resultPhoto == 1) {
                                LogHelper.setLogLevel(R.string.save_success);
                            } else if (resultPhoto == 2) {
                                LogHelper.setLogLevel(R.string.refuse_takephoto);
                            }
                        }
                    }

                    if (((MainActivity) getActivity()).checkStoragePermission()) {
                        // With storage permission, an active preview gets a pending stop instead
                        // of a new photo.
                        if (cameraPreviewActive) {
                            markStopPending();
                        } else {
                            takePhoto();
                        }
                    }
                    break;
                case 9: // EVENT_TIME_LAPSE_STOP
                    Logger.info(className, "receive EVENT_TIME_LAPSE_STOP:curAppStateMode="
                        + appStateMode);
                    // Time-lapse stop moves mode 5 to 7 and mode 6 to 8; other modes are
                    // unchanged.
                    if (appStateMode == 5) {
                        appStateMode = 7;
                    } else if (appStateMode == 6) {
                        appStateMode = 8;
                    }
                    break;
                case 7: // EVENT_FILE_ADDED
                    Logger.info(className, "EVENT_FILE_ADDED");
                    break;
                case 12: // EVENT_VIDEO_RECORDING_TIME
                    Logger.info(className, "receive EVENT_VIDEO_RECORDING_TIME");
                    break;
                case 0: // EVENT_BATTERY_ELETRIC_CHANGED
                    int newPower = msg.arg1;
                    Logger.info(className, "receive EVENT_BATTERY_ELETRIC_CHANGED power =" + newPower);
                    break;
                case 2584:
                    recordWithSong(currentSong);
                    break;
                case 2585:
                    int vType = msg.arg1;
                    if (vType == 1) {
                        isGridShown = true;
                        layoutOptions.setVisibility(View.VISIBLE);
                        // Masks the scaled channel-two value to 0..255. A value above 128, for
                        // example 200, sets channel one raw to 128 when the options are shown.
                        int val2 = droneController.getChannelTwoScaled() & 0xff;
                        if (val2 > 128) {
                            droneController.setChannelOneRaw(128);
                        }
                    } else if (vType == 2) {
                        isGridShown = false;
                        layoutOptions.setVisibility(View.GONE);
                    }
                    break;
                case 2593:
                    labelFifteen.setVisibility(View.GONE);
                    break;
                case 2594:
                    // Refreshes the map, then repeats every 10 seconds
                    mapView.refresh();
                    eventHandler.sendEmptyMessageDelayed(2594, 10 * 1000);
                    break;
                case 2578://更新无人机相关数据
                    // Re-reads the controller from the activity each time, so telemetry always
                    // comes from the activity's current flightController.
                    droneController = ((MainActivity) getActivity()).flightController;
                    DroneStatus status = droneController.getDroneInfo();
                    // Example with useFeet: a speed of 5 gives (int)(5 × 3.28) = 16, shown as
                    // "V:16ft/s"; the int cast truncates rather than rounds.
                    double ratio = 1.0;
                    String suffix = "m";
                    if (useFeet) {
                        ratio = 3.28;
                        suffix = "ft";
                    }
                    droneAngleText.setText("A:" + (int) status.yaw + "°");
                    connectionStatusText.setText("V:" + (int) (status.speed * ratio) + suffix + "/s");
                    droneDistanceText.setText("D:" + (int) (status.gimbalAngle * ratio) + suffix);
                    batteryView2.setText("H:" + (int) (status.latitude * ratio) + suffix);

                    droneWeixingText.setText((int) status.rollTrim + "");

                    altitudeView.setText(status.frameCount + "");
                    distanceView.setText(status.velocityX + "");
                    labelTwenty.setText("Roll:" + status.pitch);
                    labelTwentyOne.setText("Pitch:" + status.roll);
                    labelTwentyTwo.setText("Yaw:" + status.yaw);
                    labelTwentyThree.setText("Lat:" + status.attitude);
                    batteryText2.setText("Lon:" + status.batteryLevel);
                    heightText.setText("H:" + status.latitude);
                    distanceText.setText("D:" + status.gimbalAngle);

                    // 0–99 picks dici1, 100–199 dici2, 200–399 dici3 and 400 or more dici4; a
                    // negative frameCount leaves the previous image.
                    if (status.frameCount >= 0 && status.frameCount < 100) {
                        dImage.setImageResource(R.mipmap.dici1);
                    } else if (status.frameCount >= 100 && status.frameCount < 200) {
                        dImage.setImageResource(R.mipmap.dici2);
                    } else if (status.frameCount >= 200 && status.frameCount < 400) {
                        dImage.setImageResource(R.mipmap.dici3);
                    } else if (status.frameCount >= 400) {
                        dImage.setImageResource(R.mipmap.dici4);
                    }

                    // Values 4, 3 and 2 pick green icons and 1 picks red; anything else shows the
                    // grey icon.
                    if (status.velocityY == 4) {
                        batImage.setImageResource(R.mipmap.bat_green_4);
                    } else if (status.velocityY == 3) {
                        batImage.setImageResource(R.mipmap.bat_green_3);
                    } else if (status.velocityY == 2) {
                        batImage.setImageResource(R.mipmap.bat_green_2);
                    } else if (status.velocityY == 1) {
                        batImage.setImageResource(R.mipmap.bat_red_1);
                    } else {
                        batImage.setImageResource(R.mipmap.bat_gray_4);
                    }

                    // The fragment's coordinates are read back from mapView after setTarget, not
                    // taken from status directly.
                    mapView.setTarget(status.attitude, status.batteryLevel);
                    currentLatitude = mapView.x;
                    currentLongitude = mapView.y;

                    // Angles go to the calibration dialog only while it is showing.
                    if (caliMagDialog != null && caliMagDialog.isShowing()) {
                        caliMagDialog.setAngles((float) status.yaw, (float) status.pitch, (float) status.roll);
                    }

                    hudPanel.gauges.updateDistance((int) status.gimbalAngle);
                    hudPanel.gauges.updateHeight((int) status.latitude);
                    hudPanel.gauges.updateSpeed((int) status.speed);

                    hudPanel.gauges.updateSatellites(status.rollTrim);

                    hudPanel.gauges.updateLatitude(status.attitude);
                    hudPanel.gauges.updateLongitude(status.batteryLevel);

                    // gpsFix 0 hides the label after 700 ms if it is visible; 1 and 2 show it and
                    // step the zoom down or up by 0.1.
                    if (status.gpsFix == 0) {
                        if (labelFifteen.getVisibility() == View.VISIBLE) {
                            eventHandler.sendEmptyMessageDelayed(2593, 700);
                        }
                    } else if (status.gpsFix == 1) {
                        labelFifteen.setVisibility(View.VISIBLE);
                        setZoom(zoomLevel - 0.1f);
                    } else if (status.gpsFix == 2) {
                        labelFifteen.setVisibility(View.VISIBLE);
                        setZoom(zoomLevel + 0.1f);
                    }
                    // Resetting gpsFix to 0 makes each zoom step apply once. The next update
                    // without a new value goes through the 0 branch and schedules hiding the
                    // label.
                    droneController.getDroneInfo().gpsFix = 0;

                    break;

                case 2579:// sends the map's current WGS84 position, repeated every 200 ms
                    // Degrees times 10^7 truncated to int; for example 22.5 becomes 225000000.
                    // Values up to ±180 reach 1800000000, within int range.
                    int lat = (int) (mapView.getCurrentWGS84().getLatitude() * 10000000.0);
                    int lng = (int) (mapView.getCurrentWGS84().getLongitude() * 10000000.0);
                    droneController.sendFourAxis(lat, lng, 0, 10);
                    eventHandler.sendEmptyMessageDelayed(2579, 200);
                    break;

                case 2580:
                    int geoType = msg.arg1;
                    // arg1 1 with arg2 1 switches to the comland icon and sets comlandActive; arg1
                    // 2 with arg2 1 reverts it; any other arg2 changes nothing.
                    if (geoType == 1) {
                        if (msg.arg2 == 1) {
                            takeoffButton.setImageResource(R.mipmap.btn_comland);
                            comlandActive = true;
                        }
                    } else if (geoType == 2) {
                        if (msg.arg2 == 1) {
                            takeoffButton.setImageResource(R.mipmap.btn_rising);
                            comlandActive = false;
                        }
                    }
                    break;
                case 2581:
                    int state = msg.arg1;
                    // States 1 to 4 each show their own low-battery text; 0 and any other value
                    // hide it.
                    if (state == 0) {
                        statusText2.setVisibility(View.GONE);
                    } else if (state == 1) {
                        statusText2.setText(R.string.bat_low);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 2) {
                        statusText2.setText(R.string.bat_low1);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 3) {
                        statusText2.setText(R.string.bat_low2);
                        statusText2.setVisibility(View.VISIBLE);
                    } else if (state == 4) {
                        statusText2.setText(R.string.bat_low3);
                        statusText2.setVisibility(View.VISIBLE);
                    } else {
                        statusText2.setVisibility(View.GONE);
                    }
                    break;

                case 2568: // MSG_CAMERA_SWITCH
                    if (!isReady) {
                        isReady = true;
                    } else {
                        Logger.info(className, "MSG_CAMERA_SWITCH: isSwitchCamera is true");
                    }
                    break;

                case 2583:
                    if (caliMagDialog != null && caliMagDialog.isShowing()) {
                        caliMagDialog.setSpinMode(msg.arg1);
                    }
                    break;

                case 2576:
                    // fullscreenOn is cleared before stopPlayback(false) is called.
                    if (autoCaptureEnabled) {
                        fullscreenOn = false;
                        stopPlayback(false);
                    }
                    break;

                case 2577:
                    // Resets and pauses the controller and deselects both record buttons before
                    // the optional resync below.
                    droneController.reset();
                    droneController.pause();

                    btnCapture.setSelected(false);
                    ivRecordButton.setSelected(false);

                    // When the activity flags a pending sync, the packet index goes to 0 and
                    // channel one trim and raw go to 0x80 (128). The flag is then cleared so this
                    // runs once per request.
                    if (((MainActivity) getActivity()).controlSyncPending) {
                        droneController.setPacketIndex(0);
                        droneController.setChannelOneTrim(0x80);
                        droneController.setChannelOneRaw(0x80);
                        ((MainActivity) getActivity()).controlSyncPending = false;
                    }
                    break;

                case 2582:
                    // Only these two controller types get the stick pair 0x32, 0. An arg1 of 1
                    // also sets the altitude bar to 50, and isActive is cleared only inside this
                    // check.
                    if (droneController instanceof GpsProtocol || droneController instanceof DroneProtocolCodec) {
                        droneController.sendStickPair(0x32, 0);
                        if (msg.arg1 == 1) {
                            altitudeSeekBar.setProgress(50);
                        }
                        isActive = false;
                    }
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage for every message.
            return false;

        }
    });


}
