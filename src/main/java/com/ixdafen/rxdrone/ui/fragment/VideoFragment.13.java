package com.ixdafen.rxdrone.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.core.command.CommandCallback;
import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.core.projection.ScreenProjector;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.adapter.PagerSettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.CircleImageView;
import com.ixdafen.rxdrone.ui.widget.FrameStabilizer;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FlipCommands;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.SpeechHelper;
import com.ixdafen.rxdrone.util.ToastUtil;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.rxdrone.video.record.IdleRecordingOperation;
import com.ixdafen.rxdrone.video.record.LocalRecording;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.nortavel.ImageStitcher;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener,
        CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {
    /**
     * Distinct what codes keep these messages apart on uiHandler. MSG_SET_PANO_GO is cleared by
     * resetPanoramaState.
     */
    private static final int MSG_INIT_PLAYER = 2580;
    private static final int MSG_CMD_RESULT_PHOTO = 2581;
    private static final int MSG_VIDEO_RECORD_TIME = 2583;
    private static final int MSG_SET_PANO_GO = 2592;
    ImageView backgroundCtrlImage;
    private IjkVideoView videoView;
    boolean frontCamera;
    private boolean motionDisabled;
    private boolean flipPending;
    private SeekBar seekBar;
    ImageView selectIcon;
    private boolean lockState;
    private RealtimeStream realtimeStream;
    private CommandCallback commandCallback;
    private IntercomManager intercomManager;
    private RadioGroup radioGroup;
    private StreamRecorder streamRecorder;
    private ScreenProjector screenProjector;
    ImageView lockIcon;
    private boolean screenProjecting;
    private RadioButton leftRadio;
    private boolean isRtspMode;
    private RadioButton middleRadio;
    private TextView statusText;
    private boolean talking;
    private TextView detailText;
    private boolean adjustResolution;
    private RadioButton rightRadio;
    private boolean cameraSwitching;
    VideoDecoder cameraPanel;
    private View rootView;
    FrameStabilizer eisController;
    private ProtocolBase droneController;
    private SeekBar countdownBar;
    private boolean started;
    TextView countdownLabel;
    TextView countdownText;
    private RelativeLayout videoContainer;
    private LinearLayout bottomPanel;
    private CountdownTask countdownTimer;
    private ViewPager viewPager;
    RecyclerView thumbnailList;
    private PagerTabStrip pagerTabStrip;
    private TextView emptyLabel;
    boolean panoramaRunning;
    private View settingsPanel;
    private View overlayView;
    private PagerSettingAdapter settingAdapter;
    private LinearLayout toolbarLayout;
    private ImageStitcher openCvProcessor;
    private SwitchButton switchButton;
    private ManualView manualView;
    private MotionView motionView;
    private boolean channel2Clamped;
    private CircleImageView circleImageView;
    RxMapView mapView;
    private NotifyDialog notifyDialog;
    private View guideView;
    private boolean isRecording;
    /**
     * Camera mode 1 inverts the vertical joystick channel in onMove.
     */
    private int cameraMode = 1;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * resetPanoramaState restores these two to 0 and 40.
     */
    private int countdown = 0;
    int countdownMax = 40;
    private int cameraType = 0;
    private boolean profiling = false;
    private boolean deferReconnect = false;
    /**
     * These scales start from a 1280x720 frame and are recalculated from the view size when a
     * stream reports its width and height.
     */
    private float scaleX = MainApplication.screenWidth / 1280;
    private float scaleY = MainApplication.screenHeight / 720;
    /**
     * The panorama chooser sets these two step values for each capture type.
     */
    int panoramaStep = 0;
    int frameStep = 1;

    /**
     * Shared icons are set first, then variant-specific ones fill slots 3, 6 and 7. Variant 3 also
     * overrides outer slot 4 and inner slots 0 and 3.
     */
    private void initCircleMenu() {
        circleImageView = (CircleImageView) rootView.findViewById(R.id.circle_image_view);
        circleImageView.setOuterIcon(0, getResources().getDrawable(R.mipmap.btn_gps_follow));
        circleImageView.setOuterIcon(1, getResources().getDrawable(R.mipmap.btn_gps_circle));
        circleImageView.setOuterIcon(2, getResources().getDrawable(R.mipmap.btn_gps_waypoint));
        circleImageView.setOuterIcon(4, getResources().getDrawable(R.mipmap.ic_add_dev));
        circleImageView.setOuterIcon(5, getResources().getDrawable(R.mipmap.btn_nohead));
        circleImageView.setInnerIcon(0, getResources().getDrawable(R.mipmap.btn_not_ui));
        circleImageView.setInnerIcon(1, getResources().getDrawable(R.mipmap.btn_vr));
        circleImageView.setInnerIcon(2, getResources().getDrawable(R.mipmap.btn_qiehuan));
        circleImageView.setInnerIcon(3, getResources().getDrawable(R.mipmap.btn_pano));
        int appVariant = MainApplication.appVariant;
        if (appVariant == 0) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_more_vision_obstacle));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (appVariant == 1) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.ic_add_dev));
        } else if (appVariant == 2) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.ic_add_dev));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_video_follow));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_plam_control));
        } else if (appVariant == 3) {
            circleImageView.setOuterIcon(3, getResources().getDrawable(R.mipmap.btn_zoom));
            circleImageView.setOuterIcon(4, getResources().getDrawable(R.mipmap.btn_speed_60));
            circleImageView.setOuterIcon(6, getResources().getDrawable(R.mipmap.btn_find));
            circleImageView.setOuterIcon(7, getResources().getDrawable(R.mipmap.btn_gesture));
            circleImageView.setInnerIcon(0, getResources().getDrawable(R.mipmap.btn_inverted));
            circleImageView.setInnerIcon(3, getResources().getDrawable(R.mipmap.btn_rocker));
        }
        circleImageView.setOnMenuClickListener(buttonListener);
    }

    public void initController() {
        droneController = ((MainActivity) getActivity()).controller;
    }

    private void cancelCountdown() {
        // The null check makes repeated calls harmless, and nulling the timer allows a fresh
        // countdown afterwards.
        if (countdownTimer != null) {
            countdownBar.setVisibility(View.GONE);
            countdownLabel.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Every call registers this fragment with the dispatcher again before opening the stream.
     */
    public void startPreview() {
        CommandDispatcher.getInstance().register(this);
        if (isRtspMode) {
            openRealtimeStream();
        } else {
            connectStream();
        }
    }

    public void stopPreview() {
        stopWidgetRecording();
        resetRecordingState();
        isRecording = false;
        // The stream listener is unregistered before the recorder is released, so the stream never
        // feeds a released recorder.
        if (streamRecorder != null) {
            realtimeStream.unregisterStreamListener(streamRecorder.getStreamListener());
            streamRecorder.release();
            streamRecorder = null;
        }
        // Local recording always returns to idle, even when no recorder was active.
        LocalRecording.INSTANCE.setState(new IdleRecordingOperation());
    }

    /**
     * 重置全景拍摄状态
     */
    final void resetPanoramaState() {
        // The dialog is dismissed only while showing, but the reference is always dropped so a new
        // one can be created.
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
        // Removing the pending go message stops a delayed panorama step from firing after the
        // reset.
        uiHandler.removeMessages(MSG_SET_PANO_GO);
        countdown = 0;
        countdownMax = 40;
    }

    private GpsCaliDialog panoramaDialog;

    /**
     * 显示全景拍摄模式选择界面
     */
    private void showPanoramaDialog(int position) {
        // Tapping again while a panorama is running cancels it and clears its files instead of
        // reopening the chooser.
        if (panoramaRunning) {
            // 全景拍摄进行中时停止
            clearFileList();
            deletePanoTempFiles();
            return;
        }
        // The dialog and its listener are built once and reused on later taps.
        if (panoramaDialog == null) {
            panoramaDialog = new GpsCaliDialog(getActivity(), new GpsCaliDialog.OnCaliSelectListener() {
                @Override
                public void onCaliSelected(int type, int position) {
                    SoundPlayer.getInstance().playEffect(2);
                    // Types 0 and 1 start a capture at once. Types 2 and 3 only set the step
                    // values and capture nothing yet.
                    if (type == 0 || type == 1) {
                        thumbnailList.setVisibility(View.VISIBLE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        emptyLabel.setText(R.string.pano_msg_2);
                        panoramaStep = 0;
                        frameStep = 1;
                        panoramaRunning = true;
                        takePhoto(true);
                        ToastUtil.showToast(getString(R.string.pano_msg_0));
                    } else if (type == 2) {
                        panoramaStep = 0;
                        frameStep = 2;
                    } else if (type == 3) {
                        panoramaStep = 2;
                        frameStep = 1;
                    }
                }
            }, -1);
        }
        // Clearing the selection each time keeps the previous choice from showing as already
        // picked.
        panoramaDialog.setSelectedIndex(-1);
        panoramaDialog.showWithTexts(position, getString(R.string.text_panorama_0),
                getString(R.string.text_panorama_1),
                getString(R.string.text_panorama_2),
                getString(R.string.text_panorama_3));
    }

    /**
     * arg1 is always 1 and arg2 carries the result. Sending through uiHandler makes this callable
     * from any thread.
     */
    public void notifyInitPlayer(int res) {
        Message msg = new Message();
        msg.what = MSG_INIT_PLAYER;
        msg.arg1 = 1;
        msg.arg2 = res;
        uiHandler.sendMessage(msg);
    }

    public void notifyRecordTime(int arg) {
        Message msg = new Message();
        msg.what = MSG_VIDEO_RECORD_TIME;
        msg.arg1 = arg;
        uiHandler.sendMessage(msg);
    }

    /**
     * 释放播放器，并恢复控制界面背景图。
     */
    private void deinitPlayer() {
        Logger.warning(className, "ConnectdDevice- deinit Player");
        // The player is stopped before release and before its service is cleared. The camera panel
        // and stabilizer are stopped only while the device is still connected.
        if (videoView != null) {
            videoView.stopAndRelease();
            videoView.releasePlayer(true);
            videoView.clearPlayerService();
            if (application.getConnection().isConnected()) {
                // The camera panel runs only in video mode 1, so it is stopped only then.
                if (application.getDeviceSettings().getVideoMode() == 1) {
                    if (cameraPanel != null) {
                        cameraPanel.stop();
                    }
                }
                if (eisController != null) {
                    eisController.stop();
                }
            }
        }
        // Profiling is ended only if it was started, but the flag is always reset.
        if (profiling) {
            IjkMediaPlayer.native_profileEnd();
        }
        profiling = false;
        // With no activity, for example after detaching, the background reset is skipped.
        if (getActivity() != null) {
            // The background image is reset on the UI thread, since this method can be called from
            // other threads.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MainApplication.appVariant == 0) {
                        // A background index outside 0 to 3 leaves the current image unchanged.
                        if (MainApplication.backgroundIndex == 0) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_0);
                        } else if (MainApplication.backgroundIndex == 1) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_1);
                        } else if (MainApplication.backgroundIndex == 2) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_2);
                        } else if (MainApplication.backgroundIndex == 3) {
                            backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_3);
                        }
                    } else if (MainApplication.appVariant == 1) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
                    } else if (MainApplication.appVariant == 2) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
                    } else if (MainApplication.appVariant == 3) {
                        backgroundCtrlImage.setImageResource(R.mipmap.bg_background_4drc);
                    }
                }
            });
        }
    }

    /**
     * 更新解锁按钮图标
     */
    private void updateLockIcon(boolean isLock) {
        // A true value shows the btn_unlock image. The state is stored after the icon changes.
        if (isLock) {
            lockIcon.setImageResource(R.mipmap.btn_unlock);
        } else {
            lockIcon.setImageResource(R.mipmap.btn_lock);
        }
        lockState = isLock;
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (RxMapView) rootView.findViewById(R.id.rxmap);
        mapView.init(savedInstanceState, new RxMapView.MapCallback() {
            @Override
            public boolean onMarkerClick(int type) {
                // In mode 6, marker taps are consumed without toggling the panel or updating mode
                // info.
                if (application.mode == 6) {
                    return true;
                }
                if (bottomPanel.getVisibility() != View.VISIBLE) {
                    bottomPanel.setVisibility(View.VISIBLE);
                } else {
                    bottomPanel.setVisibility(View.GONE);
                }
                updateModeInfo(type);
                return true;
            }

            @Override
            public boolean onMapClick() {
                // Returns false only when this click hid the bottom panel.
                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.setVisibility(View.GONE);
                    return false;
                }
                return true;
            }

            @Override
            public boolean onMapPointClick(double lon, double lat) {
                return false;
            }

            @Override
            public boolean onMarkerNameClick(String name) {
                return false;
            }
        });
    }

    /**
     * 处理设备命令回调
     */
    private void handleCommand(CmdInfo cmdInfo) {
        switch (cmdInfo.getTopic()) {
            case "FLIGHT_FLIP":
                // A flip is sent only while one is pending. If "fsd" is missing, the request stays
                // pending for the next FLIGHT_FLIP; a non-numeric value throws from
                // Integer.valueOf.
                if (flipPending && cmdInfo.getParams() != null) {
                    String flip = cmdInfo.getParams().get("fsd");
                    if (flip != null) {
                        int intValue = Integer.valueOf(flip);
                        FlipCommands.getInstance().sendFlip(intValue, new SendResponse() {
                            @Override
                            public void onResponse(Integer integer) {
                            }
                        });
                        // Clearing the flag right after sending ensures one request produces at
                        // most one flip.
                        flipPending = false;
                    }
                }
                break;
            case "OPEN_PULL_RT_STREAM":
            case "OPEN_RT_STREAM":
                frontCamera = application.getDeviceSettings().getCameraType() == 0;
                String encodeType = cmdInfo.getParams().get("format");
                String frameRate = cmdInfo.getParams().get("fps");
                String sampleRate = cmdInfo.getParams().get("rate");
                String width = cmdInfo.getParams().get("w");
                String height = cmdInfo.getParams().get("h");
                // Width and height are updated independently and only from digit-only strings, so
                // a missing or malformed value keeps the previous size and scale.
                if (!TextUtils.isEmpty(width) && TextUtils.isDigitsOnly(width)) {
                    videoWidth = Integer.parseInt(width);
                    // The scale maps stream pixels to view pixels. For example, a 1920 px wide
                    // view showing a 1280 px stream gives 1.5.
                    scaleX = videoView.getWidth() / (float) videoWidth;
                }
                if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height)) {
                    videoHeight = Integer.parseInt(height);
                    scaleY = videoView.getHeight() / (float) videoHeight;
                }
                Logger.info(className, "ConnectdDevice- isFrontCamera: " + frontCamera + ", Open result:" + cmdInfo);
                SharedPreferences sharedPreferences;
                // The front and rear cameras keep separate stream settings, chosen by camera type
                // 0 versus any other type.
                if (frontCamera) {
                    sharedPreferences = PrefsUtil.getPreferences("front_view_info");
                } else {
                    sharedPreferences = PrefsUtil.getPreferences("rear_view_info");
                }
                realtimeStream = SpeechHelper.getRealtimeStream(application.getConnection().getClient());
                // The stored resolution is applied only when live_v_format is 0. Frame rate and
                // sample rate are always applied, defaulting to 30 fps and 8000 Hz.
                if (sharedPreferences.getInt("live_v_format", 0) == 0) {
                    int w = sharedPreferences.getInt("live_v_width", 640);
                    int h = sharedPreferences.getInt("live_v_height", 480);
                    realtimeStream.setResolution(w, h);
                }
                realtimeStream.setFrameRate(sharedPreferences.getInt("live_v_fps", 30));
                realtimeStream.setSampleRate(sharedPreferences.getInt("live_a_sample", 8000));
                // The player reads from a local loopback address, not directly from the device
                // address.
                startPlayer("tcp://127.0.0.1:6789");
                if (!application.getDeviceSettings().isDualCamera()) {
                    updateDeviceName();
                }
                // Opening a stream completes any pending camera switch.
                if (cameraSwitching) {
                    cameraSwitching = false;
                }
                break;
            case "CLOSE_PULL_RT_STREAM":
            case "CLOSE_RT_STREAM":
                if (cmdInfo.getParams() != null) {
                    boolean result = "1".equals(cmdInfo.getParams().get("status"));
                    Logger.warning(className, "ConnectdDevice- close rt stream result : " + result + ", isAdjustResolution=" + adjustResolution + ", isSwitchCamera=" + cameraSwitching);
                    // The stream is reopened only when the close succeeded and was caused by a
                    // resolution change or a camera switch. Other closes leave the preview
                    // stopped.
                    if (result && (adjustResolution || cameraSwitching)) {
                        Logger.debug(className, "close=ok=" + cmdInfo.getTopic());
                        if (adjustResolution) {
                            adjustResolution = false;
                        }
                        // deferReconnect skips exactly one reconnect. It is cleared here, so the
                        // next qualifying close reconnects again.
                        if (!deferReconnect) {
                            connectStream();
                        } else {
                            if (cameraSwitching) {
                                cameraSwitching = false;
                            }
                            deferReconnect = false;
                            updateDeviceName();
                        }
                    }
                }
                break;
            case "SD_STATUS":
                Logger.info(className, "tf status=" + cmdInfo);
                checkTfCard();
                break;
            case "VIDEO_CTRL":
                Logger.info(className, "VIDEO_CTRL" + cmdInfo);
                break;
            case "APP_TAKE_PHOTO":
                break;
            case "APP_VIDEO_REC":
                if (isRtspMode) {
                    ToastUtil.showLongToast(getString(R.string.not_supported_in_rtsp_mode));
                } else if (application.isCardInserted()) {
                    ToastUtil.showLongToast(getString(R.string.dialog_card_inserted));
                } else {
                    // When recording is reported on, the local recording state is read after 300
                    // ms instead of immediately.
                    if ("1".equals(cmdInfo.getParams().get("status"))) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean state = LocalRecording.INSTANCE.isRecording();
                            }
                        }, 300L);

                    } else {
                        boolean state = LocalRecording.INSTANCE.isRecording();
                    }
                }
                break;
            case "RT_TALK_CTL":
                if (cmdInfo.getParams() != null) {
                    talking = "1".equals(cmdInfo.getParams().get("status"));
                    if (talking) {
                        // The command callback is created lazily and this fragment registers as
                        // its listener once. The intercom send thread starts only when the
                        // callback state is 1.
                        if (commandCallback == null) {
                            commandCallback = CommandCallback.getInstance();
                            commandCallback.setListener(this);
                        }
                        if (commandCallback.getState() == 1) {
                            intercomManager = IntercomManager.getInstance(DeviceClientHolder.getClient().getAddress());
                            intercomManager.initSendThread();
                            intercomManager.setOnSendStateListener(this);
                        }
                    } else {
                        if (commandCallback != null) {
                            commandCallback.stop();
                        }
                        if (intercomManager != null) {
                            intercomManager.stopSendDataThread();
                        }
                    }
                    updateVoiceControlIcon();
                }
                break;
            case "NET_SCR":
                Logger.warning(className, " getTopic=" + cmdInfo.getTopic());
                if (cmdInfo.getParams() != null) {
                    screenProjecting = "1".equals(cmdInfo.getParams().get("status"));
                    // The projector is created and started only once, but every "on" status gives
                    // it a new SurfaceTexture.
                    if (screenProjecting) {
                        if (screenProjector == null) {
                            screenProjector = new ScreenProjector();
                            screenProjector.start();
                        }
                        screenProjector.setSurfaceTexture(new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
                    } else {
                        // On "off" the projector is stopped, released and dropped, so the next
                        // "on" builds a fresh one.
                        if (screenProjector != null) {
                            screenProjector.stop();
                            screenProjector.release();
                            screenProjector = null;
                            screenProjecting = false;
                        }
                    }
                    // After an "off" the projector is null, so this only runs while projecting.
                    if (screenProjector != null) {
                        screenProjector.setEnabled(screenProjecting);
                    }
                }
                break;

            case "FILES_DELETE":
                if (cmdInfo.getParams() == null) {
                    return;
                }
                String status = cmdInfo.getParams().get("path");
                if (!TextUtils.isEmpty(status)) {

                }
                break;

            case "PULL_VIDEO_STATUS"://后视图连接状态监听
                if (cmdInfo.getParams() == null) {
                    // Returning here leaves handleCommand entirely, so refreshDeviceSettings below
                    // is skipped when the message has no params.
                    return;
                }
                boolean isOnline = "1".equals(cmdInfo.getParams().get("status"));
                Logger.warning(className, "PULL_VIDEO_STATUS >>>is rear camera online=" + isOnline);
                if (isOnline) {
                    SharedPreferences preferences = PrefsUtil.getPreferences(application);
                    String key = LanguageUtil.getRearCameraKey(application);
                    boolean isRearCamera = preferences.getBoolean(key, false);
                    Logger.info(className, "is RearCamera=" + isRearCamera + ", " + cameraType);
                } else {
                    ToastUtil.showToast(getString(R.string.rear_camera_offline));
                    Logger.warning(className, "is playing " + isVideoPlaying() + ", mCameraType=" + cameraType);
                    // Recovery happens only if the rear camera (type 1) is playing when it goes
                    // offline. Otherwise only the toast is shown.
                    if (isVideoPlaying() && cameraType == 1) {
                        // In RTSP mode the camera type is switched back to 0 and the flag is
                        // persisted before restarting, so the restart opens the front camera.
                        if (isRtspMode) {
                            application.getDeviceSettings().setCameraType(0);
                            String language = LanguageUtil.getRearCameraKey(application);
                            PrefsUtil.putBoolean(application, language, true);
                        }
                        stopRealtimeStream();
                        // Preview restarts 250 ms after the stream is stopped.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPreview();
                            }
                        }, 250);
                    }
                }
                refreshDeviceSettings();
                break;
            case "VIDEO_CYC_SAVEFILE":
                if (cmdInfo.getParams() != null) {
                    boolean isSuccess = "1".equals(cmdInfo.getParams().get("status"));
                    Logger.warning(className, "cyc save video : " + isSuccess);
                    if (!isSuccess) ToastUtil.showToast(getString(R.string.cyc_save_video_failed));
                }
                break;
        }
    }

    public void notifyPhotoResult(int arg) {
        Message msg = new Message();
        msg.what = MSG_CMD_RESULT_PHOTO;
        msg.arg1 = arg;
        uiHandler.sendMessage(msg);
    }

    public boolean isIconSelected() {
        return selectIcon.isSelected();
    }

    public void initMotionView() {
        motionView.start8();
        motionView.setMsgCallback(new MessageHandlerCallback() {

            @Override
            public void onDown(Message msg) {//DOWN

                // Pressing down re-centers trim and the raw channels at 128, so a new drag always
                // starts from neutral.
                droneController.setChannelOneTrim(128);
                droneController.setChannelOneRaw(128);
                droneController.setChannelThreeRaw(128);
                droneController.setChannelFourRaw(128);
            }

            @Override
            public void onMove(Message msg) {//MOVE
                // While motion is disabled, moves are ignored but onDown still re-centers the
                // channels.
                if (motionDisabled) {
                    return;
                }

                // Only this message code carries channel data. Other move messages are ignored.
                if (msg.what == 131077) {
                    Bundle bundle = msg.getData();
                    int Channel1 = bundle.getInt("Channel1");
                    int Channel2 = bundle.getInt("Channel2");
                    bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step");
                    if (cameraMode == 1) {
                        // In camera mode 1 the vertical axis is inverted before use, so a raw
                        // value of 200 becomes 55 and the center value 128 becomes 127.
                        Channel2 = 255 - Channel2;
                    }
                    if (manualView.getMotionState()) {
                        if (manualView.isLeftRudder()) {
                            droneController.setChannelOneTrim(Channel1);
                            // While channel2Clamped is set, values above 128 are dropped, not
                            // limited. For example 200 is ignored and the previous raw value stays
                            // in effect, while 100 is still sent.
                            if (channel2Clamped && Channel2 > 128) {

                            } else {
                                droneController.setChannelOneRaw(Channel2);
                            }
                            // The drawn point flips Channel2 back with 255 - Channel2, so in
                            // camera mode 1 it shows the raw joystick value: raw 200 is sent as 55
                            // but drawn at y = 200.
                            manualView.setLeftRudderPoint(new Point(Channel1, 255 - Channel2));
                        } else {
                            droneController.setChannelOneTrim(Channel1);
                            if (channel2Clamped && Channel2 > 128) {

                            } else {
                                droneController.setChannelOneRaw(Channel2);
                            }
                            manualView.setRightRudderPoint(new Point(Channel1, 255 - Channel2));
                        }
                    }
                }
            }
        });
    }


}
