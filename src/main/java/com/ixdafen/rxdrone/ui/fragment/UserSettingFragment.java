/*
 * Runs the drone app's settings screen. A radio list switches between seven panels, and each
 * control writes its choice to preferences and to fields of the shared application object. The
 * screen also starts two firmware updates. Wi-Fi firmware is uploaded on a worker thread, either
 * through FirmwareLoader or, for a pancam connection, by copying sphost.BRN to the camera. GPS
 * firmware bundled in the app is sent over UDP in an exchange driven by gpsDataListener replies
 * and a MSG_QUERY_TIMER retry loop. Workers and callbacks report through one main-looper handler,
 * which closes the progress dialog and shows the result, and onStop detaches the UDP listener,
 * clears that handler and unregisters the language receiver.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.icatch.utils.file.RawFileExtractor;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.adapter.SettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.util.ByteUtils;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.FirmwareLoader;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.util.UdpClient;
import com.ixdafen.callback2.DataCallback;
import com.ixdafen.core.camera.task.FirmwareUpdater;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.DeviceInfo;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.session.CameraDevice;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.gps.protocol.FrameBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for each tappable label and button bound in bindViews; the radio
 * groups and switches use their own listeners.
 */
public class UserSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These codes start at 256, above the small event codes 13, 14, 25, 26 and 27 handled in the
     * same switch, so the two sets never collide. MSG_UPLOAD_FINISH and MSG_UPLOAD_FAILED end both
     * firmware paths, MSG_QUERY_TIMER drives GPS retries and EVENT_TEXT_CHANGE carries the bundled
     * GPS version text to the main thread.
     */
    private static final int MSG_UPLOAD_FINISH = 256;
    private static final int MSG_UPLOAD_FAILED = 257;
    private static final int MSG_QUERY_TIMER = 258;
    private static final int EVENT_TEXT_CHANGE = 261;

    private RadioGroup handGroup;
    private RadioGroup settingListGroup;
    /**
     * Holds only the most recently shown progress dialog; showProgressDialog replaces it on each
     * call and dismissProgressDialog closes that one.
     */
    ProgressDialog progressDialog;
    private TextView cacheDebug;
    private TextView cacheRecord;
    private TextView cacheMusic;
    private TextView cachePhoto;
    private TextView cacheVideo;
    private TextView mapName;
    private TextView portraitName;
    private TextView gpsVersionLatestText;
    private TextView gpsVersionText;
    private TextView wifiVersionLatestText;
    private TextView wifiVersionText;
    private TextView videoName;
    private TextView photoName;
    private TextView controlName;
    private TextView languageName;
    private String firmwareHwType = "null";
    private RelativeLayout styleLayout;
    private TextView style4Text;
    private TextView style3Text;
    private TextView style2Text;
    private TextView style1Text;
    private TextView styleValueText;
    private RelativeLayout detailLayout;
    private LinearLayout controlLayout;
    private LinearLayout sizeLayout;
    private LinearLayout styleItemLayout;
    private LinearLayout cacheLayout;
    private LinearLayout setLayout;

    private ListView languageList;
    private TextView gpsLatestTitle;
    private TextView gpsVersionTitle;
    private TextView wifiLatestTitle;
    private TextView wifiVersionTitle;
    private TextView mapTitle;
    private TextView portraitTitle;
    private TextView languageTitle;
    private TextView soundTitle;
    private TextView videoTitle;
    private TextView photoTitle;
    private TextView warningTitle;
    private TextView warningMsg;
    private TextView wifiMsgText;
    private TextView wifiIntroTitle;
    private TextView wifiChannelText;
    private ImageView clearDebugButton;
    private ImageView clearRecordButton;
    private ImageView clearMusicButton;
    private ImageView clearPhotoButton;
    private ImageView clearVideoButton;
    private ImageView styleImage;
    private RadioButton handLeftRadio;
    private RadioButton handRightRadio;
    private RadioButton versionRadio;
    private RadioButton generalRadio;
    private RadioButton cacheRadio;
    private RadioButton styleRadio;
    private RadioButton sizeRadio;
    private RadioButton controlRadio;
    private RadioButton wifiChannelRadio;
    private TextView titleText;
    private TextView rockerModeTitle;

    private LinearLayout userSetLayout;
    private LinearLayout versionLayout;
    private ImageView backButton;
    private TextView wifiBandText;
    private SwitchButton soundSwitch;
    private SettingAdapter languageAdapter;
    /**
     * pollTimedOut is set when the GPS retry loop gives up and makes gpsDataListener ignore
     * replies until startPolling clears it. inputReady turns on one second after the view is built
     * or resumed and off in onPause and onStop; listeners play their click sound only while it is
     * set, so values applied during binding make no sound.
     */
    private boolean pollTimedOut = false;
    private boolean inputReady = false;
    /**
     * phoneVersionRead becomes true once the worker in onCreateView has parsed the bundled GPS
     * image; until then a click on the GPS version does nothing. phoneSwVersion and phoneHwVersion
     * hold the versions read from that image.
     */
    private boolean phoneVersionRead;
    private int phoneSwVersion = 0;
    /**
     * Row of the current photo and video size in the choice dialogs, derived from the
     * application's widths in bindViews.
     */
    private int photoSizeIndex;
    private int videoSizeIndex;
    private Handler handler;
    /**
     * Set by initDevice from the current pancam connection; cameraSession, fileUploader and
     * deviceVersionInfo come from it and stay null when no connected camera was found.
     */
    private CameraDevice cameraDevice;
    private CameraSession cameraSession;
    private DeviceInfo deviceVersionInfo;
    private FileHelper fileUploader;
    private FirmwareUpdater firmwareUpdater;
    private View rootView;
    private SwitchButton eisSwitch;
    private NotifyDialog notifyDialog;
    /**
     * Obtained on the first GPS update click and dropped in onStop, so the next click fetches the
     * singleton again and re-attaches gpsDataListener.
     */
    private UdpClient udpClient;
    /**
     * Refreshes the labels when the app broadcasts a language change, including the broadcast sent
     * by languageItemListener; it is registered only between onStart and onStop, and intents
     * without an action are ignored.
     */
    private final BroadcastReceiver languageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.rxdrone_language_change".equals(action)) {
                updateTexts();
            }
        }
    };

    private int phoneHwVersion = 0;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-applies the panel arrangement for the new orientation; onResume may instead force one
        // from portraitCode.
        adjustLayoutOrientation(configuration.orientation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        rootView = layoutInflater.inflate(R.layout.fragment_user_setting, viewGroup, false);
        // Each message is handled on the main looper, so worker threads and code given this
        // handler can change views by sending messages here. Returning false passes the message on
        // to Handler.handleMessage, which this plain Handler does not override.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message handlerMessage) {
                switch (handlerMessage.what) {
                    // Code 27, logged as EVENT_FW_UPDATE_NG, toasts the failure and unregisters
                    // the five events that startFirmwareUpdate registered; codes 14 and 26 do the
                    // same with their own message.
                    case 27:
                        Logger.verbose(className, "receive EVENT_FW_UPDATE_NG");
                        LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_failed));
                        firmwareUpdater.unregisterEvent(97);
                        firmwareUpdater.unregisterEvent(98);
                        firmwareUpdater.unregisterEvent(96);
                        firmwareUpdater.unregisterEvent(99);
                        firmwareUpdater.unregisterEvent(100);
                        break;
                    case 14:
                        Logger.verbose(className, "receive EVENT_FW_UPDATE_POWEROFF");
                        LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_closeAppInfo));
                        firmwareUpdater.unregisterEvent(97);
                        firmwareUpdater.unregisterEvent(98);
                        firmwareUpdater.unregisterEvent(96);
                        firmwareUpdater.unregisterEvent(99);
                        firmwareUpdater.unregisterEvent(100);
                        break;
                    // Code 25 is only logged; the five events stay registered.
                    case 25:
                        Logger.verbose(className, "receive EVENT_FW_UPDATE_CHECK");
                        break;
                    case 26:
                        Logger.verbose(className, "receive EVENT_FW_UPDATE_CHKSUMERR");
                        LogHelper.showToastInDefaultStyle(getString(R.string.setting_updatefw_chec_sum_failed));
                        firmwareUpdater.unregisterEvent(97);
                        firmwareUpdater.unregisterEvent(98);
                        firmwareUpdater.unregisterEvent(96);
                        firmwareUpdater.unregisterEvent(99);
                        firmwareUpdater.unregisterEvent(100);
                        break;
                    // Code 13 removes a finish message still queued, such as the 500 ms one from
                    // startFirmwareUpdate, and closes the dialog only 30 seconds later.
                    case 13:
                        Logger.info(tag, " receive COMPLETED");
                        handler.removeMessages(MSG_UPLOAD_FINISH);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.save_success));
                            }
                        }, 30000L);
                        break;
                    // Both firmware paths end here. arg1 is 1 from the FirmwareLoader path, 2 from
                    // the GPS path and 0 from the camera upload, which sends empty messages. The
                    // dialog closes after 10 ms on success and after 1 s on failure, each followed
                    // by a toast.
                    case MSG_UPLOAD_FINISH:
                        int subCode = handlerMessage.arg1;
                        Logger.info(tag, "receive MSG_UPLOAD_FINISH");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.save_success));
                            }
                        }, 10L);
                        break;
                    case MSG_UPLOAD_FAILED:
                        int subCode2 = handlerMessage.arg1;
                        Logger.info(tag, "receive MSG_UPLOAD_FAILED");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.upload_failed));
                            }
                        }, 1000L);
                        break;
                    case MSG_QUERY_TIMER:
                        // Keep re-sending until the GPS module answers; give up after 50 retries
                        if (pollCount > 50) {
                            // Timing: startPolling and each reply arm the first tick after
                            // pollDelayMs (200 ms), then ticks repeat every pollIntervalMs (40
                            // ms). Ticks with pollCount 0 to 50 re-arm, so with no reply the 52nd
                            // tick, 200 + 51 × 40 = 2240 ms after the last arm, gives up, reports
                            // a failure with arg1 2 and pauses the sender.
                            pollTimedOut = true;
                            pollCount = 0;
                            handler.removeMessages(MSG_QUERY_TIMER);
                            Message uploadMsg = new Message();
                            uploadMsg.what = MSG_UPLOAD_FAILED;
                            uploadMsg.arg1 = 2;
                            handler.sendMessage(uploadMsg);
                            udpClient.setAlternateMode(false);
                            udpClient.pause();
                        } else {
                            // Each tick re-arms itself and marks the UDP client's current payload
                            // as pending to send again.
                            handler.sendEmptyMessageDelayed(MSG_QUERY_TIMER, pollIntervalMs);
                            udpClient.setSendPending(true);
                            pollCount++;
                        }
                        break;
                    case EVENT_TEXT_CHANGE:
                        // The text is built on the worker thread in onCreateView as hardware
                        // version, dash, software version.
                        gpsVersionLatestText.setText("" + (String) handlerMessage.obj);
                        break;
                }
                return false;
            }
        });

        // Views must be bound before initDevice and updateTexts write to them; initDevice runs
        // here only for a pancam connection.
        bindViews();
        if (application.isPancam) {
            initDevice();
        }
        updateTexts();
        // loadPhoneVersion blocks, so it runs off the main thread, and its result reaches the view
        // through EVENT_TEXT_CHANGE instead of a direct setText.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loadPhoneVersion(getActivity())) {
                    phoneVersionRead = true;
                    // The board's version is 0 until the drone reports it; the type check of
                    // the 251 reply still guards the transfer.
                    application.gpsUpdateAvailable = phoneSwVersion != application.swVersion;
                    // Example: an image with hardware 3 and software 120 shows "3-120" as the
                    // latest GPS version.
                    handler.sendMessage(handler.obtainMessage(EVENT_TEXT_CHANGE, phoneHwVersion + "-" + phoneSwVersion));
                }
            }
        }).start();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Click sounds stay off from here until the delayed runnable posted in onResume turns
        // input back on.
        inputReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // inputReady stays false for the first second after resuming, so listener callbacks in
        // that window make no click sound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputReady = true;
            }
        }, 1000L);
        // fixedLayout skips all orientation handling. portraitCode uses the same 0/1/2 as
        // showPortraitDialog: 0 follows the current configuration, 1 forces the portrait layout
        // and 2 the landscape layout.
        if (application.fixedLayout) return;
        Configuration config = getResources().getConfiguration();
        if (application.portraitCode == 0) {
            adjustLayoutOrientation(config.orientation);
        } else if (application.portraitCode == 1) {
            adjustLayoutOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else if (application.portraitCode == 2) {
            adjustLayoutOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.rxdrone_language_change");
        // Registered on the application object and paired with the unregister in onStop.
        MainApplication.getInstance().registerReceiver(languageChangeReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        inputReady = false;
        MainApplication.getInstance().unregisterReceiver(languageChangeReceiver);
        // Detaches what the GPS update uses: alternate mode off, gpsDataListener removed and the
        // reference dropped. Removing all handler callbacks and messages also cancels the retry
        // timer and the delayed dialog-closing runnables.
        if (udpClient != null) {
            udpClient.setAlternateMode(false);
            udpClient.removeListener(gpsDataListener);
            udpClient = null;
        }
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) notifyDialog.dismiss();
            notifyDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that LanguageUtil.isFastClick(500) reports as too soon after the previous one are
        // dropped before any sound plays.
        if (LanguageUtil.isFastClick(500)) return;
        SoundPlayer.getInstance().playEffect(2);

        if (backButton == view) {
            if (getActivity() != null) getActivity().onBackPressed();

        } else if (styleValueText == view) {
            // Tapping the current style toggles the list of four styles; choosing one hides the
            // list, shows its preview and stores 1 to 4 in application.uiStyle, which updateTexts
            // reads back.
            if (styleItemLayout.getVisibility() == View.VISIBLE) {
                styleItemLayout.setVisibility(View.GONE);
            } else {
                styleItemLayout.setVisibility(View.VISIBLE);
            }
        } else if (style1Text == view) {
            styleItemLayout.setVisibility(View.GONE);
            styleImage.setImageResource(R.mipmap.bg_style1);
            styleValueText.setText(R.string.ui_style_1);
            application.uiStyle = 1;
        } else if (style2Text == view) {
            styleItemLayout.setVisibility(View.GONE);
            styleImage.setImageResource(R.mipmap.bg_style2);
            styleValueText.setText(R.string.ui_style_2);
            application.uiStyle = 2;
        } else if (style3Text == view) {
            styleItemLayout.setVisibility(View.GONE);
            styleImage.setImageResource(R.mipmap.bg_style3);
            styleValueText.setText(R.string.ui_style_3);
            application.uiStyle = 3;
        } else if (style4Text == view) {
            styleItemLayout.setVisibility(View.GONE);
            styleImage.setImageResource(R.mipmap.bg_style4);
            styleValueText.setText(R.string.ui_style_4);
            application.uiStyle = 4;
        } else if (wifiVersionLatestText == view) {
            // The Wi-Fi update needs a known newer version. The non-pancam path also needs the
            // device client connected; a pancam skips that check because startFirmwareUpdate
            // checks the camera connection itself.
            if (!application.wifiUpdateAvailable) {
                LogHelper.showToast(R.string.latest_version);
                return;
            }
            if (!DeviceClientHolder.getClient().isConnected() && !application.isPancam) return;
            showProgressDialog(getString(R.string.uploading), getString(R.string.wait_a_moment));
            // The upload runs on a worker thread and reports back through handler messages, which
            // close the progress dialog shown above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (application.isPancam) {
                        if (cameraDevice == null) {
                            // A camera not found when the fragment was created is looked up again
                            // here; startFirmwareUpdate closes the dialog if it is still missing.
                            initDevice();
                        }
                        startFirmwareUpdate();
                        return;
                    }
                    // The image is chosen from the drone's subtitle: "54" is checked first and
                    // keeps JL_AC54.bfu, then "52" gives JL_AC5X.bfu and "79" gives JL_OTA.bfu;
                    // any other subtitle keeps JL_AC54.bfu. Example: a subtitle containing both
                    // "52" and "79" gets JL_AC5X.bfu.
                    String firmwareName = "JL_AC54.bfu";
                    if (!MainApplication.getInstance().getDroneSettings().getSubtitle().contains("54")) {
                        if (MainApplication.getInstance().getDroneSettings().getSubtitle().contains("52")) {
                            firmwareName = "JL_AC5X.bfu";
                        } else if (MainApplication.getInstance().getDroneSettings().getSubtitle().contains("79")) {
                            firmwareName = "JL_OTA.bfu";
                        }
                    }
                    // FirmwareLoader also receives the handler; its boolean result becomes a
                    // finish or failure message with arg1 1.
                    if (FirmwareLoader.getInstance().uploadFirmware(firmwareName, "", handler, getActivity())) {
                        Message successMsg = new Message();
                        successMsg.what = MSG_UPLOAD_FINISH;
                        successMsg.arg1 = 1;
                        handler.sendMessage(successMsg);
                    } else {
                        Message failMsg = new Message();
                        failMsg.what = MSG_UPLOAD_FAILED;
                        failMsg.arg1 = 1;
                        handler.sendMessage(failMsg);
                    }
                }
            }).start();

        } else if (gpsVersionLatestText == view) {
            // The GPS update starts only when the worker found a software version different from
            // the application's, the device client is connected and the image has been parsed.
            if (!application.gpsUpdateAvailable || !DeviceClientHolder.getClient().isConnected()) return;
            if (udpClient == null) {
                udpClient = UdpClient.getInstance();
                udpClient.addListener(gpsDataListener);
            }
            if (phoneVersionRead) {
                gpsVersionLatestText.setText(phoneHwVersion + "-" + phoneSwVersion);
                // A stored hwVersion of -1 is accepted as is; any other value must equal the
                // bundled image's hardware version, otherwise the new version is shown but nothing
                // starts. The 251 reply later overwrites hwVersion with the type the drone
                // reports.
                if (application.hwVersion == -1 || application.hwVersion == phoneHwVersion) {
                    startPolling();
                    showProgressDialog(getString(R.string.uploading), getString(R.string.wait_a_moment));
                }
            }

        } else if (languageName == view) {
            // The language list is a hidden panel toggled here; a choice in it is handled by
            // languageItemListener.
            if (languageList.getVisibility() == View.VISIBLE) {
                languageList.setVisibility(View.GONE);
            } else {
                languageList.setVisibility(View.VISIBLE);
            }

        } else if (portraitName == view) {
            showPortraitDialog(getActivity());

        } else if (mapName == view) {
            // The map choice is preceded by a long warning toast and handled in
            // showMapStyleDialog.
            Toast.makeText(getContext(), R.string.gps_map_warn, Toast.LENGTH_LONG).show();
            showMapStyleDialog(getActivity());

        } else if (clearVideoButton == view) {
            // Each clear button empties one storage directory and sets its label to 0KB directly
            // instead of measuring again; updateTexts measures the real sizes on the next refresh.
            FileIoUtils.clearDirectory(new File(StoragePaths.cachePath));
            cacheVideo.setText(getString(R.string.title_cache_video) + "（0KB)");

        } else if (clearPhotoButton == view) {
            FileIoUtils.clearDirectory(new File(StoragePaths.picturesPath));
            cachePhoto.setText(getString(R.string.title_cache_photo) + "（0KB)");

        } else if (clearMusicButton == view) {
            FileIoUtils.clearDirectory(new File(StoragePaths.musicPath));
            cacheMusic.setText(getString(R.string.title_cache_music) + "（0KB)");

        } else if (clearRecordButton == view) {
            FileIoUtils.clearDirectory(new File(StoragePaths.recordPath));
            cacheRecord.setText(getString(R.string.title_cache_record) + "（0KB)");

        } else if (clearDebugButton == view) {
            FileIoUtils.clearDirectory(new File(StoragePaths.crashPath));
            cacheDebug.setText(getString(R.string.title_cache_debug) + "（0KB)");

        } else if (wifiBandText == view) {
        } else if (controlName == view) {
            // Rocker mode, photo size and video size each open a single-choice dialog preselected
            // with the current value.
            showRockerModeDialog((Context) getActivity());

        } else if (photoName == view) {
            showPhotoSizeDialog(getActivity());

        } else if (videoName == view) {
            showVideoSizeDialog(getActivity());
        }
    }

    private void bindViews() {
        settingListGroup = (RadioGroup) rootView.findViewById(R.id.ll_setting_list);
        handGroup = (RadioGroup) rootView.findViewById(R.id.ll_user_hand);
        wifiChannelRadio = (RadioButton) rootView.findViewById(R.id.rb_user_pinduan);
        controlRadio = (RadioButton) rootView.findViewById(R.id.rb_user_control);
        sizeRadio = (RadioButton) rootView.findViewById(R.id.rb_user_size);
        styleRadio = (RadioButton) rootView.findViewById(R.id.rb_user_style);
        cacheRadio = (RadioButton) rootView.findViewById(R.id.rb_user_cache);
        generalRadio = (RadioButton) rootView.findViewById(R.id.rb_user_set);
        versionRadio = (RadioButton) rootView.findViewById(R.id.rb_set_version);
        handLeftRadio = (RadioButton) rootView.findViewById(R.id.rb_set_hand_left);
        handRightRadio = (RadioButton) rootView.findViewById(R.id.rb_set_hand_right);
        titleText = (TextView) rootView.findViewById(R.id.tv_user_title);
        rockerModeTitle = (TextView) rootView.findViewById(R.id.tv_user_control_title);
        photoTitle = (TextView) rootView.findViewById(R.id.tv_user_photo_title);
        videoTitle = (TextView) rootView.findViewById(R.id.tv_user_video_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_user_back);
        styleImage = (ImageView) rootView.findViewById(R.id.iv_user_style_img);
        styleValueText = (TextView) rootView.findViewById(R.id.rl_setting_style_item);
        style1Text = (TextView) rootView.findViewById(R.id.tv_user_style1);
        style2Text = (TextView) rootView.findViewById(R.id.tv_user_style2);
        style3Text = (TextView) rootView.findViewById(R.id.tv_user_style3);
        style4Text = (TextView) rootView.findViewById(R.id.tv_user_style4);
        controlName = (TextView) rootView.findViewById(R.id.tv_control_name);
        photoName = (TextView) rootView.findViewById(R.id.tv_photo_name);
        videoName = (TextView) rootView.findViewById(R.id.tv_video_name);
        wifiVersionText = (TextView) rootView.findViewById(R.id.tv_user_wifi_version);
        wifiVersionLatestText = (TextView) rootView.findViewById(R.id.tv_user_wifi_version_lastest);
        gpsVersionText = (TextView) rootView.findViewById(R.id.tv_user_gps_version);
        gpsVersionLatestText = (TextView) rootView.findViewById(R.id.tv_user_gps_version_lastest);
        languageName = (TextView) rootView.findViewById(R.id.tv_language_name);
        portraitName = (TextView) rootView.findViewById(R.id.tv_portrait_name);
        mapName = (TextView) rootView.findViewById(R.id.tv_map_name);
        cacheVideo = (TextView) rootView.findViewById(R.id.tv_user_cache_video);
        cachePhoto = (TextView) rootView.findViewById(R.id.tv_user_cache_photo);
        cacheMusic = (TextView) rootView.findViewById(R.id.tv_user_cache_music);
        cacheRecord = (TextView) rootView.findViewById(R.id.tv_user_cache_record);
        cacheDebug = (TextView) rootView.findViewById(R.id.tv_user_cache_debug);
        clearVideoButton = (ImageView) rootView.findViewById(R.id.iv_clear_video);
        clearPhotoButton = (ImageView) rootView.findViewById(R.id.iv_clear_photo);
        clearMusicButton = (ImageView) rootView.findViewById(R.id.iv_clear_music);
        clearRecordButton = (ImageView) rootView.findViewById(R.id.iv_clear_record);
        clearDebugButton = (ImageView) rootView.findViewById(R.id.iv_clear_debug);
        wifiBandText = (TextView) rootView.findViewById(R.id.setting_pinduan);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_detail);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_control);
        sizeLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_size);
        styleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting_style);
        setLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_set);
        versionLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_version);
        userSetLayout = (LinearLayout) rootView.findViewById(R.id.rl_user_set);
        cacheLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting_cache);
        styleItemLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_style_item);
        wifiChannelText = (TextView) rootView.findViewById(R.id.tv_setting_pinduan);
        wifiIntroTitle = (TextView) rootView.findViewById(R.id.tv_pinduan_title1);
        wifiMsgText = (TextView) rootView.findViewById(R.id.tv_pinduan_msg1);
        warningTitle = (TextView) rootView.findViewById(R.id.tv_pinduan_title2);
        warningMsg = (TextView) rootView.findViewById(R.id.tv_pinduan_msg2);
        soundTitle = (TextView) rootView.findViewById(R.id.tv_user_sound_title);
        portraitTitle = (TextView) rootView.findViewById(R.id.tv_user_portrait_title);
        languageTitle = (TextView) rootView.findViewById(R.id.tv_user_language_title);
        mapTitle = (TextView) rootView.findViewById(R.id.tv_user_map_title);
        wifiVersionTitle = (TextView) rootView.findViewById(R.id.tv_user_wifi_cv);
        wifiLatestTitle = (TextView) rootView.findViewById(R.id.tv_user_wifi_lv);
        gpsVersionTitle = (TextView) rootView.findViewById(R.id.tv_user_gps_cv);
        gpsLatestTitle = (TextView) rootView.findViewById(R.id.tv_user_gps_lv);

        soundSwitch = (SwitchButton) rootView.findViewById(R.id.sb_user_sound);
        eisSwitch = (SwitchButton) rootView.findViewById(R.id.sb_user_eis);
        languageList = (ListView) rootView.findViewById(R.id.rv_user_language_recyclerview);

        // Each non-empty entry of the language array becomes one list row; the display string is
        // stored as the value, and languageItemListener maps it back to a code.
        String[] languageArray = getResources().getStringArray(R.array.language);
        List<SwitchItem> items = new ArrayList();
        for (String lang : languageArray) {
            if (!TextUtils.isEmpty(lang)) {
                SwitchItem item = new SwitchItem();
                item.setIndex(0);
                item.setTitle(" ");
                item.setValue(lang);
                items.add(item);
            }
        }

        languageList.setOnItemClickListener(languageItemListener);
        languageAdapter = new SettingAdapter(getContext(), items, true);
        languageAdapter.getCount();
        languageList.setAdapter(languageAdapter);
        languageAdapter.notifyDataSetChanged();

        backButton.setOnClickListener(this);
        styleValueText.setOnClickListener(this);
        style1Text.setOnClickListener(this);
        style2Text.setOnClickListener(this);
        style3Text.setOnClickListener(this);
        style4Text.setOnClickListener(this);
        wifiVersionLatestText.setOnClickListener(this);
        gpsVersionLatestText.setOnClickListener(this);
        languageName.setOnClickListener(this);
        portraitName.setOnClickListener(this);
        mapName.setOnClickListener(this);
        clearVideoButton.setOnClickListener(this);
        clearPhotoButton.setOnClickListener(this);
        clearMusicButton.setOnClickListener(this);
        clearRecordButton.setOnClickListener(this);
        clearDebugButton.setOnClickListener(this);
        wifiBandText.setOnClickListener(this);
        controlName.setOnClickListener(this);
        photoName.setOnClickListener(this);
        videoName.setOnClickListener(this);

        // portraitCode 0 keeps the layout's own text; only 1 and 2 replace it.
        if (application.portraitCode == 1) {
            portraitName.setText(R.string.portrait_style_1);
        } else if (application.portraitCode == 2) {
            portraitName.setText(R.string.portrait_style_2);
        }
        // The label follows MainApplication's static map flag: true shows map_style_1 and false
        // map_style_2, matching the row order of showMapStyleDialog.
        if (MainApplication.isUseBaiduMap) {
            mapName.setText(R.string.map_style_1);
        } else {
            mapName.setText(R.string.map_style_2);
        }

        // rocker_mode_code 0 to 3 selects the matching label, other values leave the layout text;
        // showRockerModeDialog writes the same key.
        int rockerModeCode = PrefsUtil.getPreferences(application.getApplicationContext()).getInt("rocker_mode_code", 0);
        if (rockerModeCode == 0) {
            controlName.setText(R.string.setting_rocker_mode_0);
        } else if (rockerModeCode == 1) {
            controlName.setText(R.string.setting_rocker_mode_1);
        } else if (rockerModeCode == 2) {
            controlName.setText(R.string.setting_rocker_mode_2);
        } else if (rockerModeCode == 3) {
            controlName.setText(R.string.setting_rocker_mode_3);
        }

        // The width picks both the label and the preselected row of showPhotoSizeDialog. Example:
        // 2560 shows "2 K" with index 2, the third row; any width not listed falls back to "2 M"
        // and index 1.
        if (application.photoWidth == 1280) {
            photoName.setText("1 M");
            photoSizeIndex = 0;
        } else if (application.photoWidth == 1920) {
            photoName.setText("2 M");
            photoSizeIndex = 1;
        } else if (application.photoWidth == 2560) {
            photoName.setText("2 K");
            photoSizeIndex = 2;
        } else if (application.photoWidth == 3840) {
            photoName.setText("4 K");
            photoSizeIndex = 3;
        } else if (application.photoWidth == 6144) {
            photoName.setText("6 K");
            photoSizeIndex = 4;
        } else if (application.photoWidth == 7680) {
            photoName.setText("8 K");
            photoSizeIndex = 5;
        } else {
            photoName.setText("2 M");
            photoSizeIndex = 1;
        }

        int videoWidth = application.videoWidth;
        if (videoWidth == 640) {
        } else if (videoWidth == 1280) {
            videoName.setText("720 P");
            videoSizeIndex = 0;
        } else if (videoWidth == 1920) {
            videoName.setText("1080 P");
            videoSizeIndex = 1;
        } else if (videoWidth == 2048) {
            videoName.setText("2 K");
            videoSizeIndex = 2;
        } else {
            // Widths not listed fall back to "1080 P", row 1 of showVideoSizeDialog; 2048 is the
            // "2 K" row.
            videoName.setText("1080 P");
            videoSizeIndex = 1;
        }

        // Checked before the listener below is attached, so this selection does not run the panel
        // switching; the initial panel visibility comes from the layout.
        controlRadio.setChecked(true);
        settingListGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (inputReady) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                // Any tab change closes the open style list. Each branch shows exactly one of the
                // seven panels and hides the other six; setFlags(8) sets the tab text paint's
                // flags to Paint.UNDERLINE_TEXT_FLAG.
                styleItemLayout.setVisibility(View.GONE);

                int checkedButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedButtonId == R.id.rb_user_pinduan) {
                    wifiChannelRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_user_control) {
                    controlRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_user_size) {
                    sizeRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.VISIBLE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_user_style) {
                    styleRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.VISIBLE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_user_cache) {
                    cacheRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.VISIBLE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_user_set) {
                    generalRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.VISIBLE);
                    versionLayout.setVisibility(View.GONE);
                } else if (checkedButtonId == R.id.rb_set_version) {
                    versionRadio.getPaint().setFlags(8);
                    detailLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    styleLayout.setVisibility(View.GONE);
                    cacheLayout.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    versionLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // rocker_code 0 checks the left-hand button and 1 the right; the group listener writes the
        // same key and passes the choice to MainApplication through setRightHandMode.
        int rockerCode = PrefsUtil.getPreferences(application.getApplicationContext()).getInt("rocker_code", 0);
        if (rockerCode == 0) {
            handLeftRadio.setChecked(true);
        } else if (rockerCode == 1) {
            handRightRadio.setChecked(true);
        }
        handGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (inputReady) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                int checkedButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedButtonId == R.id.rb_set_hand_left) {
                    MainApplication.getInstance().setRightHandMode(false);
                    PrefsUtil.putInt(application.getApplicationContext(), "rocker_code", 0);
                } else if (checkedButtonId == R.id.rb_set_hand_right) {
                    MainApplication.getInstance().setRightHandMode(true);
                    PrefsUtil.putInt(application.getApplicationContext(), "rocker_code", 1);
                }
            }
        });

        // The listener is attached before the stored value is applied, so a change made by
        // setChecked goes through it and reaches SoundPlayer. With nothing stored, sound defaults
        // to on.
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SoundPlayer.getInstance().setEffectsEnabled(isChecked);
                if (inputReady) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                PrefsUtil.putBoolean(application.getApplicationContext(), "sound_code", isChecked);
            }
        });
        boolean soundOn = PrefsUtil.getPreferences(application.getApplicationContext()).getBoolean("sound_code", true);
        soundSwitch.setChecked(soundOn);

        eisSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (inputReady) {
                    SoundPlayer.getInstance().playEffect(2);
                }
                // EIS is written to the camera as property 55076 with 1 or 0 and read back, so
                // application.eisEnabled takes the value the camera reports, not the switch state.
                // Without a pancam, a connected camera and a session, nothing is sent.
                if (!application.isPancam) return;
                if (cameraDevice == null || !cameraDevice.isConnected() || cameraSession == null) return;
                cameraSession.setProperty(55076, isChecked ? 1 : 0);
                int eisState = cameraSession.getProperty(55076);
                application.eisEnabled = (eisState == 1);
            }
        });
        eisSwitch.setChecked(application.eisEnabled);

        // Shows the GPS version last known to the application as hardware-software, for example hw
        // 2 and sw 15 give "2-15"; a 251 reply updates it.
        gpsVersionText.setText(application.hwVersion + "-" + application.swVersion);

        // The connected network's frequency in MHz picks the band label: 2401 to 2499 gives
        // "2.4G", 4901 to 5899 gives "5G", and any other value leaves the layout text.
        WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getFrequency() < 2500 && wifiInfo.getFrequency() > 2400) {
            wifiBandText.setText("2.4G");
        } else if (wifiInfo.getFrequency() > 4900 && wifiInfo.getFrequency() < 5900) {
            wifiBandText.setText("5G");
        }

        // Same one-second delay as in onResume, covering the first creation of the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputReady = true;
            }
        }, 1000L);

        // This literal stays only until replaced: with drone settings present, getTip gives the
        // installed version, and without a pending update the latest version shows the same text;
        // for a connected pancam, initDevice later overwrites both.
        wifiVersionLatestText.setText("63.13.V82275T21.HFGPS");
        DroneSettings items2 = MainApplication.getInstance().getDroneSettings();
        if (items2 != null) {
            wifiVersionText.setText(items2.getTip());
            if (!application.wifiUpdateAvailable) {
                wifiVersionLatestText.setText(items2.getTip());
            }
            // The EIS switch is usable only when drone settings exist and report a connection.
            if (items2.isConnected()) {
                eisSwitch.setEnabled(true);
            } else {
                eisSwitch.setEnabled(false);
            }
        } else {
            eisSwitch.setEnabled(false);
        }
    }


    /**
     * The layout is chosen from the given orientation. Landscape places the panels side by side;
     * portrait stacks them.
     */
    private void adjustLayoutOrientation(int orientation) {
        LinearLayout.LayoutParams settingParams = (LinearLayout.LayoutParams) settingListGroup.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both branches size the list against the longer screen side; setOrientation 0 and 1
            // are LinearLayout.HORIZONTAL and VERTICAL, and -1 is MATCH_PARENT. Example for a 1080
            // × 2340 screen: landscape makes the list 2340 / 2.8 = 835 px wide and full height,
            // portrait makes it full width and 2340 / 2.3 = 1017 px high. Other orientation values
            // change nothing.
            userSetLayout.setOrientation(0);
            float screenWidth = MainApplication.screenWidth;
            float screenHeight = MainApplication.screenHeight;
            int listWidth = (int) (screenWidth < screenHeight ? screenHeight / 2.8 : screenWidth / 2.8);
            settingParams.width = listWidth;
            settingParams.height = -1;
            settingListGroup.setLayoutParams(settingParams);
            return;
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            userSetLayout.setOrientation(1);
            float screenWidth = MainApplication.screenWidth;
            float screenHeight = MainApplication.screenHeight;
            int listHeight = (int) (screenWidth < screenHeight ? screenHeight / 2.3 : screenWidth / 2.3);
            settingParams.width = -1;
            settingParams.height = listHeight;
            settingListGroup.setLayoutParams(settingParams);
        }
    }

    private final AdapterView.OnItemClickListener languageItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (languageAdapter == null) {
                return;
            }
            SwitchItem item = (SwitchItem) languageAdapter.getItem(position);
            if (item == null) {
                return;
            }
            String lang = (String) item.getValue();
            languageName.setText(lang);
            // The display string is matched back to the same numeric codes that updateTexts reads,
            // so both tables must change together. The system-default entry and any unmatched
            // string give "-1". Example: the Spanish entry stores "11", and updateTexts shows the
            // Spanish label again.
            String langCode = "-1";
            boolean isSystemDefault = getString(R.string.setting_language0).equals(lang);
            if (!isSystemDefault) {
                if (getString(R.string.language_zh_r).equals(lang)) {
                    langCode = "1";
                } else if (getString(R.string.language_zh_com).equals(lang)) {
                    langCode = "2";
                } else if (getString(R.string.language_english_us).equals(lang)) {
                    langCode = "5";
                } else if (getString(R.string.language_french).equals(lang)) {
                    langCode = "6";
                } else if (getString(R.string.language_german).equals(lang)) {
                    langCode = "7";
                } else if (getString(R.string.language_spanish).equals(lang)) {
                    langCode = "11";
                } else if (getString(R.string.language_italian).equals(lang)) {
                    langCode = "8";
                } else if (getString(R.string.language_polish).equals(lang)) {
                    langCode = "15";
                } else if (getString(R.string.language_japanese).equals(lang)) {
                    langCode = "3";
                } else if (getString(R.string.language_korean).equals(lang)) {
                    langCode = "4";
                } else if (getString(R.string.language_persian).equals(lang)) {
                    langCode = "23";
                }
            }
            // Order matters: the locale changes first and the code is persisted before the
            // broadcast, so the receiver's updateTexts reads the new code from preferences.
            LanguageUtil.changeLanguage(getContext(), langCode);
            PrefsUtil.putString(application.getApplicationContext(), "language_code", langCode);
            application.sendBroadcast(new Intent("com.rxdrone_language_change"));
        }
    };


    /**
     * Reads the GPS image bundled as R.raw.copter_lock, takes its version fields and hands the
     * whole image to frameBuilder for sending. It sleeps one second before returning, so it blocks
     * its caller and is run on a worker thread from onCreateView. It returns true only when one
     * read delivered at least the size reported by available(). An empty stream or an IOException
     * returns false and leaves frameBuilder untouched.
     */
    public boolean loadPhoneVersion(Activity activity) {
        // available() is taken as the whole image size, and the buffer is sized to it.
        InputStream is = activity.getResources().openRawResource(R.raw.copter_lock);
        try {
            int fileSize = is.available();
            int lengthKb = fileSize / 1024;
            if (is == null || fileSize <= 0) return false;
            byte[] temp = new byte[fileSize];
            // readLeft is the count actually read; the version block is taken from the end of
            // those bytes.
            int readLeft = is.read(temp);
            // The version block is the last 32 bytes of the image, each stored with an offset of +1
            byte[] processed = new byte[32];
            // The block is also reversed: processed[i] is the byte i + 1 from the end, minus 1.
            // Example for 4096 bytes read: processed[0] comes from temp[4095] and processed[31]
            // from temp[4064].
            for (int i = 0; i < 32; i++) {
                processed[i] = (byte) (temp[readLeft - i - 1] - 1);
            }
            // Hardware version from processed[21] and processed[20]; software version from
            // processed[24] to processed[27]. The hex type uses the same four bytes in the
            // opposite order.
            phoneHwVersion = ByteUtils.bytesToInt(processed[21], processed[20]);
            phoneSwVersion = (int) ByteUtils.bytesToLong(processed[24], processed[25], processed[26], processed[27]);
            Logger.info("gpsUpdateInfo", "phoneHWVersion = " + phoneHwVersion + ",phoneSWVersion = " + phoneSwVersion);
            byte[] typeBytes = new byte[]{processed[27], processed[26], processed[25], processed[24]};
            firmwareHwType = ByteUtils.bytesToHex(typeBytes);
            Logger.info("gpsUpdateInfo", "固件硬件类型：" + ByteUtils.bytesToHex(typeBytes));
            SystemClock.sleep(1000L);
            // frameBuilder gets the image only after a complete read, because the index and data
            // frames sent during the GPS update are built from it.
            if (readLeft >= fileSize) {
                frameBuilder.setFrameIndex(fileSize);
                frameBuilder.setPayload(temp);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed on each path through the try block, including the early
                // return for an empty image.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so each path may call it
     * without checking first.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog(String title, String message) {
        // Indeterminate: the dialog shows no progress value, only that work is running, until a
        // finish or failure message closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void startFirmwareUpdate() {
        // Runs on the click's worker thread. A missing camera, or an installed version equal to
        // latestSphostVersion, closes the dialog without uploading.
        if (cameraDevice == null || !cameraDevice.isConnected()) {
            dismissProgressDialog();
            return;
        }
        // Created once and reused; it receives the fragment's handler.
        if (firmwareUpdater == null) {
            firmwareUpdater = new FirmwareUpdater(handler);
        }
        if (sphostVersion.equals(application.latestSphostVersion)) {
            LogHelper.showToast(R.string.latest_version);
            dismissProgressDialog();
            return;
        }
        // Five events are registered before the upload; the handler unregisters them on codes 27,
        // 14 and 26.
        firmwareUpdater.registerEvent(97);
        firmwareUpdater.registerEvent(98);
        firmwareUpdater.registerEvent(96);
        firmwareUpdater.registerEvent(99);
        firmwareUpdater.registerEvent(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image must already exist as sphost.BRN in rxDronePath, where
                // loadFirmwareVersion extracts it; without it the dialog just closes.
                String firmwarePath = StoragePaths.rxDronePath + File.separator + "sphost.BRN";
                if (!new File(firmwarePath).exists()) {
                    dismissProgressDialog();
                    return;
                }
                CameraSession session = cameraDevice.getSession();
                // The camera needs an SD card; otherwise a card-removed toast and a failure
                // message follow. A successful upload reports finish after 500 ms, which code 13
                // may remove in favour of its own 30-second close.
                if (session != null && session.isSdCardIn()) {
                    if (!fileUploader.uploadFile(firmwarePath)) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_UPLOAD_FINISH, 500L);
                    }
                } else {
                    LogHelper.showToast(R.string.dialog_card_removed);
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }).start();
    }

    private void loadFirmwareVersion() {
        // Runs only while latestSphostVersion is empty. The version is the text between the first
        // space and the first "@" of the returned content; for "img 2.1.0@x" it is "2.1.0". Any
        // exception, such as a failed extraction or a missing "@", is ignored and leaves the
        // version empty.
        if (application.latestSphostVersion.isEmpty()) {
            try {
                String content = RawFileExtractor.extract(R.raw.sphost, StoragePaths.rxDronePath, "sphost.BRN");
                application.latestSphostVersion = content.substring(content.indexOf(" ") + 1, content.indexOf("@"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing when no connected camera is available, leaving cameraSession, fileUploader and
     * deviceVersionInfo as they were.
     */
    public void initDevice() {
        cameraDevice = ConnectionManager.getInstance().getConnection();
        if (cameraDevice == null || !cameraDevice.isConnected()) return;
        // initialize runs before the session, file helper and device info are taken from the
        // device.
        cameraDevice.initialize();
        cameraSession = cameraDevice.getSession();
        fileUploader = cameraDevice.getFileHelper();
        deviceVersionInfo = cameraDevice.getDeviceInfo();
        loadFirmwareVersion();
        // The installed version is the text before the first space of the device's version info;
        // for "1.0.4 build" it is "1.0.4". An update is offered only when a bundled version was
        // found and it differs.
        String sphostInfo = deviceVersionInfo.getVersionInfo();
        sphostVersion = sphostInfo.substring(0, sphostInfo.indexOf(" "));
        application.wifiUpdateAvailable = !application.latestSphostVersion.isEmpty()
                && !sphostVersion.equals(application.latestSphostVersion);
        // Posted because initDevice may run on the Wi-Fi update's worker thread, and views are
        // changed only on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                wifiVersionLatestText.setText(application.latestSphostVersion);
                wifiVersionText.setText(sphostVersion);
            }
        });
    }

    private void updateTexts() {
        // Sets the fixed labels from resources; it runs on creation and on each language
        // broadcast, so a new label must be added here to follow language changes.
        titleText.setText(R.string.setting);
        rockerModeTitle.setText(R.string.setting_ctrl_rocker_mode);
        photoTitle.setText(R.string.setting_video_photo);
        videoTitle.setText(R.string.setting_video_video);
        wifiChannelRadio.setText(R.string.wifi_channel);
        controlRadio.setText(R.string.control_mode);
        sizeRadio.setText(R.string.pv_save_size);
        styleRadio.setText(R.string.ui_style_title);
        cacheRadio.setText(R.string.set_cache_title);
        generalRadio.setText(R.string.set_general_title);
        versionRadio.setText(R.string.set_version_title);
        handLeftRadio.setText(R.string.setting_ctrl_rmode_0);
        handRightRadio.setText(R.string.setting_ctrl_rmode_1);
        style1Text.setText(R.string.ui_style_1);
        style2Text.setText(R.string.ui_style_2);
        style3Text.setText(R.string.ui_style_3);
        style4Text.setText(R.string.ui_style_4);
        wifiChannelText.setText(R.string.wifi_channel);
        wifiIntroTitle.setText(R.string.wifi_channel_introduc);
        wifiMsgText.setText(R.string.wifi_channel_msg);
        warningTitle.setText(R.string.dialog_warning);
        warningMsg.setText(R.string.wifi_channel_msg_warn);
        soundTitle.setText(R.string.set_sound_title);
        languageTitle.setText(R.string.set_language_title);
        portraitTitle.setText(R.string.set_portrait_title);
        mapTitle.setText(R.string.set_map_title);
        wifiVersionTitle.setText(R.string.set_wifi_version_title);
        wifiLatestTitle.setText(R.string.set_wifi_latest_version_title);
        gpsVersionTitle.setText(R.string.set_gps_version_title);
        gpsLatestTitle.setText(R.string.set_gps_latest_version_title);
        // Mirrors the code table of languageItemListener; "-1" and any unknown code show the
        // system-default label.
        String lang = PrefsUtil.getPreferences(application.getApplicationContext()).getString("language_code", "-1");

        if ("-1".equals(lang)) {
            languageName.setText(R.string.setting_language0);
        } else {
            if (lang.equals("1")) {
                languageName.setText(R.string.language_zh_r);
            } else if (lang.equals("2")) {
                languageName.setText(R.string.language_zh_com);
            } else if (lang.equals("5")) {
                languageName.setText(R.string.language_english_us);
            } else if (lang.equals("6")) {
                languageName.setText(R.string.language_french);
            } else if (lang.equals("7")) {
                languageName.setText(R.string.language_german);
            } else if (lang.equals("3")) {
                languageName.setText(R.string.language_japanese);
            } else if (lang.equals("11")) {
                languageName.setText(R.string.language_spanish);
            } else if (lang.equals("8")) {
                languageName.setText(R.string.language_italian);
            } else if (lang.equals("15")) {
                languageName.setText(R.string.language_polish);
            } else if (lang.equals("4")) {
                languageName.setText(R.string.language_korean);
            } else if (lang.equals("23")) {
                languageName.setText(R.string.language_persian);
            } else {
                languageName.setText(R.string.setting_language0);
            }
        }

        // Sizes are divided by 1000 with integer division: 2,500,000 bytes shows 2500KB and 999
        // bytes 0KB. All five sizes are read before the first label is set, so if any measurement
        // throws, none of the five labels changes.
        try {
            long cacheVideoSize = LanguageUtil.getFolderSize(new File(StoragePaths.cachePath));
            long cachePhotoSize = LanguageUtil.getFolderSize(new File(StoragePaths.picturesPath));
            long cacheMusicSize = LanguageUtil.getFolderSize(new File(StoragePaths.musicPath));
            long cacheRecordSize = LanguageUtil.getFolderSize(new File(StoragePaths.recordPath));
            long cacheDebugSize = LanguageUtil.getFolderSize(new File(StoragePaths.crashPath));
            cacheVideo.setText(getString(R.string.title_cache_video) + "（" + (cacheVideoSize / 1000) + "KB)");
            cachePhoto.setText(getString(R.string.title_cache_photo) + "（" + (cachePhotoSize / 1000) + "KB)");
            cacheMusic.setText(getString(R.string.title_cache_music) + "（" + (cacheMusicSize / 1000) + "KB)");
            cacheRecord.setText(getString(R.string.title_cache_record) + "（" + (cacheRecordSize / 1000) + "KB)");
            cacheDebug.setText(getString(R.string.title_cache_debug) + "（" + (cacheDebugSize / 1000) + "KB)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // uiStyle 1 to 4 sets the style label; other values keep the layout text.
        if (application.uiStyle == 1) {
            styleValueText.setText(R.string.ui_style_1);
        } else if (application.uiStyle == 2) {
            styleValueText.setText(R.string.ui_style_2);
        } else if (application.uiStyle == 3) {
            styleValueText.setText(R.string.ui_style_3);
        } else if (application.uiStyle == 4) {
            styleValueText.setText(R.string.ui_style_4);
        }
    }

    /**
     * Receives UDP frames from the GPS module while a GPS update runs; attached on the first GPS
     * click and removed in onStop.
     */
    private DataCallback gpsDataListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // After a timeout each reply is ignored until startPolling clears the flag.
            if (pollTimedOut) return;

            Logger.info(tag, "gpsUpdateInfo Receive data setting>>> : " + ByteUtils.bytesToHex(data));
            // Only frames whose first byte is -103 (0x99 unsigned) are handled, and the second
            // byte, read unsigned, picks the step. 251 reports the device's versions and switches
            // the payload to the index frame, 252 to the data frame at offset 0, 253 to the data
            // frame at the offset it carries, and 254 ends the transfer. Each reply resets
            // pollCount and re-arms the timer, so the retry limit applies to each step, not to the
            // whole transfer.
            if (data[0] == -103) {
                switch (ByteUtils.toUnsigned(data[1])) {
                    case 251:
                        pollCount = 0;
                        handler.removeMessages(MSG_QUERY_TIMER);
                        // Bytes 4–5 give the device type, 6–9 the software version and 10–13 the
                        // hardware version; only the type is stored in MainApplication.hwVersion,
                        // which the next GPS click checks against the bundled image.
                        int deviceType = ByteUtils.bytesToInt(data[5], data[4]);
                        int swVersion = (int) ByteUtils.bytesToLong(data[6], data[7], data[8], data[9]);
                        int hwVersion = (int) ByteUtils.bytesToLong(data[10], data[11], data[12], data[13]);
                        Logger.info("gpsUpdateInfo", "type:" + deviceType + ",sw:" + swVersion + ",hw:" + hwVersion);
                        MainApplication.getInstance().hwVersion = deviceType;
                        byte swByte3 = data[9];
                        byte swByte2 = data[8];
                        byte swByte1 = data[7];
                        byte swByte0 = data[6];
                        // Posted to the main-looper handler so the view is changed on the main
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                gpsVersionText.setText(deviceType + "-" + swVersion);
                            }
                        });
                        // A device type different from the bundled image gets a one-byte zero
                        // payload, sending stops and the failure is reported; the timer is not
                        // re-armed, so polling stops here.
                        if (deviceType != phoneHwVersion) {
                            LogHelper.showToastInDefaultStyle("ERROR: Device type error!");
                            byte[] emptyPayload = new byte[]{0};
                            udpClient.setAltPayload(emptyPayload);
                            udpClient.setAlternateMode(false);
                            udpClient.pause();
                            Message failMsg = new Message();
                            failMsg.what = MSG_UPLOAD_FAILED;
                            failMsg.arg1 = 2;
                            handler.sendMessage(failMsg);
                            return;
                        }
                        // A matching type switches the payload to the index frame built from the
                        // bundled image and re-arms the retry timer.
                        udpClient.setAltPayload(frameBuilder.buildIndexFrame());
                        udpClient.setSendPending(true);
                        handler.sendEmptyMessageDelayed(MSG_QUERY_TIMER, pollDelayMs);
                        break;
                    case 252:
                        pollCount = 0;
                        handler.removeMessages(MSG_QUERY_TIMER);
                        // 252 restarts the data from offset 0.
                        frameBuilder.setOffset(0);
                        udpClient.setAltPayload(frameBuilder.buildDataFrame());
                        udpClient.setSendPending(true);
                        handler.sendEmptyMessageDelayed(MSG_QUERY_TIMER, pollDelayMs);
                        break;
                    case 253:
                        pollCount = 0;
                        handler.removeMessages(MSG_QUERY_TIMER);
                        // 253 carries an offset in bytes 4–5, and the next data frame is built at
                        // it.
                        int offset = ByteUtils.bytesToInt(data[5], data[4]);
                        frameBuilder.setOffset(offset);
                        udpClient.setAltPayload(frameBuilder.buildDataFrame());
                        udpClient.setSendPending(true);
                        handler.sendEmptyMessageDelayed(MSG_QUERY_TIMER, pollDelayMs);
                        Logger.info("gpsUpdateInfo", "序号:" + offset);
                        break;
                    case 254:
                        pollCount = 0;
                        handler.removeMessages(MSG_QUERY_TIMER);
                        // 254 cancels the timer and sends a finish with arg1 2, which closes the
                        // dialog after 10 ms.
                        Message doneMsg = new Message();
                        doneMsg.what = MSG_UPLOAD_FINISH;
                        doneMsg.arg1 = 2;
                        handler.sendMessage(doneMsg);
                        break;
                }
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // Errors are only logged; the retry timer keeps running and ends the run if no reply
            // follows.
            Logger.warning(tag, message);
        }
    };
    /**
     * pollIntervalMs is both the UDP send interval and the retry tick; pollDelayMs is the first
     * wait after starting and after each reply; pollCount counts ticks since the last reply.
     * frameBuilder holds the bundled GPS image from loadPhoneVersion and builds the short, index
     * and data frames.
     */
    private int pollIntervalMs = 40;
    private int pollDelayMs = 200;
    private int pollCount = 0;
    private FrameBuilder frameBuilder = new FrameBuilder();

    private void startPolling() {
        // Resets the retry state so a run after a timeout starts fresh and gpsDataListener handles
        // replies again. The short frame is set as the payload before sending starts, and removing
        // pending timer messages first keeps a single timer chain running.
        pollCount = 0;
        pollTimedOut = false;
        udpClient.setAlternateMode(true);
        udpClient.setAltPayload(frameBuilder.buildShortFrame());
        udpClient.startSendingTo(pollIntervalMs, DeviceClientHolder.getClient().getAddress());
        udpClient.setSendPending(true);
        udpClient.resume();
        handler.removeMessages(MSG_QUERY_TIMER);
        handler.sendEmptyMessageDelayed(MSG_QUERY_TIMER, pollDelayMs);
    }


    private void showPhotoSizeDialog(Context context) {
        String title = context.getResources().getString(R.string.setting_video_photo);
        String[] sizes = new String[]{"1 M", "2 M"};
        // The interval value "0" to "5" limits the list to the first one to six sizes; any other
        // value, or no settings, leaves the two default sizes. Example: "3" offers four sizes, and
        // picking row 3 sets 3840 × 2160 with the label "4 K".
        DroneSettings settings = application.getDroneSettings();
        if (settings != null) {
            String value = settings.getInterval();
            if (value.equals("0")) {
                sizes = new String[]{"1 M"};
            } else if (value.equals("1")) {
                sizes = new String[]{"1 M", "2 M"};
            } else if (value.equals("2")) {
                sizes = new String[]{"1 M", "2 M", "2 K"};
            } else if (value.equals("3")) {
                sizes = new String[]{"1 M", "2 M", "2 K", "4 K"};
            } else if (value.equals("4")) {
                sizes = new String[]{"1 M", "2 M", "2 K", "4 K", "6 K"};
            } else if (value.equals("5")) {
                sizes = new String[]{"1 M", "2 M", "2 K", "4 K", "6 K", "8 K"};
            }
        }
        String[] finalSizes = sizes;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sizeName = finalSizes[which];
                photoName.setText(sizeName);
                // The row index, not the text, picks the resolution, so the row order must match
                // the size lists above and the width table in bindViews.
                if (which == 0) {
                    application.photoWidth = 1280;
                    application.photoHeight = 720;
                } else if (which == 1) {
                    application.photoWidth = 1920;
                    application.photoHeight = 1080;
                } else if (which == 2) {
                    application.photoWidth = 2560;
                    application.photoHeight = 1440;
                } else if (which == 3) {
                    application.photoWidth = 3840;
                    application.photoHeight = 2160;
                } else if (which == 4) {
                    application.photoWidth = 6144;
                    application.photoHeight = 3456;
                } else if (which == 5) {
                    application.photoWidth = 7680;
                    application.photoHeight = 4320;
                }
                dialog.dismiss();
            }
        };
        showChoiceDialog(title, sizes, photoSizeIndex, listener, false);
    }

    private void showVideoSizeDialog(Context context) {
        String title = context.getResources().getString(R.string.setting_video_video);
        String[] sizes = new String[]{"720 P", "1080 P"};
        DroneSettings app = application.getDroneSettings();
        if (app != null) {
            // getEndValue "0" to "2" offers one to three sizes, other values keep 720 P and 1080
            // P; row 2 sets 2048 × 1080.
            String value = app.getEndValue();
            if (value.equals("0")) {
                sizes = new String[]{"720 P"};
            } else if (value.equals("1")) {
                sizes = new String[]{"720 P", "1080 P"};
            } else if (value.equals("2")) {
                sizes = new String[]{"720 P", "1080 P", "2 K"};
            }
        }
        String[] finalSizes = sizes;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sizeName = finalSizes[which];
                videoName.setText(sizeName);
                if (which == 0) {
                    application.videoWidth = 1280;
                    application.videoHeight = 720;
                } else if (which == 1) {
                    application.videoWidth = 1920;
                    application.videoHeight = 1080;
                } else if (which == 2) {
                    application.videoWidth = 2048;
                    application.videoHeight = 1080;
                }
                dialog.dismiss();
            }
        };
        showChoiceDialog(title, sizes, videoSizeIndex, listener, false);
    }

    /**
     * The chosen index is stored as portrait_code and becomes portraitCode. Requested
     * orientations 4, 1 and 0 are the platform's sensor, portrait and landscape values.
     */
    private void showPortraitDialog(Context context) {
        String title = context.getResources().getString(R.string.set_portrait_title);
        // The first entry reuses the language screen's system-default string as the label for
        // following the device orientation.
        String[] items = new String[]{getString(R.string.setting_language0),
                getString(R.string.portrait_style_1),
                getString(R.string.portrait_style_2)};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefsUtil.putInt(application.getApplicationContext(), "portrait_code", which);
                String itemText = items[which];
                portraitName.setText(itemText);
                // onResume and bindViews read portraitCode, so a later resume applies the matching
                // layout and the label survives recreation.
                application.portraitCode = which;
                if (getActivity() != null) {
                    if (which == 0) {
                        getActivity().setRequestedOrientation(4);
                    } else if (which == 1) {
                        getActivity().setRequestedOrientation(1);
                    } else if (which == 2) {
                        getActivity().setRequestedOrientation(0);
                    }
                }
                dialog.dismiss();
            }
        };
        showChoiceDialog(title, items, application.portraitCode, listener, false);
    }


    private void showRockerModeDialog(Context context) {
        String title = context.getResources().getString(R.string.setting_ctrl_rocker_mode);
        String[] items = new String[]{getString(R.string.setting_rocker_mode_0),
                getString(R.string.setting_rocker_mode_1),
                getString(R.string.setting_rocker_mode_2),
                getString(R.string.setting_rocker_mode_3)};
        // Preselects the stored mode; a choice only stores the index and relabels, and bindViews
        // reads the same key on the next creation.
        int currentSelection = PrefsUtil.getPreferences(application.getApplicationContext()).getInt("rocker_mode_code", 0);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefsUtil.putInt(application.getApplicationContext(), "rocker_mode_code", which);
                String selectedItem = items[which];
                controlName.setText(selectedItem);
                dialog.dismiss();
            }
        };
        showChoiceDialog(title, items, currentSelection, listener, false);
    }

    private void showMapStyleDialog(Context context) {
        String title = context.getResources().getString(R.string.set_map_title);
        String[] items = new String[]{getString(R.string.map_style_1), getString(R.string.map_style_2)};
        // Row 0 stands for the flag being true, so the preselection is 1 when it is false; a
        // choice is stored as map_code and applied to the static flag at once.
        int currentSelection = !MainApplication.isUseBaiduMap ? 1 : 0;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefsUtil.putInt(application.getApplicationContext(), "map_code", which);
                String selectedItem = items[which];
                mapName.setText(selectedItem);
                MainApplication.isUseBaiduMap = which == 0;
                dialog.dismiss();
            }
        };
        showChoiceDialog(title, items, currentSelection, listener, false);
    }


    private void showChoiceDialog(CharSequence title, CharSequence[] items, int selectedIndex, DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Each caller passes cancelable false, so the dialog closes only through a choice, which
        // each listener dismisses.
        builder.setTitle(title).setSingleChoiceItems(items, selectedIndex, listener).create();
        builder.setCancelable(cancelable);
        builder.show();
    }
    /**
     * Installed camera firmware version, empty until initDevice reads it; startFirmwareUpdate
     * compares it with latestSphostVersion.
     */
    String sphostVersion = "";
}
