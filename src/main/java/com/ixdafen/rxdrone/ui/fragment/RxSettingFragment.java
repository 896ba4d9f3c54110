/*
 * Runs the settings screen and two firmware upgrade paths. Most controls are restored from and
 * written back to preferences or to fields on the application object: hand mode, stick mode,
 * sound, EIS, language, orientation, map and photo/video sizes. The Wi-Fi firmware path runs on a
 * worker thread and reports through the main-looper handler as message 256 or 257. On a pancam it
 * uploads a host file to the camera card; otherwise it loads a firmware file. The GPS path reads a
 * bundled lock file into frameBuilder and streams it over UDP. Each device reply, handled in
 * dataCallback, picks the next frame, and handler message 258 resends it on timeout. readLockFile
 * must succeed before startTransfer, because it fills both the payload and the hardware type that
 * the replies are checked against.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.DataCallback;
import com.ixdafen.gps.protocol.FrameBuilder;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.DeviceInfo;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.core.camera.task.FirmwareUpdater;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.SettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.ui.dialog.UserAgreementDialog;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.util.ByteUtils;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FirmwareLoader;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.UdpClient;
import com.ixdafen.rxdrone.icatch.utils.file.RawFileExtractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The handler is created in onCreateView before any code posts to it. languageReceiver is
 * registered in onStart and unregistered in onStop, and onStop also detaches the UDP listener and
 * clears every pending handler message, which ends any GPS transfer still in progress.
 */
public class RxSettingFragment extends BaseFragment implements View.OnClickListener {
  /**
   * The settings page of the bottom bar's "me" tab.
   */
  public static RxSettingFragment newInstance() {
    return new RxSettingFragment();
  }

