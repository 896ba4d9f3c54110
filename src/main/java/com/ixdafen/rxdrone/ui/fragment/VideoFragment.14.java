package com.ixdafen.rxdrone.ui.fragment;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import common.app.toast.ThumbLoader;

import com.ixdafen.callback.BitmapListener;
import com.ixdafen.lib.connection.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.recording.PhotoRecorder;
import com.ixdafen.media.recording.RecorderFactory;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.device.record.IdleRecordState;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.PreviewWidget;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.MediaUtils;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.rxdrone.util.SpeechHelper;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.utils.Code;

import java.io.File;
import java.util.Map;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoFragment extends BaseFragment implements View.OnClickListener,
        OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>,
        VideoExporter.ExportListener {
    private int currentMode = -1;
    RxMapView mapView;
    private boolean active;
    private LinearLayout bottomPanel;

    ImageView flyImage;
    VideoDecoder videoDecoder;
    private boolean isRtspMode;
    private TextView gpsModeText;
    private TextView gpsFlightModeText;
    private boolean dismissPending;
    private IjkVideoView videoView;
    private ManualView manualView;
    private RelativeLayout conTrimLayout;
    private MicroTrimView microTrimView;
    /**
     * These defaults are passed to setGlSurfaceSize when the player starts.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;

    ImageView rockerOptionImage;
    ImageView musicIcon;
    AppCompatImageButton actionButton;
    private AppCompatButton confirmButtonA;
    AppCompatImageButton rockerToggleButton;
    AppCompatImageButton classicalButton;
    ImageView extraControlImage;
    private TextView titleText;
    ImageView gpsDroneWeixingImage;
    ImageView backgroundCtrlImage;
    private TextView distanceText;
    private TextView rockerHintText;
    private TextView dialogText;
    private TextView speedInfoText;
    private TextView primaryInfoText;
    private TextView heightInfoText;
    private TextView musicNameText;
    private RelativeLayout bottomLayout;
    private TextView exportProgressText;
    private View cameraOverlay;
    private View coverView;
    private PreviewWidget zoomPopup;
    private MotionView motionView;
    private View overlayView;
    private boolean isRecording;
    private boolean playerStarted = false;
    private boolean previewFailed = false;
    private RadioGroup firstRadioGroup;
    private RadioGroup secondRadioGroup;
    private MultiRadioGroup firstMultiRadioGroup;
    private MultiRadioGroup secondMultiRadioGroup;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private int filterMode = 0;

    private RealtimeStream realtimeStream;
    private PhotoRecorder captureHelper;
    Bitmap capturedBitmap;

    private NotifyDialog cardTipDialog;
    private boolean drawLineEnabled;
    private boolean classicalSelected;

    private boolean rockerEnabled;
    private boolean channel2Clamped;

    private ProtocolBase droneController;
    private boolean landingMode;
    private boolean useImperialUnits;

    /**
     * Both the text and flightStatus are updated inside a runnable posted to uiHandler, so this
     * can be called from any thread. The new flightStatus is only set once the runnable runs.
     */
    public void updateGpsModeText(final int mode) { //机控模式
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // currentMode starts at -1 on every update, so modes 0, 1, 5 and unknown values
                // leave it at -1. Only follow (2 -> 0), surround (3 -> 1) and waypoint (4 -> 2)
                // set it.
                currentMode = -1;
                if (mode == 0) {
                    if (droneController.getDroneInfo().modeType == 1) { //gps普通模式
                        gpsModeText.setText(R.string.gps_gps_mode);
                    } else if (droneController.getDroneInfo().modeType == 2) { //定高模式
                        gpsModeText.setText(R.string.althold);
                    } else {
                        gpsModeText.setText(R.string.gps_control);
                    }
                    droneController.flightStatus = 0;
                } else if (mode == 1) {
                    gpsModeText.setText(R.string.gps_return);
                    droneController.flightStatus = 0;
                } else if (mode == 2) {
                    gpsModeText.setText(R.string.gps_follow);
                    SoundPlayer.getInstance().playVoice(12);
                    droneController.flightStatus = 3;
                    currentMode = 0;
                } else if (mode == 3) {
                    gpsModeText.setText(R.string.gps_surround);
                    droneController.flightStatus = 1;
                    currentMode = 1;
                } else if (mode == 4) {
                    gpsModeText.setText(R.string.gps_waypoint);
                    droneController.flightStatus = 2;
                    currentMode = 2;
                } else if (mode == 5) {
                    gpsModeText.setText(R.string.gps_cruise);
                    droneController.flightStatus = 0;
                }
            }
        });
    }

    Song currentSong; //当前选择的音乐

    public int countdownDuration = 0;
    boolean isSongPlaying = false;
    String lastPhotoPath = "";
    String audioPath;

    /**
     * With no realtime stream this does nothing. The recorder is built once from the stream mode's
     * live format and reused, but its player listener is registered again on every call.
     */
    private void takePhoto(boolean fullSize) {
        if (realtimeStream == null)
            return;
        if (captureHelper == null) {
            int streamMode = application.getCameraConfig().getStreamMode();
            String liveFormat = MediaUtils.getLiveFormat(streamMode);
            captureHelper = RecorderFactory.createPhotoRecorder(realtimeStream, liveFormat);
        }
        realtimeStream.registerStreamListener(captureHelper.getPlayerListener());
        captureHelper.setOnCaptureListener(new BitmapListener() {
            @Override
            public void onFailure() {
                LogHelper.setLogTag(getString(R.string.failure_photo));
            }

            @Override
            public void onCapture(Bitmap bp) {
                Logger.info(className, "bitmap getWidth= " + bp.getWidth() + " ,bitmap getHeight= " + bp.getHeight());
                if (captureHelper.isFullSize()) {
                    savePanorama(bp);
                    // Full size applies to one capture only and is cleared afterwards, so the next
                    // capture defaults to a normal photo.
                    captureHelper.setFullSize(false);
                } else {
                    lastPhotoPath = captureHelper.getOutputPath();
                    FileIoUtils.scanMediaFile(application.getApplicationContext(),
                            new File(captureHelper.getOutputPath()), "image/jpeg");

                    // The bitmap is kept only while it is still usable. Message 2569 tells
                    // uiHandler to pick it up from capturedBitmap.
                    if (bp != null && !bp.isRecycled()) {
                        capturedBitmap = bp;
                        uiHandler.sendEmptyMessage(2569);
                    }
                }
                // Unregistering after each capture stops stream frames from reaching the recorder
                // between shots.
                realtimeStream.unregisterStreamListener(captureHelper.getPlayerListener());
                captureHelper.stop();
            }
        });

        captureHelper.setFullSize(fullSize);
        captureHelper.start();

    }


    private void stopStream(boolean sendCommand) {
        application.releaseDevice();
    }

    private void handleCommandError(CmdInfo cmdInfo) {
        Logger.debug(className, "handleCommandError " + cmdInfo);
        // Error types 11, 16 and 17 are handled by code regardless of topic. All other error types
        // are then told apart by topic.
        switch (cmdInfo.getErrorType()) {
            case 11:
                LogHelper.setLogTag(getString(R.string.open_file_failed));
                break;
            case 17:
                // previewFailed is set before the stream is stopped, so anything reacting to the
                // stop can already see the failure.
                previewFailed = true;
                LogHelper.setFilePath(getString(R.string.preview_failed));
                stopRealtimeStream();
                break;
            case 16:
                // The device rejected the rear camera, so the config falls back to camera index 0.
                application.getCameraConfig().setCameraIndex(0);
                Logger.warning(className, "The device does not support rear camera");
                break;
            default:
                switch (cmdInfo.getTopic()) {
                    case "MULTI_COVER_FIGURE":
                        Logger.debug(className, "data : " + cmdInfo.toString());
                        break;
                    case "VIDEO_CYC_SAVEFILE":
                        Logger.warning(className, "CYC SAVE VIDEO failed, reason : "
                                + Code.getCodeDescription(cmdInfo.getErrorType()));
                        LogHelper.setLogTag(getString(R.string.cyc_save_video_failed));
                        break;
                    default:
                        Logger.debug(className, "Device command error:" + cmdInfo);
                        break;
                }
                break;
        }
    }

    private void updateModeInfo(int mode) {
        double scale = 1;
        String unitStr = "m";
        if (useImperialUnits) {
            unitStr = "ft";
            // There are 3.28 feet per metre. For example, a 10 m radius is shown as 32.8ft.
            scale = 3.28;
        }
        if (mode == 0) { //环绕
            speedInfoText.setVisibility(View.VISIBLE);
            primaryInfoText.setText(application.getString(R.string.gps_surround_radius) + mapView.selfPoint.offset * scale + unitStr);
            heightInfoText.setText(application.getString(R.string.gps_surround_height) + mapView.selfPoint.limit * scale + unitStr);
            speedInfoText.setText(application.getString(R.string.gps_surround_speed) + mapView.selfPoint.step * scale + unitStr + "/s");
        } else if (mode == 1) { //航点
            // Waypoint fields are shown only when selectedIndex points inside the list. With no
            // waypoints, the texts keep their previous values.
            if (mapView.waypoints.size() > mapView.selectedIndex) {
                primaryInfoText.setText(application.getString(R.string.gps_standing_time) + mapView.waypoints.get(mapView.selectedIndex).mode * scale + "s");
                heightInfoText.setText(application.getString(R.string.gps_standing_height) + mapView.waypoints.get(mapView.selectedIndex).level * scale + unitStr);
                speedInfoText.setText(application.getString(R.string.gps_surround_speed) + mapView.waypoints.get(mapView.selectedIndex).step * scale + unitStr + "/s");
            }
            // In waypoint mode the speed line is shown only when controlMode is 3.
            if (application.controlMode == 3) {
                speedInfoText.setVisibility(View.VISIBLE);
            } else {
                speedInfoText.setVisibility(View.GONE);
            }
        } else if (mode == 2) { //巡航
            bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    public void sendFlightMode(int fm) {
        // what 2580 with arg1 2 carries the flight mode in arg2, so uiHandler applies it on its
        // own thread.
        Message msg = new Message();
        msg.what = 2580;
        msg.arg1 = 2;
        msg.arg2 = fm;
        uiHandler.sendMessage(msg);
    }

    public void showNoCardDialog() { //无tf卡录像弹框
        startRecordingSession();
        // The dialog is built once and reused on later calls.
        if (cardTipDialog == null) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_tips);
            builder.setMessage(R.string.no_card_record_tip);

            builder.setRefuseButton(R.string.dialog_cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecordingSession();
                }
            });

            cardTipDialog = builder.build();
            // Not cancelable, so the dialog can only be closed with one of its buttons.
            cardTipDialog.setCancelable(false);
        }
        if (!cardTipDialog.isShowing()) {
            getActivity();
        }
    }

    public void sendWaypoint(int i) {
        ProtocolBase controller;
        if (i < mapView.waypoints.size()) {
            CaptureSettings wp = mapView.waypoints.get(i);
            CoordinateUtil.Coordinate coordinate = mapView.convertCoordinate(wp.latitude, wp.longitude);
            // Degrees are scaled by 1E7 and truncated toward zero to fit an int. For example,
            // 22.5431234 becomes 225431234. Even 180 degrees gives 1800000000, which is still
            // below Integer.MAX_VALUE.
            int lat = (int) (coordinate.getLatitude() * 1E7);
            int lng = (int) (coordinate.getLongitude() * 1E7);

            controller = droneController;
            controller.sendFullFrameAlt(lat, lng, wp.getLevel(), wp.getMode(), wp.step, i);
        }
        // This runs whether or not the index was in range, so an out-of-range index still enables
        // the light but sends no frame.
        controller = droneController;
        controller.setLightEnabled(true);
    }

    public void setupRockerController() {
        rockerEnabled = true;
        motionView.setVisibility(View.GONE);
        // The right rudder starts centred at 128,128, the same value onReset restores.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setRight(MainApplication.getInstance().getRightMode());
        manualView.setSpeed(2);
        manualView.setRockerMode(true);
        manualView.setMsgCallback(new MessageHandlerCallback() {
            @Override
            public void onMessage(Message message) {
                if (message.what == 131078) {
                    Bundle bundle = message.getData();
                    if (manualView.getVisibility() == View.VISIBLE) {
                        // The bundle keys and the controller setters are not paired by number:
                        // Channel2 feeds setChannelOneRaw, Channel4 feeds setChannelThreeRaw and
                        // Channel3 feeds setChannelFourRaw. Any change to either side must keep
                        // this pairing.
                        int channelOneRaw = bundle.getInt("Channel1");
                        droneController.setChannelOneTrim(channelOneRaw);
                        int channelTwoRaw = bundle.getInt("Channel2");
                        // Channel 2 values above the centre are ignored while clamped
                        if (!channel2Clamped || channelTwoRaw <= 128) {
                            droneController.setChannelOneRaw(bundle.getInt("Channel2"));
                        }
                        droneController.setChannelThreeRaw(bundle.getInt("Channel4"));
                        droneController.setChannelFourRaw(bundle.getInt("Channel3"));
                    }
                }
            }

            @Override
            public void onReset(Message message) {
                // Reset puts every channel back to 128, the same centre used for the right rudder
                // point and for the Channel 2 clamp.
                droneController.setChannelOneTrim(128);
                droneController.setChannelOneRaw(128);
                droneController.setChannelThreeRaw(128);
                droneController.setChannelFourRaw(128);
            }
        });
    }

    public void updateLockState(final int state) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lock button is shown as active for spinning (1) and landing (2), and
                // inactive for stopped (0) and unknown states.
                updateLockButton(state == 1 || state == 2);
                if (state == 0) { //停浆
                    flyImage.setImageResource(R.mipmap.btn_rising);
                    landingMode = false;
                    ThumbLoader.showToast(R.string.gps_lock);
                } else if (state == 1) { //转浆
                    landingMode = false;
                    ThumbLoader.showToast(R.string.gps_unlock);
                } else if (state == 2) { //降落
                    flyImage.setImageResource(R.mipmap.btn_comland);
                    landingMode = true;
                }
            }
        });
    }

    public void onVideoStopped() {
        // The flag is set before stopping, so a command error that comes back afterwards clears it
        // in onCommand.
        dismissPending = true;
        stopRealtimeStream();
    }

    public void updateGpsStatus(final int status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == 0) { //没对准
                    gpsFlightModeText.setText(R.string.gps_notfine_mode);
                } else if (status == 1) {
                    gpsModeText.setText(R.string.gps_gps_mode);
                    if (droneController.getDroneInfo().gpsFine) {
                        gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing_fine);
                    } else {
                        gpsDroneWeixingImage.setImageResource(R.mipmap.bg_weixing);
                    }
                } else if (status == 2) {
                    gpsModeText.setText(R.string.althold);
                    gpsDroneWeixingImage.setImageResource(R.mipmap.btn_fisheye_gps);
                } else if (status == 3) { //gps姿态
                    gpsFlightModeText.setText(R.string.gps_posture);
                } else if (status == 4) {
                    gpsFlightModeText.setText(R.string.gps_height_mode);
                }
            }
        });
    }

    private void startPlayer(final String url) {
        // A missing view or URL skips only the player setup. The background change and the delayed
        // screen-mode update below still run.
        if (videoView == null || TextUtils.isEmpty(url)) {
            Logger.debug(className, "init player failed");
        } else {
            cameraOverlay.setVisibility(View.VISIBLE);
            videoView.clearTextureRenderer(false);
            Logger.info(className, "ConnectdDevice- Init Player. url=" + url);
            Uri uri = Uri.parse(url);
            // The native libraries must be loaded before the native profiling call and before the
            // view starts playback.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerStarted = true;
            videoView.setGlSurfaceSize(videoWidth, videoHeight);
            videoView.setRealtime(true);
            videoView.setVideoURI(uri);

            // Device rotation is applied only in stream mode 1. Every other stream mode plays
            // unrotated.
            if (application.getCameraConfig().getStreamMode() == 1) {
                videoView.setRotationMode(application.getDeviceConfig().getRotation());
                videoView.setScreenMode(0);
            } else {
                videoView.setRotationMode(0);
                videoView.setScreenMode(0);
            }
            videoView.start();
            videoView.setMode(0);
            videoView.setFilter(filterMode);
            videoView.setFrameRate(getFps(application.getCameraConfig().getStreamMode()));
            if (application.getDeviceConfig().isEnabled()) {
                // The processor and detector are started only when the device config is enabled.
                // The detector and decoder also need preview mode 1.
                startVideoProcessor();
                if (application.getCameraConfig().getPreviewMode() == 1) {
                    initDetector();
                    videoDecoder.startDecoding(false);
                }
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundCtrlImage.setImageResource(R.color.black);
                    // A fully transparent background colour plus alpha 0 hides the button's
                    // background while leaving the button in place.
                    confirmButtonA.setBackgroundColor(0x00000000);
                    confirmButtonA.getBackground().setAlpha(0x00);
                }
            });
        }
        // After 500 ms, a portrait request (Android's requested orientation 1) switches to screen
        // mode 4, and anything else uses mode 0. The activity check covers a fragment that was
        // detached in the meantime.
        uiHandler.postDelayed(new Runnable() { //UI更新屏幕展示
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().getRequestedOrientation() == 1) {
                    videoView.setScreenMode(4);
                } else {
                    videoView.setScreenMode(0);
                }
            }
        }, 500);
    }


    private void updateMusicSelection(boolean selected) {
        // The selection cannot change while recording, so the countdown stays fixed for the whole
        // recording.
        if (isRecording) {
            return;
        }
        if (selected) {
            // Selecting with no current song changes nothing.
            if (currentSong == null) {
                return;
            }
            isSongPlaying = true;
            countdownDuration = currentSong.d;
            // Values above 100000 are shortened by 15000. For example, 120000 gives a countdown of
            // 105000, while 90000 is used unchanged.
            if (countdownDuration > 100000) //很长的音频时间
            {
                countdownDuration = currentSong.d - 15000;
            }
            // An empty song name is shown as blank rather than falling back to the select-music
            // label.
            musicNameText.setText(TextUtils.isEmpty(currentSong.b) ? "" : currentSong.b);
            musicIcon.setImageResource(R.mipmap.ic_cancle_et_x);

        } else {
            isSongPlaying = false;
            musicNameText.setText(R.string.select_music);
            countdownDuration = 0;
            musicIcon.setImageResource(R.mipmap.music_select);
        }
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }
        String topic = cmdInfo.getTopic();
        // Keep-alive and topic-less commands are dropped here, so they never reset the recording
        // state or reach either handler.
        if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
            return;
        }
        // Any non-zero error resets the device recording state to idle before the error is
        // handled, whatever the topic.
        if (cmdInfo.getErrorType() != 0) {
            DeviceRecording.INSTANCE.setState(new IdleRecordState());
            if (dismissPending) {
                dismissPending = false;
            }
            handleCommandError(cmdInfo);
        } else {
            handleCommand(cmdInfo);
        }
    }

    private void connectStream() {
        int protocolType = application.getDeviceConfig().getProtocolType();
        if (protocolType < 0) {
            Logger.debug(className, "Unknown protocol:" + protocolType);
            return;
        }
        // Protocol 0 keeps 2229. Protocol 1 picks 2224 for stream mode 0 and 2225 for any other
        // stream mode.
        int port = 2229;
        if (application.getDeviceConfig().getProtocolType() == 1) {
            if (application.getCameraConfig().getStreamMode() == 0) {
                port = 2224;
            } else {
                port = 2225;
            }
        }
        realtimeStream = SpeechHelper.createStream(protocolType);
        realtimeStream.registerStreamListener(realtimeListener);
        Logger.info(className, "ConnectdDevice- createStream==========protocol=" + protocolType + ", port=" + port
                + ", " + realtimeStream.isReceiving());
        // A stream that is already receiving is left alone, so this method never opens a second
        // one.
        if (!realtimeStream.isReceiving()) {
            boolean ret = false;
            if (protocolType == 0) {
                String address = DeviceClientHolder.getClient().getAddress();
                // Protocol 0 needs the device address. Without one, ret stays false and the stream
                // is closed below.
                if (!TextUtils.isEmpty(address)) {
                    ret = realtimeStream.create(port, address);
                } else {
                    Logger.debug(className, "IP is null");
                }
            } else if (protocolType == 1) {
                ret = realtimeStream.create(port);
            } else {
                Logger.debug(className, "Unknown protocol:" + protocolType);
            }
            if (ret) { // 创建数据流成功
                realtimeStream.setSoTimeout(5000);
                realtimeStream.useDeviceTimestamp(true);
                // This must follow create() and the timeout settings, and it comes before
                // openRealtimeStream().
                realtimeStream.configure(6666, 1234); // 设置自定义的配置标识，并打开视频流数据
                openRealtimeStream();
            } else { // 创建数据流失败
                realtimeStream.close();
                Logger.debug(className, "Create client failed");
            }
        } else {
            Logger.warning(className, "It's streaming");
        }
    }

    @Override
    public void onSuccess2(String s, String s1) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                exportProgressText.setVisibility(View.GONE);
            }
        });
        File file = new File(s1);
        File file2 = null;
        if (s != null) {
            file2 = new File(s);
            if (file2.isFile()) {
            }
        }
        // The exported file at s1 is added to the media store as video/mp4.
        FileIoUtils.scanMediaFile(getActivity().getApplicationContext(), new File(s1), "video/mp4");
    }

    @Override
    public void onError2() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                exportProgressText.setVisibility(View.GONE);
            }
        });
        // On error, audioPath is scanned as video/mp4. A null audioPath reaches the File
        // constructor here.
        FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(audioPath), "video/mp4");
    }

    private void setRockerVisible(boolean show, boolean v2) {
        if (show) {
            // The rocker mode comes from the saved preference, defaulting to 0. Only values 0 to 3
            // pick a mode. Other values show the view without changing its mode.
            int saveMode = PrefsUtil.getPrefs(application.getApplicationContext())
                    .getInt("rocker_mode_code", 0);
            int mode = saveMode;
            manualView.setVisibility(View.VISIBLE);
            if (mode == 0) {
                manualView.setRockerMode(true);
            } else if (mode == 1) {
                manualView.setClassicalMode(true);
            } else if (mode == 2) {
                manualView.setMotionMode(true);
            } else if (mode == 3) {
                manualView.setHiddenMode(true);
            }
            classicalSelected = false;
            rockerEnabled = true;
            rockerOptionImage.setSelected(false);
            classicalButton.setSelected(classicalSelected);
            if (!application.hasGps)
                rockerHintText.setVisibility(View.VISIBLE);
            rockerToggleButton.setImageResource(R.mipmap.btn_on);
            // Trim controls appear only when the camera config is not in local mode.
            if (!application.getCameraConfig().isLocalMode()) {
                conTrimLayout.setVisibility(View.VISIBLE);
                microTrimView.setVisibility(View.VISIBLE);
            }
            // v2 also toggles the fly button. The extra control image follows it only when GPS is
            // present.
            if (v2) {
                flyImage.setVisibility(View.VISIBLE);
                if (application.hasGps)
                    extraControlImage.setVisibility(View.VISIBLE);
            }
        } else {
            manualView.setVisibility(View.INVISIBLE);
            // Hiding the rockers also turns off line drawing and the gun flag, so both start off
            // the next time they are shown.
            drawLineEnabled = false;
            manualView.setGun(false);
            manualView.setDrawLineEnable(drawLineEnabled);
            rockerHintText.setVisibility(View.INVISIBLE);
            rockerToggleButton.setImageResource(R.mipmap.btn_off);
            conTrimLayout.setVisibility(View.GONE);
            microTrimView.setVisibility(View.GONE);
            if (v2) {
                flyImage.setVisibility(View.GONE);
                if (application.hasGps)
                    extraControlImage.setVisibility(View.GONE);
            }
        }
    }

    //缩放级别选择器
    private void showPopupMenu(View anchor) {
        int streamMode = application.getCameraConfig().getStreamMode();
        boolean recording = DeviceRecording.INSTANCE.isRecording();
        Map<Integer, Integer> levels = LanguageUtil.getLevelMap(isRtspMode, recording, streamMode);
        // A null map means there are not enough zoom levels to offer, so no popup is shown.
        if (levels == null) {
            Logger.debug(className, "showPopupMenu: levels <=1 ");
            return;
        }
        // Any existing popup is dismissed first, so only one zoom popup is ever open.
        if (zoomPopup != null) {
            zoomPopup.dismiss();
            zoomPopup = null;
        }
        zoomPopup = new PreviewWidget(getContext(), levels);
        zoomPopup.setOnPopItemClickListener(progressListener);
        zoomPopup.show(anchor);
    }
}
