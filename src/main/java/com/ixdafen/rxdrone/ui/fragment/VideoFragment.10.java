package com.ixdafen.rxdrone.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import pano.control.PanoListener;
import pano.control.record.RecordingThread;

import com.ixdafen.sdk.connection.CommandCallback;
import com.ixdafen.event.CommandListener;
import com.ixdafen.stream.PlayerControl;
import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.media.recording.RecorderManager;
import com.ixdafen.media.recording.StreamRecorder;
import com.ixdafen.callback.StatusListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog;
import com.ixdafen.rxdrone.ui.dialog.GpsCaliDialog.OnCaliSelectListener;
import com.ixdafen.rxdrone.ui.dialog.RenderDialog;
import com.ixdafen.rxdrone.ui.dialog.VideoFuncDialog;
import com.ixdafen.rxdrone.ui.widget.MultiRadioGroup;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.widget.media.RecordingController;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.ManualView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MicroTrimView;
import com.ixdafen.rxdrone.ui.widget.rxcontrol.MotionView;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.TimeFormatter;
import com.ixdafen.rxdrone.util.media.MusicPlayerController;
import com.ixdafen.rxdrone.util.media.VideoExporter;
import com.ixdafen.rxdrone.video.record.LocalRecording;
import com.ixdafen.rxdrone.video.record.StopRecordingOperation;
import com.nortavel.ImageStitcher;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.projection.OnSendStateListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Live-video screen: shows the drone stream (RTSP player or realtime stream), takes photos,
 * records video with optional song overlay, and hosts the flight-control panels and dialogs.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, OnSendStateListener, CommandCallback.ConnectionListener, CommandListener<CmdInfo>, VideoExporter.ExportListener {

  private ImageView recordingIcon;
    private TextView recordingLabel;
  private PowerManager.WakeLock wakeLock;

    List<FileInfo> fileList = new LinkedList<FileInfo>();
    private MultiRadioGroup modeRadioGroup;
    private IjkVideoView videoView;

    private TextView zoomLabel;

    private LinearLayout bottomBar;

    private LinearLayout gpsStateLayout;

    AppCompatImageButton zoomButton;

    AppCompatImageButton firstActionButton;

    AppCompatImageButton secondActionButton;
    private LinearLayout controlLayout;
    private RelativeLayout videoLayout;
    private MicroTrimView firstTrimView;
    private boolean dismissPending;
    private RadioButton defaultRadio;
    private RadioButton leftModeBtn;
    private RadioButton radioButton;
    private boolean cameraSwitching;
    private ManualView manualView;
    private MotionView motionView;
    private RadioButton modeRadioButton;
    private TextView recordingText;
    private RadioButton radioAuto;
    private RadioButton lowSpeedButton;
    private boolean captureRequested;
    private TextView emptyLabel;
    private TextView distanceLabel;
    private TextView dialogText;
    private boolean isRecording;
    private int cameraMode = 1;
    private int cameraType = 0;
    private int connectionState = -1;
    private ProtocolBase droneController;

    private MicroTrimView secondTrimView;
    private boolean motionModeFlag;
    private VideoActionReceiver fileReceiver;

    private SeekBar volumeBar;
    private RadioGroup followModeGroup;
    private RadioGroup firstRadioGroup;
    private RadioGroup directionRadioGroup;

    private int recordSeconds = 0;

    private MicroTrimView thirdTrimView;
    private float minZoom = 0.0F;

    private float zoomScale = 1.0F;
    float currentScale = 1.0F;
    private float dragOriginX = 0.0F;
    private float dragOriginY = 0.0F;
    float offsetX = 0.0F;
    float offsetY = 0.0F;
    private boolean isZoomReset = false;
    private boolean isFilterShown = false;
    private int filterMode = 0;
    private SeekBar hueBar;
    private SeekBar contrastBar;
    private SeekBar brightnessBar;
    private SeekBar saturationBar;
    private SeekBar sharpnessBar;

    public int countdownDuration = 0;
    private int recordTicks;

    private boolean threadRecording;

    private ViewPager viewPager;
    private PagerTabStrip tabStrip;

    int fileCount;

    private boolean active;
  private RecordingThread recordingThread;
    boolean fileListPending;
    private PlayerControl playerControl;

    private RealtimeStream realtimeStream;
    private SeekBar countdownBar;
    TextView countdownLabel;
    TextView countdownText;
    private MultiRadioGroup optionRadioGroup;
    private MultiRadioGroup trimRadioGroup;

  private StreamRecorder streamRecorder;
    private GpsCaliDialog holdModeDialog;

    private int frameRate = 25;

  boolean isSongPlaying = false;
  Song currentSong;

    private CountdownProgress countdownTimer;
  String audioPath;

    private VideoFuncDialog settingsDialog;
    private RadioGroup cameraRadioGroup;
    private RadioGroup speedRadioGroup;
    private RadioGroup heightRadioGroup;
    private TextView durationLabel;
    private ProgressBar loadingBar;
    private AppCompatImageButton openStreamButton;
    private MicroTrimView fourthTrimView;
    private RecordingController recordingController;
  private CaliMagDialog calibrationDialog;
  private boolean isRtspMode;//是否是视频播放
 private class CountdownProgress extends CountDownTimer {

//总时长，和计时的时间间隔
    public CountdownProgress(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    //计时过程
    public void onTick(long millisUntilFinished) {

      // Elapsed milliseconds, read from the current countdownDuration rather than the length the
      // timer was built with; e.g. 30000 - 27400 = 2600 ms, which rounds to 3 s.
      int progress = countdownDuration - (int) millisUntilFinished;

      countdownBar.setProgress(Math.round(progress / (float) 1000));
      String formatSeconds = TimeFormatter.formatSeconds(
          Math.round(progress / (float) 1000));
      countdownText.setText("" + formatSeconds);
    }

    @Override
    //计时完毕时触发
    public void onFinish() {
      countdownBar.setVisibility(View.GONE);
      countdownLabel.setVisibility(View.GONE);
      countdownText.setVisibility(View.GONE);
      if (isRecording) {
        // Any pending 2560 message is removed first, so at most one is queued when the countdown
        // ends during recording.
        uiHandler.removeMessages(2560);
        uiHandler.sendEmptyMessageDelayed(2560, 100);
      }
    }
  }


  /**
   * RTSP mode asks the video view and the other mode asks the realtime stream; a null source
   * counts as not playing.
   */
  private boolean isVideoPlaying() {
    if (isRtspMode) {//判断是否正在播放
      if (videoView == null || !videoView.isPlaying()) {
        return false;
      } else {
        return true;
      }
    } else {
      if (realtimeStream == null || !realtimeStream.isReceiving()) {
        return false;
      } else {
        return true;
      }
    }


  }

    /**
   * 打开实时视频
   */
  private void openRealtimeStream() {
    // The player control is started on the realtime stream before either path; startRecorder does
    // nothing if it is already playing.
    startRecorder();
    openStreamButton.setVisibility(View.GONE);//隐藏打开实时视频按钮
    loadingBar.setVisibility(View.VISIBLE);//显示视频加载loading
    if (isRtspMode) {//是否是RTSP
      String url = LanguageUtil.getStreamUrl();
      startPlayer(url);//开启播放器
      // Only the RTSP path clears cameraSwitching here.
      cameraSwitching = false;

    } else {
      // A stream that is already receiving is not reopened.
      if (isVideoPlaying()) {
        Logger.debug(className, "It is playing, please stop it first.");
        return;
      }

      int encodeType = LanguageUtil.getEncodeType();
      // This local value hides the cameraType field, which stays unchanged here.
      int cameraType = application.getDeviceInfo().getCameraType();
      int[] size = LanguageUtil.getResolution(LanguageUtil.getResolutionIndex());
      Logger.info(className,
          "ConnectdDevice- open rts........... front? " + cameraType + ", h264? "
              + (encodeType == 1));
      DeviceClientHolder.getClient()
          .tryToOpenRTStream(cameraType, encodeType, size[0], size[1], getFps(cameraType),
              new SendResponse() {//发送打开的结果
                @Override
                public void onResponse(Integer integer) {
                  // A response of 1 means the request was sent; any other value is only logged.
                  if (integer != 1) {
                    Logger.debug(className, "Send failed!!!");
                  }
                }
              });
    }
  }


  private void registerFileReceiver() {
    // The receiver is created once and reused by later registrations.
    if(fileReceiver==null)
      fileReceiver = new VideoActionReceiver();
    IntentFilter intentFilter = new IntentFilter(
        "com.rxdrone_device_file_updated");
      intentFilter.addAction("com.rxdrone_format_sdcard");
      intentFilter.addAction("com.rxdrone_language_change");
      intentFilter.addAction("com.rxdrone_device_file_json_updated");
      intentFilter.addAction("com.rxdrone_take_photo");
      intentFilter.addAction("com.rxdrone_take_video");
      intentFilter.addAction("com.rxdrone_time_finish");
      intentFilter.addAction("com.rxdrone_time_finish_video");
      intentFilter.addAction("com.rxdrone_hold");
      intentFilter.addAction("com.rxdrone_rssi");
    // Registered on the application, not the activity, so it is not tied to this fragment's view.
    MainApplication.getInstance().registerReceiver(fileReceiver, intentFilter);
  }

  private void deletePanoTempFiles() {
    List<String> filePaths = new LinkedList<>();
    File fileDir = new File(StoragePaths.cachePath);
    if (fileDir.exists()) {
      for (File file : fileDir.listFiles()) {
        // Matches "pano_num" anywhere in the name, not only as a prefix.
        if (file.getName().contains("pano_num")) {
          file.delete();
        }
      }
    }
  }

    private void requestFileList() {
        Logger.warning(className, "-requestFileMsgText-isSdcardExist="+application.isSdcardExist() );
        // Without an SD card no request is sent and cameraType keeps its previous value.
        if(application.isSdcardExist()){
            cameraType = application.getDeviceInfo().getCameraType();
            Logger.warning(className, "-requestFileMsgText- CameraType : " + cameraType);
            DeviceClientHolder.getClient().tryToRequestMediaFiles(cameraType, new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer != 1) {
                        Logger.debug(className, "Send failed");
                    }
                }
            });
        }
    }


        /**
   * 恢复原始大小
   */
  private void resetZoom() {
    // Returns rotation, transform, pan offsets, zoom and label to the identity state; zoomScale
    // and the "1.0x" text must stay in step.
    zoomButton.setSelected(false);
    videoView.setRotation(0);
    videoView.setTransform(0.0F, 1.0F, 0.0F, 0.0F);
    videoView.setPivot(videoView.getPivotX(), videoView.getPivotY());
    dragOriginX = 0.0F;
    dragOriginY = 0.0F;
    offsetX = 0.0F;
    offsetY = 0.0F;
    isZoomReset = true;
    videoView.setZoom(1.0F, 1.0F);
    currentScale = 1.0F;
    zoomScale = 1.0F;
    zoomLabel.setText("1.0x");
  }

  /**
   * Takes a photo of the live video: directly when no filter, orientation or
   * portrait mode applies, otherwise by capturing the rendered frame.
   */
  private void togglePlayback() {
    if (isVideoPlaying()) {
      if (isRtspMode) {
        LogHelper.setFilePath(getString(R.string.not_supported_in_rtsp_mode));
        return;
      }

      // A direct snapshot is used only when the shown frame matches the raw stream; a filter,
      // portrait orientation or a non-zero drone orientation changes the picture, so the rendered
      // frame is captured instead.
      if (filterMode != 0 || getActivity().getRequestedOrientation()
          == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
          application.getDroneState().getOrientation() != 0) {
        // The flag is raised before the renderer is stopped, so the capture request is already set
        // when the renderer stops.
        captureRequested = true;
        setupVideoView();
        videoView.stopRenderer();
      } else {
        takePhoto(false);//拍照
      }
      SoundPlayer.getInstance().playClick();


    } else if (!dismissPending && !cameraSwitching) {
      LogHelper.setLogTag(getString(R.string.open_rts_tip));//请点击实时视频
    }
  }

  private void restoreTrimPositions() {
    SharedPreferences defaultSharedPreferences = PrefsUtil.getPrefs(getContext());
    // 128 is used as the centre position, both as the stored default and when not calibrated.
    if (application.isCalibrated()) {
      Logger.info(className, "trim1 = " + defaultSharedPreferences.getInt("trim1", 128));
      Logger.info(className, "trim2 = " + defaultSharedPreferences.getInt("trim2", 128));
      Logger.info(className, "trim3 = " + defaultSharedPreferences.getInt("trim4", 128));
      firstTrimView.setPosition(defaultSharedPreferences.getInt("trim1", 128));
      secondTrimView.setPosition(defaultSharedPreferences.getInt("trim2", 128));
      thirdTrimView.setPosition(defaultSharedPreferences.getInt("trim4", 128));
      fourthTrimView.setPosition(defaultSharedPreferences.getInt("trim4", 128));
    } else {
      firstTrimView.setPosition(128);
      secondTrimView.setPosition(128);
      thirdTrimView.setPosition(128);
      fourthTrimView.setPosition(128);
    }
  }

  /**
   * toggles motion mode hide/show panel
   */
  private void toggleMotionMode() {
    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    // Stores the display rotation, one of the Surface.ROTATION_* values 0 to 3.
    this.cameraMode = windowManager.getDefaultDisplay().getRotation();
    if (motionModeFlag) {
      motionView.setGrayFlagr(true);
      motionModeFlag = false;
      bindMotionView();
      manualView.setMotionModeN(true);
    } else {
      // Entering motion mode recentres the stick on the side the user flies with, then sets
      // channel one trim and raw value to the centre 128 before resetting motion state.
      motionModeFlag = true;
      if (application.isLeftHandMode()) {
        manualView.setLeftRudderPoint(new Point(128, 128));
      } else {
        manualView.setRightRudderPoint(new Point(128, 128));
      }
      droneController.setChannelOneTrim(128);
      droneController.setChannelOneRaw(128);
      resetMotionState();
      // Flips the rocker panel from its current visibility.
      boolean bVisible = manualView.getVisibility() != View.VISIBLE;

      setRockerVisible(bVisible, false);
    }
  }

  /**
   * show calibration dialog
   */
  private void showCalibrationDialog() {
    // The dialog is built once and reused; it is not shown again while already showing.
    if (calibrationDialog == null) {
      calibrationDialog = CaliMagDialog.newInstance();

    }
    if (!calibrationDialog.isShowing()) {
      calibrationDialog
          .show(getActivity().getSupportFragmentManager(), "calibration");
    }
  }

  /**
   * show/hide filter panel
   */
  private void showFilterDialog() {
    // Does nothing until the device is ready.
    if(!MainApplication.isDeviceReady){
      return;
    }
    // The flag flips on every call, whether or not a filter is then picked.
    isFilterShown = !isFilterShown;
    RenderDialog dialog = new RenderDialog(getActivity(), filterMode, new ValueCallback() {
      @Override
      public void onValue(Object value) {
        // The callback value is cast to Integer; any non-zero mode makes togglePlayback capture
        // the rendered frame.
        filterMode = (Integer) value;
        int mode = filterMode;
        videoView.setFilter(filterMode);//设置渲染效果
      }
    });
    dialog.show();
  }

  /**
   * show Header Settings dialog
   */
  private void showSettingsDialog() {
  //设置弹窗
    if (settingsDialog == null) {
      // Built once, but the enable flags below are set again on every open so they follow the
      // current device and drone state.
      settingsDialog = new VideoFuncDialog(getActivity(), buttonListener, -1);
    }
    settingsDialog.setSwitchCameraEnabled(application.getDeviceInfo().isDualCamera() && application.getDroneState().isVideoSupported());
    settingsDialog.setPipEnabled(false);
    settingsDialog.setPanoEnabled(false);
    settingsDialog.setFollowBodyEnabled(application.getDroneState().isBodyFollowing());
    settingsDialog.setFollowPalmEnabled(application.getDroneState().isPalmFollowing());
    settingsDialog.setTakePalmEnabled(application.getDroneState().isPalmTaking());
    settingsDialog.setBizhangEnabled(false);
    settingsDialog.setNoHeadEnabled(true);
    settingsDialog.setVrEnabled(true);
    settingsDialog.setPortCameraEnabled(true);
    settingsDialog.setMotionEnabled(true);
    settingsDialog.setRollEnabled(true);
    settingsDialog.setDrawLineEnabled(true);
    settingsDialog.setFlipEnabled(true);
        settingsDialog.showForDevice( DeviceClientHolder.getClient().isConnected(), connectionState);
  }


  /**
   * show Hold Mode dialog
   */
  private void showHoldModeDialog() {
    if (holdModeDialog == null) {
      holdModeDialog = new GpsCaliDialog(getActivity(), new OnCaliSelectListener() {
        @Override
        public void onCaliSelected(int module, int command) {
          SoundPlayer.getInstance().playEffect(2);
          // Module 0 sends byte 2, module 1 sends 4, module 2 sends 1; any other module sends
          // nothing.
          if (module == 0) {
            droneController.sendCommandByte((byte) 2);
          } else if (module == 1) {
            droneController.sendCommandByte((byte) 4);
          } else if (module == 2) {
            droneController.sendCommandByte((byte) 1);
          }
        }
      }, -1);
    }
    // Clears the previous selection each time the dialog is shown.
    holdModeDialog.setSelectedIndex(-1);//选择模式
    holdModeDialog.showWithTexts(2,
        getString(R.string.althold),
        getString(R.string.gps_gps_mode),
        getString(R.string.change_hold_mode),
        getString(R.string.gps_control));
  }

  private void onRecordingStarted() {//录像开始
    if (wakeLock != null) {
      // The wake lock times out after 216000 ms, that is 216 s or 3.6 minutes, even if recording
      // continues.
      wakeLock.acquire(216000L);
    }
    recordingIcon.setVisibility(View.VISIBLE);
    recordingLabel.setVisibility(View.VISIBLE);
    uiHandler.post(recordStartTask);
    if (isSongPlaying) {
      // The bar maximum is in seconds, matching the rounded seconds that onTick sets.
      countdownBar.setMax(currentSong.getDuration() / 1000);
      String formatSeconds = TimeFormatter.formatSeconds(
          countdownDuration / 1000);
      countdownLabel.setText("" + formatSeconds);
      countdownText.setText("00:00");
      countdownBar.setProgress(0);
      startProgressCountdown();
      MusicPlayerController.getInstance().play(getActivity(), currentSong.path);
    }
  }

  /**
   * starts the player control on the realtime stream
   */
    private void startRecorder() {//视频播放器状态设置为开始状态
        if (playerControl != null) {
            // check if it is already playing
            if (!playerControl.isPlaying()) {
                playerControl.setClient(realtimeStream);
                playerControl.start();
            }
        }
    }

    private void initLocalRecorder() {
        streamRecorder = RecorderManager.getRecorder(realtimeStream);
        // The recorder's listener is registered on the stream before recording starts, so it
        // receives the stream frames.
        realtimeStream.registerStreamListener(streamRecorder.getPlayerListener());
        streamRecorder.setOnRecordStateListener(new StatusListener() {
            @Override
            public void onStart() {
                onRecordingStarted();
            }

            @Override
            public void onError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Logger.debug(className, "Record error:" + msg);
                } else {
                    // An empty message is replaced so the shown text is never blank.
                    msg = "ERROR";
                }
                // A storage permission hint is appended when writing to external storage is not
                // granted.
                if (ContextCompat.checkSelfPermission(application,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    msg += "--" + getString(R.string
                            .request_sdcard_permission);
                }
                LogHelper.setLogTag(msg);
                release();
            }

            @Override
            public void onStop() {
                Logger.info(className, "LocalRecord: onStop");
                resetRecordingState();
            }

            @Override
            public void onResult(final String path) {
          Logger.info(className, "LocalRecord: onCompletion- " + path);
          // Handled 500 ms later on the UI handler.
          uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The recorder reports a name relative to the camera folder, so it is joined here.
              audioPath = StoragePaths.cameraPath + File.separator+path;
              // With a song, a 2584 message is queued after 1 s in place of the media scan;
              // removing the old one first keeps a single pending message.
              if (isSongPlaying && currentSong != null && currentSong.getFilePath() != null) {
                uiHandler.removeMessages(2584);
                uiHandler.sendEmptyMessageDelayed(2584, 1000);
              } else {
                FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(audioPath), "video/mp4");
              }
            }
          },500);
        }
        });
        streamRecorder.startRecording();
        LocalRecording.INSTANCE.setState(new StopRecordingOperation());

    }

  private void startRecordingSession() {
    // A ready device records from the rendered video view; otherwise the local stream recorder
    // records the realtime stream.
    initRecorder();
    if (MainApplication.isDeviceReady) {
      setupVideoView();
      isRecording = true;
      recordTicks = 0;
            videoView.setRecordState(true);
      onRecordingStarted();
    } else {
      initLocalRecorder();
      onRecordingStarted();
    }

  }

  /**
   * starts recording with the recording controller
   */
  private void startWidgetRecording() {
    if (recordingController == null) {
      recordingController = new RecordingController(getContext());
      recordingController.setListener(new PanoListener() {
        @Override
        public void onError() {
          // Posted to the UI thread because it reads resources and shows UI.
          getActivity().runOnUiThread(() -> {
            String msg = getString(R.string.record_fail);
            if (ContextCompat.checkSelfPermission(application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              msg += "--" + getString(R.string.request_sdcard_permission);
            }
            LogHelper.setLogTag(msg);
          });
        }

        @Override
        public void onFinished(String path) {
          if (isSongPlaying && currentSong != null && currentSong.getFilePath() != null) {
            // This callback gives a full path, unlike onResult, which gives a name inside the
            // camera folder.
            audioPath = path;
            uiHandler.removeMessages(2584);
            uiHandler.sendEmptyMessageDelayed(2584, 1000);
          } else {
            FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(path), "video/mp4");
          }
        }
      });
    }

    // A new recording starts only when the encoder is not already active.
    if (recordingController != null && !recordingController.isEncoderActive()) {
      isRecording = true;
      recordTicks = 0;
      // The file name carries the current time in milliseconds, e.g. REC_t1700000000000.mp4.
      audioPath = StoragePaths.cameraPath + "/REC_t"
          + System.currentTimeMillis() + ".mp4";

      Logger.info(className, "startRecording-videoWidthSave= " + application.videoWidthSave + " ," + "videoHeightSave= " + application
          .videoHeightSave);
      recordingController.startRecording(application.videoWidthSave, application.videoHeightSave,12441600,audioPath,frameRate);




      onRecordingStarted();
    }

  }


  private void startProgressCountdown() {//倒计时的方法
    // The timer is built only once, so its length is the countdownDuration at that first call;
    // later values only change what onTick computes.
    if (countdownTimer == null) {
      countdownTimer = new CountdownProgress(countdownDuration, 1000);
    }

    countdownBar.setVisibility(View.VISIBLE);
    countdownLabel.setVisibility(View.VISIBLE);
    countdownText.setVisibility(View.VISIBLE);
    // Clears the per-recording second counter and minZoom before the timer starts.
    recordSeconds = 0;
    minZoom = 0;
    countdownTimer.start();
  }

  /**
   * stops the player control
   */
  private void stopRecorder() {
    if (playerControl != null) {
      if (playerControl.isPlaying()) {
        playerControl.stop();
      }
    }
  }

  private void onRecordingSaved() {
    // Acts only while the thread recording is active; clearing the flag makes a repeated call do
    // nothing.
    if (threadRecording) {
            videoView.setRecordState(isRecording);
      recordingThread.stopRecording();
      threadRecording = false;
      if (isSongPlaying && currentSong != null && currentSong.getFilePath() != null) {
        uiHandler.removeMessages(2584);
        uiHandler.sendEmptyMessageDelayed(2584, 1000);
      } else {
        FileIoUtils.scanMediaFile(application.getApplicationContext(), new File(audioPath), "video/mp4");
      }


    }
  }

  /**
   * stops recording with the recording controller
   */
  private void stopWidgetRecording() {
    if (recordingController != null) {
      recordingController.resumeRecording();
    }
    // isRecording is cleared before the controller is told to stop.
    isRecording = false;
    if (recordingController != null) {
      recordingController.stopRecording();
    }
  }

  private void clearFileList() {
    // Clears the count, the pending flag and the list together, and hides both the thumbnails and
    // the empty label.
    fileCount = 0;
    fileListPending = false;
    fileList.clear();
    thumbnailList.setVisibility(View.GONE);
    emptyLabel.setVisibility(View.GONE);
    ImageStitcher.release();
  }

    RecyclerView thumbnailList;
}