  /**
   * Hidden or shown by tapping languageNameView; its items are the non-empty entries of the
   * language string array.
   */
  private ListView languageList;
  private TextView languageNameView;
  private TextView portraitNameView;
  private TextView mapNameView;
  private TextView soundTitleView;
  private TextView portraitTitleView;
  private TextView languageTitleView;
  private TextView mapTitleView;
  private TextView wifiCvView;
  private TextView wifiLvView;
  private TextView gpsCvView;
  private TextView gpsLvView;
  private TextView titleView;
  private TextView wifiVersionView;
  private TextView wifiLatestVersionView;
  /**
   * True when preference rocker_code is 1; set only while building the view in setupModeSettings.
   */
  private boolean isRockerRight = false;
  private TextView gpsVersionView;
  private TextView gpsLatestVersionView;
  private SwitchButton soundSwitch;
  private SwitchButton eisSwitch;
  private ImageView backButton;
  private LinearLayout agreementLayout;
  private View rootView;
  /**
   * Main-looper handler built in onCreateView. 256 and 257 end an upload with a success or failure
   * toast, 258 is the GPS reply timeout, 261 sets the GPS latest-version text, and 13, 14, 25, 26
   * and 27 come from firmwareUpdater.
   */
  private Handler handler;
  private SettingAdapter settingAdapter;
  /**
   * Gates the click sound in change listeners, so restoring saved values with setChecked during
   * setup stays silent. It is false until setupViews finishes, true between onResume and onPause,
   * and false again after onStop.
   */
  private boolean uiReady = false;
  private RadioGroup handModeGroup, operationModeGroup, photoModeGroup, videoModeGroup;
  private RelativeLayout rockerLayout1, rockerLayout2;
  /**
   * Rebuilds every label through updateTexts when the language broadcast arrives, including the
   * one this fragment sends after a language is picked.
   */
  private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) return;
      if ("com.rxdrone_language_change".equals(action)) updateTexts();
    }
  };
  private CameraDevice cameraDevice;
  private CameraSession cameraSession;
  private FileHelper fileHelper;
  private DeviceInfo deviceInfo;
  private NotifyDialog notifyDialog;
  private UserAgreementDialog userAgreementDialog;
  private FirmwareUpdater firmwareUpdater;
  private UdpClient udpClient;
  /**
   * Set by readLockFile to the hex text of lock-file bytes temp[27], temp[26], temp[25], temp[24],
   * in that order.
   */
  private String firmwareType = "null";
  /**
   * Hardware type parsed from the lock file by readLockFile. A GPS transfer goes on only while the
   * type the device reports equals this value.
   */
  private int phoneHwVersion = 0;
  private int phoneSwVersion = 0;
  /**
   * Used in milliseconds both as the UDP send interval in startTransfer and as the delay of every
   * timeout message 258. With the retry cap of 50, the 258 that aborts fires about 52 × 40 = 2080
   * ms after the last valid reply.
   */
  private int ackTimeout = 40;

  /**
   * Counts timeout resends since the last valid GPS reply. Each handled reply resets it to 0, and
   * case 258 aborts once it passes 50.
   */
  private int retryCount = 0;
  /**
   * Set when a transfer is abandoned (type mismatch or too many retries) so that late replies
   * can't re-arm the timer; startTransfer clears it.
   */
  private boolean aborted = false;
  /**
   * Holds the lock-file payload set by readLockFile and builds the short, index and data frames.
   * Its offset is set from each device reply before a data frame is built.
   */
  private FrameBuilder frameBuilder = new FrameBuilder();
  /**
   * Drives the GPS handshake. startTransfer sends the short frame; reply 251 (type and versions)
   * is answered with the index frame; 252 sends data from offset 0; 253 sends data at the offset
   * the device asks for; 254 ends the transfer. Every handled reply resets retryCount, removes the
   * pending 258 and, except 254, re-arms it.
   */
  private DataCallback dataCallback = new DataCallback() {
    @Override
    public void onData(byte[] dataBuff) {
      // Without this, a reply arriving after an abort would set a new payload and re-arm the
      // timeout, restarting a transfer the user was told had failed.
      if (aborted) {
        return;
      }
      // A frame needs at least a marker byte and a command byte; shorter buffers and null are
      // dropped.
      if (dataBuff == null || dataBuff.length < 2) {
        return;
      }
      Logger.info(tag, "gpsUpdateInfo Receive data setting>>> : " + ByteUtils.bytesToHex(dataBuff));
      if (dataBuff[0] == (byte) 0x99) {  //GPS传回数据
        // toUnsigned turns the signed byte into 0..255, so the command matches the case labels;
        // for example, a signed -5 becomes 251.
        int commandCode = ByteUtils.toUnsigned(dataBuff[1]);
        switch (commandCode) {
          case 251:   //GPS返回自身的硬件类型和版本号
            // The reply reads up to dataBuff[13], so it needs at least 14 bytes; a shorter 251
            // reply is ignored and the pending timeout keeps running.
            if (dataBuff.length < 14) {
              break;
            }
            retryCount = 0;
            handler.removeMessages(258);
            // Type comes from bytes 5 and 4, software version from bytes 6 to 9, and hardware
            // version from bytes 10 to 13.
            int gpsType = ByteUtils.bytesToInt(dataBuff[5], dataBuff[4]);
            int gpsVersionSW = (int) ByteUtils.bytesToLong(dataBuff[6], dataBuff[7], dataBuff[8], dataBuff[9]);
            int gpsVersionHW = (int) ByteUtils.bytesToLong(dataBuff[10], dataBuff[11], dataBuff[12], dataBuff[13]);
            Logger.info("gpsUpdateInfo", "type:" + gpsType + ",sw:" + gpsVersionSW + ",hw:" + gpsVersionHW);
            // Stored on the application so that the next GPS click compares the file's type
            // against this reported type before starting.
            MainApplication.getInstance().hwVersion = gpsType;
            byte ACType = dataBuff[9];
            byte ACSW3 = dataBuff[8];
            byte ACSW2 = dataBuff[7];
            byte ACSW1 = dataBuff[6];
            // Posted to the main-looper handler so the text changes on the UI thread whichever
            // thread delivers this callback.
            handler.post(new Runnable() {
              @Override
              public void run() {
                gpsVersionView.setText(gpsType + "-" + gpsVersionSW);
              }
            });
            // phoneHwVersion comes from readLockFile. On a mismatch the payload becomes one zero
            // byte, no timeout is re-armed, and the upload ends and is reported as failed.
            if (gpsType != phoneHwVersion) {//判断文件和当前硬件是否是一个类型
              LogHelper.showToastInDefaultStyle("ERROR: Device type error!");
              byte[] zero = {0x00};
              udpClient.setAltPayload(zero);
              aborted = true;
              udpClient.setAlternateMode(false);
              udpClient.pause();
              Message failMsg = new Message();
              failMsg.what = 257;
              failMsg.arg1 = 2;
              handler.sendMessage(failMsg);
              return;
            }
            // Type matched, so the index frame is queued next; setSendPending marks the new
            // payload for the sender, and the timeout is re-armed for the next reply.
            udpClient.setAltPayload(frameBuilder.buildIndexFrame());
            udpClient.setSendPending(true);
            handler.sendEmptyMessageDelayed(258, ackTimeout);
            break;
          case 253:    //GPS通知主机序号
            // The offset is read from bytes 4 and 5, so shorter 253 replies are ignored.
            if (dataBuff.length < 6) {
              break;
            }
            retryCount = 0;
            handler.removeMessages(258);
            // The device names the offset it wants, so repeating the same offset makes the same
            // data frame go out again.
            int offset1 = ByteUtils.bytesToInt(dataBuff[5], dataBuff[4]);
            frameBuilder.setOffset(offset1);
            udpClient.setAltPayload(frameBuilder.buildDataFrame());
            udpClient.setSendPending(true);
            handler.sendEmptyMessageDelayed(258, ackTimeout);
            Logger.info("gpsUpdateInfo", "序号:" + offset1);
            break;
          // Reads only the command byte, so no extra length check is needed; the transfer restarts
          // from offset 0.
          case 252:   //开始接收升级数据包
            retryCount = 0;
            handler.removeMessages(258);
            frameBuilder.setOffset(0);
            udpClient.setAltPayload(frameBuilder.buildDataFrame());
            udpClient.setSendPending(true);
            handler.sendEmptyMessageDelayed(258, ackTimeout);
            break;
          // Finishes the transfer: 256 shows the success toast, and no timeout is re-armed, so the
          // 258 retry loop stops here.
          case 254:    //升级数据传输完成
            retryCount = 0;
            handler.removeMessages(258);
            Message msg = new Message();
            msg.what = 256;
            msg.arg1 = 2;
            handler.sendMessage(msg);
            break;
        }
      }
    }

    @Override
    public void onError(int errorID, String errorMsg) {
      Logger.warning(tag, errorMsg);
    }
  };
  ProgressDialog progressDialog;
  String cameraFirmwareVersion = "";

  @Override
  public void onClick(View v) {
    if (LanguageUtil.isFastClick(500)) {
      return;
    }
    SoundPlayer.getInstance().playEffect(2);
    if (backButton == v) {
      if (getActivity() != null) getActivity().onBackPressed();
    } else if (wifiLatestVersionView == v) {
      // On a pancam this flag is computed in initCameraSession from the camera's version and the
      // bundled one.
      if (!application.wifiUpdateAvailable) {
        LogHelper.showToast(R.string.latest_version);
        return;
      }
      // Non-pancam devices need a connected device client; pancams are checked for an open camera
      // later, in uploadFromSdCard.
      if (!DeviceClientHolder.getClient().isConnected() && !application.isPancam) {
        return;
      }
      showProgress(getString(R.string.uploading), getString(R.string.wait_a_moment));
      // Runs on a worker thread, so results go back as handler messages 256 or 257 with arg1 set
      // to 1.
      new Thread(new Runnable() {
        @Override
        public void run() {
          if (application.isPancam) {
            if (cameraDevice == null) {
              initCameraSession();
            }
            uploadFromSdCard();
          } else {
            // The file name is picked from the drone subtitle in order: a subtitle containing "54"
            // keeps the first name even if it also contains "52", "52" gives the second, "79" the
            // third, and anything else keeps the first.
            String fileName = "JL_AC54.bfu";
            if (MainApplication.getInstance().getDroneSettings().getSubtitle().contains("54")) {
              fileName = "JL_AC54.bfu";
            } else if (MainApplication.getInstance().getDroneSettings().getSubtitle().contains("52")) {
              fileName = "JL_AC5X.bfu";
            } else if (MainApplication.getInstance().getDroneSettings().getSubtitle().contains("79")) {
              fileName = "JL_OTA.bfu";
            }
            boolean state = FirmwareLoader.getInstance().load(fileName, "", handler, getActivity());
            if (state) {
              Message msg = new Message();
              msg.what = 256;
              msg.arg1 = 1;
              handler.sendMessage(msg);
            } else {
              Message msg = new Message();
              msg.what = 257;
              msg.arg1 = 1;
              handler.sendMessage(msg);
            }
          }
        }
      }).start();
    } else if (gpsLatestVersionView == v) {
      // The GPS upload needs the device marked ready and a connected device client.
      if (!application.deviceReady || !DeviceClientHolder.getClient().isConnected()) {
        return;
      }
      // The client and its listener are attached once; onStop detaches and nulls them, so the next
      // click after a stop attaches them again.
      if (udpClient == null) {
        udpClient = UdpClient.getInstance();
        udpClient.addListener(dataCallback);
      }
      boolean ready = readLockFile(getActivity());
      if (ready) {
        int deviceType = application.hwVersion;
        // Starts only when the application's reported type is -1 or equals the type read from the
        // file. For example, a file type of 3 with a reported type of 5 leaves the click with no
        // effect and no message.
        if (deviceType == -1 || deviceType == phoneHwVersion) {
          startTransfer();
          showProgress(getString(R.string.uploading), getString(R.string.wait_a_moment));
        }
      }
    } else if (languageNameView == v) {
      if (languageList.getVisibility() == View.VISIBLE) {
        languageList.setVisibility(View.GONE);
      } else {
        languageList.setVisibility(View.VISIBLE);
      }
    } else if (portraitNameView == v) {
      showPortraitDialog(getActivity());
    } else if (mapNameView == v) {
      Toast.makeText(getContext(), R.string.gps_map_warn, Toast.LENGTH_LONG).show();
      showMapDialog(getActivity());
    } else if (agreementLayout == v) {
      showUserAgreement();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateLayoutForOrientation(newConfig.orientation);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_rx_setting, container, false);
    // Main-looper handler, so messages sent from the upload threads and the UDP callback update
    // views on the UI thread.
    handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
          // Success: the progress dialog closes and a toast shows 10 ms later.
          case 256:   //传输结束 主机发送的消息
            Logger.info(tag, "receive MSG_UPLOAD_FINISH");
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dismissProgress();
                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.save_success));
              }
            }, 10);
            break;
          // Failure: the dialog closes and the failure toast shows one second later.
          case 257://传输失败
            Logger.info(tag, "receive MSG_UPLOAD_FAILED");
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dismissProgress();
                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.upload_failed));
              }
            }, 1000);
            break;
          // GPS reply timeout. Each firing re-arms itself and queues the current payload again,
          // until retryCount passes 50. The 52nd firing without a reply then aborts, posts 257,
          // leaves alternate mode and pauses the sender.
          case 258:
            if (retryCount > 50) {
              aborted = true;
              retryCount = 0;
              handler.removeMessages(258);
              Message msg1 = new Message();
              msg1.what = 257;
              msg1.arg1 = 2;
              handler.sendMessage(msg1);
              udpClient.setAlternateMode(false);
              udpClient.pause();
            } else {
              handler.sendEmptyMessageDelayed(258, ackTimeout);
              udpClient.setSendPending(true);
              retryCount++;
            }
            break;
          case 261:
            // Expects a String in obj.
            gpsLatestVersionView.setText("" + (String) msg.obj);
            break;
          // Checksum-error event from the updater: shows a toast and unregisters the five events
          // that uploadFromSdCard registered.
          case 26:
            Logger.verbose(className, "receive EVENT_FW_UPDATE_CHKSUMERR");
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_chec_sum_failed));
            firmwareUpdater.unregisterEvent(97);
            firmwareUpdater.unregisterEvent(98);
            firmwareUpdater.unregisterEvent(96);
            firmwareUpdater.unregisterEvent(99);
            firmwareUpdater.unregisterEvent(100);
            break;
          // Power-off event: same cleanup as the checksum error, with its own toast.
          case 14:
            Logger.verbose(className, "receive EVENT_FW_UPDATE_POWEROFF");
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_closeAppInfo));
            firmwareUpdater.unregisterEvent(97);
            firmwareUpdater.unregisterEvent(98);
            firmwareUpdater.unregisterEvent(96);
            firmwareUpdater.unregisterEvent(99);
            firmwareUpdater.unregisterEvent(100);
            break;
          // Failure event: same cleanup, with the update-failed toast.
          case 27:
            Logger.verbose(className, "receive EVENT_FW_UPDATE_NG");
            LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_failed));
            firmwareUpdater.unregisterEvent(97);
            firmwareUpdater.unregisterEvent(98);
            firmwareUpdater.unregisterEvent(96);
            firmwareUpdater.unregisterEvent(99);
            firmwareUpdater.unregisterEvent(100);
            break;
          // Completed event: removes the 256 that uploadFromSdCard queued 500 ms after a good
          // upload, and shows the success toast 30 seconds later instead.
          case 13:
            Logger.info(tag, " receive COMPLETED");
            handler.removeMessages(256);
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                dismissProgress();
                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.save_success));
              }
            }, 30 * 1000);
            break;
          case 25:
            Logger.verbose(className, "receive EVENT_FW_UPDATE_CHECK");
            break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // here.
        return false;
      }
    });
    setupViews();
    setupModeSettings();
    // On a pancam the camera session and versions are read while the view is built, so the version
    // texts are filled before the first tap.
    if (application.isPancam) {
      initCameraSession();
    }
    updateTexts();
    return rootView;
  }


  @Override
  public void onPause() {
    super.onPause();
    uiReady = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    uiReady = true;
    if (!application.orientationLocked) {
      Configuration config = getResources().getConfiguration();
      if (application.portraitCode == 0) {
        updateLayoutForOrientation(config.orientation);
      } else if (application.portraitCode == 1) {
        updateLayoutForOrientation(Configuration.ORIENTATION_PORTRAIT);
      } else if (application.portraitCode == 2) {
        updateLayoutForOrientation(Configuration.ORIENTATION_LANDSCAPE);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter languageFilter = new IntentFilter("com.rxdrone_language_change");
    MainApplication.getInstance().registerReceiver(this.languageReceiver, languageFilter);
  }

  @Override
  public void onStop() {
    super.onStop();
    uiReady = false;
    MainApplication.getInstance().unregisterReceiver(languageReceiver);
    if (udpClient != null) {
      udpClient.setAlternateMode(false);
      udpClient.removeListener(dataCallback);
      udpClient = null;
    }
    if (notifyDialog != null) {
      if (notifyDialog.isShowing()) {
        notifyDialog.dismiss();
      }
      notifyDialog = null;
    }
    // A null token removes every queued message and posted runnable on this handler.
    if (handler != null) handler.removeCallbacksAndMessages(null);
  }

  /**
   * Each call creates a new dialog and keeps only the newest in progressDialog.
   */
  private void showProgress(String title, String message) {
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle(title);
    progressDialog.setMessage(message);
    progressDialog.setIndeterminate(true);
    progressDialog.show();
  }

  /**
   * Dismisses only the dialog held in progressDialog, and only if it is showing.
   */
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Runs only while the cached version is empty. It extracts the raw sphost resource to the same
   * path and name that uploadFromSdCard later checks, and keeps the text between the first space
   * and the first '@'; for example, "X 2.1@Y" gives "2.1". Any exception leaves the version empty,
   * which keeps wifiUpdateAvailable false in initCameraSession.
   */
  private void loadSphostVersion() {
    if (application.latestSphostVersion.isEmpty()) {
      try {
        String txt = RawFileExtractor.extract(R.raw.sphost, StoragePaths.rxDronePath, "sphost.BRN");
        application.latestSphostVersion = txt.substring(txt.indexOf(" ") + 1, txt.indexOf("@"));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * The drone settings' interval limits which photo sizes are shown, and its end value sets the
   * video size choices. Both default to "1" when no settings exist.
   */
  private void setupModeSettings() {
    DroneSettings ds = application.getDroneSettings();
    String defaultPhotoSize = "1";
    String defaultVideoSize = "1";
    if (ds != null) {
      defaultPhotoSize = ds.getInterval();
      defaultVideoSize = ds.getEndValue();
    }

    handModeGroup = rootView.findViewById(R.id.hand_mode);
    operationModeGroup = rootView.findViewById(R.id.operation_mode);
    photoModeGroup = rootView.findViewById(R.id.photo_mode);
    videoModeGroup = rootView.findViewById(R.id.video_mode);
    rockerLayout1 = rootView.findViewById(R.id.imageview1);
    rockerLayout2 = rootView.findViewById(R.id.imageview2);
    RadioButton leftModeButton = rootView.findViewById(R.id.left_mode);
    RadioButton rightModeButton = rootView.findViewById(R.id.right_mode);
    // The saved value picks the checked button and the stick backgrounds before the listener is
    // attached, so restoring it doesn't fire the listener.
    isRockerRight = PrefsUtil.getPrefs(application.getApplicationContext()).getInt("rocker_code", 0) == 1;
    if (isRockerRight) {
      rightModeButton.setChecked(true);
      rockerLayout1.setBackgroundResource(R.drawable.m_03_r);
      rockerLayout2.setBackgroundResource(R.drawable.m_05_r);
    } else {
      leftModeButton.setChecked(true);
      rockerLayout1.setBackgroundResource(R.drawable.m_03);
      rockerLayout2.setBackgroundResource(R.drawable.m_05);
    }
    // Each change updates the application's hand mode, the rocker_code preference and both stick
    // backgrounds together.
    handModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (uiReady) {
          SoundPlayer.getInstance().playEffect(2);
        }
        if (group.getCheckedRadioButtonId() == R.id.left_mode) {
          MainApplication.getInstance().setRightHandMode(false);
          PrefsUtil.put(application.getApplicationContext(), "rocker_code", 0);
          rockerLayout1.setBackgroundResource(R.drawable.m_03);
          rockerLayout2.setBackgroundResource(R.drawable.m_05);
        } else {
          MainApplication.getInstance().setRightHandMode(true);
          PrefsUtil.put(application.getApplicationContext(), "rocker_code", 1);
          rockerLayout1.setBackgroundResource(R.drawable.m_03_r);
          rockerLayout2.setBackgroundResource(R.drawable.m_05_r);
        }
      }
    });

    RadioButton classicalMode = rootView.findViewById(R.id.classical_mode);
    RadioButton senseryMode = rootView.findViewById(R.id.sensery_mode);
    RadioButton rockerMode = rootView.findViewById(R.id.rocker_mode);
    RadioButton hideMode = rootView.findViewById(R.id.hide_mode);
    // Codes map as 0 rocker, 1 classical, 2 sensery and 3 hide; any other stored value leaves no
    // button checked.
    int rockerCode = PrefsUtil.getPrefs(application.getApplicationContext()).getInt("rocker_mode_code", 0);
    if (rockerCode == 0) {
      rockerMode.setChecked(true);
    } else if (rockerCode == 1) {
      classicalMode.setChecked(true);
    } else if (rockerCode == 2) {
      senseryMode.setChecked(true);
    } else if (rockerCode == 3) {
      hideMode.setChecked(true);
    }
    operationModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (uiReady) {
          SoundPlayer.getInstance().playEffect(2);
        }
        int checkedButtonId = group.getCheckedRadioButtonId();
        if (checkedButtonId == R.id.classical_mode) {
          PrefsUtil.put(application.getApplicationContext(), "rocker_mode_code", 1);
        } else if (checkedButtonId == R.id.sensery_mode) {
          PrefsUtil.put(application.getApplicationContext(), "rocker_mode_code", 2);
        } else if (checkedButtonId == R.id.rocker_mode) {
          PrefsUtil.put(application.getApplicationContext(), "rocker_mode_code", 0);
        } else if (checkedButtonId == R.id.hide_mode) {
          PrefsUtil.put(application.getApplicationContext(), "rocker_mode_code", 3);
        }
      }
    });
    RadioButton photo1mButton = rootView.findViewById(R.id.save_1m);
    RadioButton photo2mButton = rootView.findViewById(R.id.save_2m);
    // In this code the save_8m button stands for 2560 × 1440, as the listener below shows.
    RadioButton photo2kButton = rootView.findViewById(R.id.save_8m);
    RadioButton photo4kButton = rootView.findViewById(R.id.save_4k);
    RadioButton photo6kButton = rootView.findViewById(R.id.save_6k);
    RadioButton photo8kButton = rootView.findViewById(R.id.save_8k);

    // The current photo width picks the checked button; any width not listed falls back to 1280 ×
    // 720 and is written back to the application.
    if (application.photoWidth == 2560) {
      photo2kButton.setChecked(true);
    } else if (application.photoWidth == 1920) {
      photo2mButton.setChecked(true);
    } else if (application.photoWidth == 1280) {
      photo1mButton.setChecked(true);
    } else if (application.photoWidth == 3840) {
      photo4kButton.setChecked(true);
    } else if (application.photoWidth == 6144) {
      photo6kButton.setChecked(true);
    } else if (application.photoWidth == 7680) {
      photo8kButton.setChecked(true);
    } else {
      photo1mButton.setChecked(true);
      application.photoWidth = 1280;
      application.photoHeight = 720;
    }

    // The interval caps the largest visible size: "0" and "1" show only 1280 and 1920 widths, "2"
    // adds 2560, "3" adds 3840, "4" adds 6144 and "5" shows all. Any other value behaves like "3";
    // for example, "4" hides only the 7680 button.
    if (defaultPhotoSize.equals("0")) {
      photo2kButton.setVisibility(View.GONE);
      photo4kButton.setVisibility(View.GONE);
      photo6kButton.setVisibility(View.GONE);
      photo8kButton.setVisibility(View.GONE);
    } else if (defaultPhotoSize.equals("1")) {
      photo2kButton.setVisibility(View.GONE);
      photo4kButton.setVisibility(View.GONE);
      photo6kButton.setVisibility(View.GONE);
      photo8kButton.setVisibility(View.GONE);
    } else if (defaultPhotoSize.equals("2")) {
      photo4kButton.setVisibility(View.GONE);
      photo6kButton.setVisibility(View.GONE);
      photo8kButton.setVisibility(View.GONE);
    } else if (defaultPhotoSize.equals("3")) {
      photo6kButton.setVisibility(View.GONE);
      photo8kButton.setVisibility(View.GONE);
    } else if (defaultPhotoSize.equals("4")) {
      photo8kButton.setVisibility(View.GONE);
    } else if (!defaultPhotoSize.equals("5")) {
      photo6kButton.setVisibility(View.GONE);
      photo8kButton.setVisibility(View.GONE);
    }
    // Each choice sets width and height together on the application.
    photoModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (uiReady) {
          SoundPlayer.getInstance().playEffect(2);
        }
        int checkedButtonId = group.getCheckedRadioButtonId();
        if (checkedButtonId == R.id.save_8m) {
          application.photoWidth = 2560;
          application.photoHeight = 1440;
        } else if (checkedButtonId == R.id.save_2m) {
          application.photoWidth = 1920;
          application.photoHeight = 1080;
        } else if (checkedButtonId == R.id.save_1m) {
          application.photoWidth = 1280;
          application.photoHeight = 720;
        } else if (checkedButtonId == R.id.save_4k) {
          application.photoWidth = 3840;
          application.photoHeight = 2160;
        } else if (checkedButtonId == R.id.save_6k) {
          application.photoWidth = 6144;
          application.photoHeight = 3456;
        } else if (checkedButtonId == R.id.save_8k) {
          application.photoWidth = 7680;
          application.photoHeight = 4320;
        }
      }
    });
    RadioButton save720P = rootView.findViewById(R.id.save_720P);
    RadioButton save1080P = rootView.findViewById(R.id.save_1080P);
    RadioButton save2K = rootView.findViewById(R.id.save_2k);
    // Unlike the photo size, the video size is reset from the end value every time the view is
    // built: "0" and "1" give 720P only, "2" 1080P, and "3" 2048 × 1080 with all three shown. Any
    // other value acts like "2".
    if (defaultVideoSize.equals("0")) {
      application.videoWidth = 1280;
      application.videoHeight = 720;
      save720P.setChecked(true);
      save1080P.setVisibility(View.GONE);
      save2K.setVisibility(View.GONE);
    } else if (defaultVideoSize.equals("1")) {
      application.videoWidth = 1280;
      application.videoHeight = 720;
      save720P.setChecked(true);
      save1080P.setVisibility(View.GONE);
      save2K.setVisibility(View.GONE);
    } else if (defaultVideoSize.equals("2")) {
      application.videoWidth = 1920;
      application.videoHeight = 1080;
      save1080P.setChecked(true);
      save2K.setVisibility(View.GONE);
    } else if (defaultVideoSize.equals("3")) {
      application.videoWidth = 2048;
      application.videoHeight = 1080;
      save2K.setChecked(true);
    } else {
      application.videoWidth = 1920;
      application.videoHeight = 1080;
      save1080P.setChecked(true);
      save2K.setVisibility(View.GONE);
    }
    videoModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (uiReady) SoundPlayer.getInstance().playEffect(2);
        int checkedButtonId = group.getCheckedRadioButtonId();
        if (checkedButtonId == R.id.save_720P) {
          application.videoWidth = 1280;
          application.videoHeight = 720;
        } else if (checkedButtonId == R.id.save_1080P) {
          application.videoWidth = 1920;
          application.videoHeight = 1080;
        } else if (checkedButtonId == R.id.save_2k) {
          application.videoWidth = 2048;
          application.videoHeight = 1080;
        }
      }
    });
  }

  /**
   * Finds the views, fills the language list, restores sound, EIS, portrait and map states, and
   * sets version texts. It ends by setting uiReady, so listeners that fire during the restore play
   * no sound.
   */
  private void setupViews() {
    titleView = rootView.findViewById(R.id.tv_user_title);
    backButton = rootView.findViewById(R.id.iv_user_back);
    wifiVersionView = rootView.findViewById(R.id.tv_user_wifi_version);
    wifiLatestVersionView = rootView.findViewById(R.id.tv_user_wifi_version_lastest);
    gpsVersionView = rootView.findViewById(R.id.tv_user_gps_version);
    gpsLatestVersionView = rootView.findViewById(R.id.tv_user_gps_version_lastest);
    languageNameView = rootView.findViewById(R.id.tv_language_name);
    portraitNameView = rootView.findViewById(R.id.tv_portrait_name);
    mapNameView = rootView.findViewById(R.id.tv_map_name);
    soundTitleView = rootView.findViewById(R.id.tv_user_sound_title);
    portraitTitleView = rootView.findViewById(R.id.tv_user_portrait_title);
    languageTitleView = rootView.findViewById(R.id.tv_user_language_title);
    mapTitleView = rootView.findViewById(R.id.tv_user_map_title);
    wifiCvView = rootView.findViewById(R.id.tv_user_wifi_cv);
    wifiLvView = rootView.findViewById(R.id.tv_user_wifi_lv);
    gpsCvView = rootView.findViewById(R.id.tv_user_gps_cv);
    gpsLvView = rootView.findViewById(R.id.tv_user_gps_lv);
    soundSwitch = rootView.findViewById(R.id.sb_user_sound);
    eisSwitch = rootView.findViewById(R.id.sb_user_eis);
    languageList = rootView.findViewById(R.id.rv_user_language_recyclerview);
    String[] languages = getResources().getStringArray(R.array.language);
    List<SwitchItem> items = new ArrayList<>();
    // Empty array entries are skipped. Each item's value is the display string that
    // languageItemClickListener compares against the language resources.
    for (String language : languages) {
      if (TextUtils.isEmpty(language)) {
        continue;
      }
      SwitchItem item = new SwitchItem();
      item.setIndex(0);
      item.setTitle(" ");
      item.setValue(language);
      items.add(item);
    }
    languageList.setOnItemClickListener(languageItemClickListener);
    settingAdapter = new SettingAdapter(getContext(), items, true);
    settingAdapter.getCount();
    languageList.setAdapter(settingAdapter);
    settingAdapter.notifyDataSetChanged();
    backButton.setOnClickListener(this);
    wifiLatestVersionView.setOnClickListener(this);
    gpsLatestVersionView.setOnClickListener(this);
    languageNameView.setOnClickListener(this);
    portraitNameView.setOnClickListener(this);
    mapNameView.setOnClickListener(this);
    // portraitCode 0 keeps the layout's own text.
    if (application.portraitCode == 1) {
      portraitNameView.setText(R.string.portrait_style_1);
    } else if (application.portraitCode == 2) {
      portraitNameView.setText(R.string.portrait_style_2);
    }
    if (MainApplication.isUseBaiduMap) {
      mapNameView.setText(R.string.map_style_1);
    } else {
      mapNameView.setText(R.string.map_style_2);
    }
    // The listener is attached before setChecked, so restoring the saved value also applies it to
    // SoundPlayer and writes it back to preferences.
    soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SoundPlayer.getInstance().setEffectsEnabled(isChecked);
        if (uiReady) {
          SoundPlayer.getInstance().playEffect(2);
        }
        PrefsUtil.put(application.getApplicationContext(), "sound_code", isChecked);
      }
    });
    // Sound defaults to on when nothing is stored.
    boolean soundOn = PrefsUtil.getPrefs(application.getApplicationContext()).getBoolean("sound_code", true);

    soundSwitch.setChecked(soundOn);
    eisSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (uiReady) {
          SoundPlayer.getInstance().playEffect(2);
        }
        // Only an open pancam camera is changed. The value is written, then read back, so the
        // application flag follows what the camera reports rather than the switch.
        if (application.isPancam && cameraDevice != null && cameraDevice.isOpen() && cameraSession != null) {
          int param = isChecked ? 1 : 0;
          cameraSession.setParam(0xD724, param);
          param = cameraSession.getParam(0xD724);
          if (param == 1) {
            application.eisEnabled = true;
          } else {
            application.eisEnabled = false;
          }
        }
      }
    });
    // This setChecked runs the listener above, so on an open pancam the stored flag is also sent
    // to the camera.
    eisSwitch.setChecked(application.eisEnabled);
    gpsVersionView.setText(application.hwVersion + "-" + application.swVersion);
    WifiManager localWifiManager = (WifiManager) application.getApplicationContext().getSystemService("wifi");
    WifiInfo wifiInfo = localWifiManager.getConnectionInfo();
    if (((wifiInfo.getFrequency() >= 2500) || (wifiInfo.getFrequency() <= 2400)) && (wifiInfo.getFrequency() < 4900)) {
      wifiInfo.getFrequency();
    }

    uiReady = true;
    // Shows the bundled version first; when no update is available both texts are replaced by the
    // settings tip.
    wifiLatestVersionView.setText(application.latestSphostVersion);
    DroneSettings settings = MainApplication.getInstance().getDroneSettings();
    if (settings != null) {
      wifiVersionView.setText(settings.getTip());
      if (!application.wifiUpdateAvailable) {
        wifiLatestVersionView.setText(settings.getTip());
      }
      // EIS can be toggled only when the drone settings exist and report a connection.
      if (settings.isConnected()) {
        eisSwitch.setEnabled(true);
      } else {
        eisSwitch.setEnabled(false);
      }
    } else {
      eisSwitch.setEnabled(false);
    }

    agreementLayout = rootView.findViewById(R.id.ll_agreement);
    agreementLayout.setOnClickListener(this);
  }

  /**
   * Maps the tapped display string to a language code; a string that matches nothing, like the
   * default entry, gives "-1". The code is applied, saved as language_code and broadcast, and the
   * receiver then calls updateTexts; for example, the Spanish entry stores "11".
   */
  private final AdapterView.OnItemClickListener languageItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (settingAdapter != null) {
        SwitchItem item = (SwitchItem) settingAdapter.getItem(position);
        if (item == null) {
          return;
        }
        String value = (String) item.getValue();
        languageNameView.setText(value);
        String languageCode = "-1";
        if (getString(R.string.setting_language0).equals(value)) {
          languageCode = "-1";
        } else if (getString(R.string.language_zh_r).equals(value)) {
          languageCode = "1";
        } else if (getString(R.string.language_zh_com).equals(value)) {
          languageCode = "2";
        } else if (getString(R.string.language_english_us).equals(value)) {
          languageCode = "5";
        } else if (getString(R.string.language_french).equals(value)) {
          languageCode = "6";
        } else if (getString(R.string.language_german).equals(value)) {
          languageCode = "7";
        } else if (getString(R.string.language_spanish).equals(value)) {
          languageCode = "11";
        } else if (getString(R.string.language_italian).equals(value)) {
          languageCode = "8";
        } else if (getString(R.string.language_polish).equals(value)) {
          languageCode = "15";
        } else if (getString(R.string.language_japanese).equals(value)) {
          languageCode = "3";
        } else if (getString(R.string.language_korean).equals(value)) {
          languageCode = "4";
        } else if (getString(R.string.language_persian).equals(value)) {
          languageCode = "23";
        }

        LanguageUtil.setLanguage(getContext(), languageCode);
        PrefsUtil.put(application.getApplicationContext(), "language_code", languageCode);
        application.sendBroadcast(new Intent("com.rxdrone_language_change"));
      }
    }
  };


  /**
   * Needs udpClient set and frameBuilder loaded by readLockFile. It clears the abort state, queues
   * the short frame in alternate mode, sends every ackTimeout ms to the device client's address,
   * and arms the first reply timeout.
   */
  private void startTransfer() {
    retryCount = 0;
    aborted = false;
    udpClient.setAlternateMode(true);
    udpClient.setAltPayload(frameBuilder.buildShortFrame());
    udpClient.startSendingTo(ackTimeout, DeviceClientHolder.getClient().getAddress());
    udpClient.setSendPending(true);
    udpClient.resume();
    // Removed before arming so only one timeout is pending at a time.
    handler.removeMessages(258);
    handler.sendEmptyMessageDelayed(258, ackTimeout);
  }

  /**
   * Resets every label from resources after a language change, then maps the stored code back to
   * its display name; this is the inverse of the list click mapping. "-1" or any unknown code
   * shows the default entry.
   */
  private void updateTexts() {
    titleView.setText(R.string.setting);
    soundTitleView.setText(R.string.set_sound_title);
    languageTitleView.setText(R.string.set_language_title);
    portraitTitleView.setText(R.string.set_portrait_title);
    mapTitleView.setText(R.string.set_map_title);
    wifiCvView.setText(R.string.set_wifi_version_title);
    wifiLvView.setText(R.string.set_wifi_latest_version_title);
    gpsCvView.setText(R.string.set_gps_version_title);
    gpsLvView.setText(R.string.set_gps_latest_version_title);

    String language = PrefsUtil.getPrefs(application.getApplicationContext()).getString("language_code", "-1");
    if (!"-1".equals(language)) {
      if (language.equals("1")) {
        languageNameView.setText(R.string.language_zh_r);
      } else if (language.equals("2")) {
        languageNameView.setText(R.string.language_zh_com);
      } else if (language.equals("5")) {
        languageNameView.setText(R.string.language_english_us);
      } else if (language.equals("6")) {
        languageNameView.setText(R.string.language_french);
      } else if (language.equals("7")) {
        languageNameView.setText(R.string.language_german);
      } else if (language.equals("3")) {
        languageNameView.setText(R.string.language_japanese);
      } else if (language.equals("11")) {
        languageNameView.setText(R.string.language_spanish);
      } else if (language.equals("8")) {
        languageNameView.setText(R.string.language_italian);
      } else if (language.equals("15")) {
        languageNameView.setText(R.string.language_polish);
      } else if (language.equals("4")) {
        languageNameView.setText(R.string.language_korean);
      } else if (language.equals("23")) {
        languageNameView.setText(R.string.language_persian);
      } else {
        languageNameView.setText(R.string.setting_language0);
      }
    } else {
      languageNameView.setText(R.string.setting_language0);
    }
  }


  /**
   * The dialog is built once and reused. Refuse and agree each store the agreement preference and
   * dismiss the dialog, and link taps open the agreement (param 1) or policy (param 2) page; other
   * params do nothing. The return value is always false.
   */
  private boolean showUserAgreement() {
    if (userAgreementDialog == null) {
      userAgreementDialog = new UserAgreementDialog(getContext(), new UserAgreementDialog.AgreementListener() {
        @Override
        public void onRefuse() {
          SoundPlayer.getInstance().playEffect(2);
          userAgreementDialog.dismiss();
          PrefsUtil.put(MainApplication.getInstance(), "has_agreed_with_agreement", false);
        }

        @Override
        public void onAgree() {
          SoundPlayer.getInstance().playEffect(2);
          PrefsUtil.put(application, "has_agreed_with_agreement", true);
          userAgreementDialog.dismiss();
        }

        @Override
        public void onAgreementLink(int param) {
          SoundPlayer.getInstance().playEffect(2);
          Locale curLangLocale;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            curLangLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
          } else {
            curLangLocale = Resources.getSystem().getConfiguration().locale;
          }
          String curLangCountryCode = curLangLocale.getLanguage() + "-" + curLangLocale.getCountry();
          String language = PrefsUtil.getPrefs(application.getApplicationContext()).getString("language_code", "-1");
          boolean isLanguageCN = false;
          // A stored code of "1" selects the Chinese pages and any other stored code the English
          // ones; with "-1" the current locale decides, Chinese when its language contains "zh".
          if (!"-1".equals(language)) {
            if (language.equals("1")) {
              isLanguageCN = true;
            }
          } else {
            isLanguageCN = LanguageUtil.getCurrentLocale().getLanguage().contains("zh");
          }
          if (param == 1) {
            PdfDialog.newInstance(isLanguageCN ? "user_agreement.html" : "user_agreement_en.html").show(getFragmentManager(), "user_agreement");
          } else if (param == 2) {
            PdfDialog.newInstance(isLanguageCN ? "user_policy.html" : "user_policy_en.html").show(getFragmentManager(), "user_policy");
          }
        }
      });
    }
    userAgreementDialog.show();
    return false;
  }

  /**
   * Runs on the onClick worker thread. It stops if the camera isn't open or already has the
   * bundled version, otherwise registers the updater events and uploads the host file from a
   * second thread. A good upload queues 256 after 500 ms; a failed upload or a missing card sends
   * 257.
   */
  private void uploadFromSdCard() {
    if (cameraDevice == null || !cameraDevice.isOpen()) {
      dismissProgress();
      return;
    }
    // Created once with this fragment's handler, which receives its events.
    if (firmwareUpdater == null) {
      firmwareUpdater = new FirmwareUpdater(handler);
    }
    if (cameraFirmwareVersion.equals(application.latestSphostVersion)) {
      LogHelper.showToast(R.string.latest_version);
      dismissProgress();
      return;
    }
    // The same five codes are unregistered in handler cases 26, 14 and 27.
    firmwareUpdater.registerEvent(97);
    firmwareUpdater.registerEvent(98);
    firmwareUpdater.registerEvent(96);
    firmwareUpdater.registerEvent(99);
    firmwareUpdater.registerEvent(100);
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Uses the path that loadSphostVersion extracts to; if the file isn't there the dialog
        // closes without a toast.
        String spHostBinFile = StoragePaths.rxDronePath + File.separator + "sphost.BRN";
        File file = new File(spHostBinFile);
        if (!file.exists()) {
          dismissProgress();
          return;
        }
        CameraSession session = cameraDevice.getSession();
        if (session != null && session.isCardPresent()) {
          boolean upsuccess = fileHelper.upload(spHostBinFile);
          if (!upsuccess) {
            handler.sendEmptyMessage(257);
          } else {
            handler.sendEmptyMessageDelayed(256, 500);
          }
        } else {
          LogHelper.showToast(R.string.dialog_card_removed);
          handler.sendEmptyMessage(257);
        }
      }
    }).start();
  }

  /**
   * Public and called both from onCreateView and from the upload thread. With an open connection
   * it prepares the device, caches session, file helper and device info, and keeps the firmware
   * version up to its first space; for example, "1.0.5 b2" gives "1.0.5". An update counts as
   * available only when a bundled version is known and differs. The views are updated through the
   * handler so any thread can call this.
   */
  public void initCameraSession() {
    cameraDevice = ConnectionManager.getInstance().getConnection();
    if (cameraDevice != null && cameraDevice.isOpen()) {
      cameraDevice.prepare();
      cameraSession = cameraDevice.getSession();
      fileHelper = cameraDevice.getFileHelper();
      deviceInfo = cameraDevice.getDeviceInfo();
      loadSphostVersion();
      String version = deviceInfo.getFirmwareVersion();
      cameraFirmwareVersion = version.substring(0, version.indexOf(" "));
      application.wifiUpdateAvailable = !application.latestSphostVersion.isEmpty()
          && !cameraFirmwareVersion.equals(application.latestSphostVersion);
      handler.post(new Runnable() {
        @Override
        public void run() {
          wifiLatestVersionView.setText(application.latestSphostVersion);
          wifiVersionView.setText(cameraFirmwareVersion);
        }
      });
    }
  }

  /**
   * Reads the whole raw lock file using available() as its size. It builds temp from the last 32
   * bytes in reverse order, each minus one; with 1000 bytes read, temp[0] is buffer[999] - 1 and
   * temp[31] is buffer[968] - 1. The hardware type comes from temp[21] and temp[20], and the
   * software version from temp[24..27]. The payload and frame index reach frameBuilder only when
   * the read count is at least the size; an empty file or an IOException returns false.
   */
  public boolean readLockFile(Activity activity) {
    InputStream inputStream = activity.getResources().openRawResource(R.raw.copter_lock);
    int fileSize = 0;
    boolean isLoadOK = false;
    try {
      fileSize = inputStream.available();
      if (inputStream != null && fileSize > 0) {
        byte[] buffer = new byte[fileSize];
        int offset = inputStream.read(buffer);       //这里可能出现异常
        byte[] temp = new byte[32];
        for (int i = 0; i < 32; i++) {
          temp[i] = (byte) (buffer[offset - i - 1] - 1);
        }
        phoneHwVersion = ByteUtils.bytesToInt(temp[21], temp[20]);
        phoneSwVersion = (int) ByteUtils.bytesToLong(temp[24], temp[25], temp[26], temp[27]);
        Logger.info("gpsUpdateInfo", "phoneHWVersion = " + phoneHwVersion + ",phoneSWVersion = " + phoneSwVersion);
        byte[] bytes1 = {temp[27], temp[26], temp[25], temp[24]};
        firmwareType = ByteUtils.bytesToHex(bytes1);
        Logger.info("gpsUpdateInfo", "固件硬件类型：" + ByteUtils.bytesToHex(bytes1));
        SystemClock.sleep(1000);
        if (offset >= fileSize) {
          isLoadOK = true;
          frameBuilder.setFrameIndex(fileSize);
          frameBuilder.setPayload(buffer);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        inputStream.close();
      } catch (IOException ignored) {
      }
    }
    return isLoadOK;
  }

    /**
     * Options 0, 1 and 2 map to sensor, portrait and landscape requests, matching the codes
     * onResume reads. The choice is saved as portrait_code and on the application.
     */
    private void showPortraitDialog(Context cxt) {
    final String title = cxt.getResources().getString(R.string.set_portrait_title);
    final CharSequence[] items = {getString(R.string.setting_language0), getString(R.string.portrait_style_1), getString(R.string.portrait_style_2)};
    showSingleChoiceDialog(title, items, application.portraitCode, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int quality) {
        PrefsUtil.put(application.getApplicationContext(), "portrait_code", quality);
        final String text = items[quality].toString();
        portraitNameView.setText(text);
        application.portraitCode = quality;
        if (getActivity() != null) {
          if (quality == 0) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
          } else if (quality == 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          } else if (quality == 2) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          }
        }
        dialog.dismiss();
      }
    }, false);
  }
  /**
   * Tapping an item passes its index to the listener. With cancelable false, back and outside taps
   * don't close the dialog, so the listener's dismiss is what closes it.
   */
  private void showSingleChoiceDialog(CharSequence title, CharSequence[] items, int default_index, DialogInterface.OnClickListener listener, boolean cancelable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(title).setSingleChoiceItems(items, default_index, listener).create();
    builder.setCancelable(cancelable);
    builder.show();
  }

  /**
   * Index 0 sets the application's static map flag to true and index 1 to false. The index is
   * saved as map_code, and the current flag picks the initially checked item.
   */
  private void showMapDialog(Context cxt) {
    final String title = cxt.getResources().getString(R.string.set_map_title);
    final CharSequence[] items = {getString(R.string.map_style_1), getString(R.string.map_style_2)};
    showSingleChoiceDialog(title, items, MainApplication.isUseBaiduMap ?0:1, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int quality) {
        PrefsUtil.put(application.getApplicationContext(), "map_code", quality);
        final String text = items[quality].toString();
        mapNameView.setText(text);
        MainApplication.isUseBaiduMap = quality==0?true:false;
        dialog.dismiss();
      }
    }, false);
  }


  // The layout needs no orientation-specific changes.
  private void updateLayoutForOrientation(int orientation) {
  }

}
