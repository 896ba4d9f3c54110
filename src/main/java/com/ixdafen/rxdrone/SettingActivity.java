/*
 * Settings screen for the drone app. It reads stored choices from the "data" SharedPreferences and
 * mode flags from the application's DeviceDesc, applies the stored language before inflating the
 * layout, then builds each settings section through a fixed sequence of init methods. Listeners
 * write changes back in one of three ways: through one shared editor, into DeviceDesc, or into
 * MainApplication static fields such as VIDEO_SIZE and PICTURE_WIDTH. A background
 * FtpHandlerThread is started with mHandler as its UI handler, and mHandler turns upload results
 * into closing the progress dialog and showing a toast. Helpers that log /proc files and format
 * byte counts sit alongside.
 */
package com.ixdafen.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.ixdafen.bean.DeviceDesc;
import com.ixdafen.dialog.GpsDialog;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.FtpHandlerThread;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.PreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Its fields mirror stored preferences and device state read once in onCreate, and the view
 * listeners keep them in step with what the user picks.
 */
public class SettingActivity extends Activity implements ICommon,
        IConstant {
    public MainApplication mApplication;
    private TextView update_btn, choose_app_name, app_num;
    private static final String tag = "settingactivity";
    private TextView help_btn;
    /**
     * Cached switch states: the change listeners keep them current, so the click listeners can
     * tell whether a mode is already on before asking for confirmation.
     */
    private boolean issave;
    private boolean rightmode;
    private boolean holdMode, bodyFollowMode, rollMode, palmFollowMode, panoMode;
    /**
     * One editor from the "data" preferences, shared by every listener; each listener calls commit
     * itself, so changes are written synchronously one at a time.
     */
    private SharedPreferences.Editor editor;
    /**
     * Index 0..3 matching the classical, sensery, rocker and hide radio buttons; the stored
     * default is 2 (rocker).
     */
    private int operateMode = 0;
    /**
     * Index 0..6 in the order of the language radio buttons, Chinese first and Russian last; it is
     * also the value handed to SettingChange and MainApplication.shiftLanguage.
     */
    private int languageMode = 0;
    private TextView setting, reset_parm, wifi_name, tv_wifiappversion_a,
            tv_wifiversion_a;
    private TextView debug_send;
    private SwitchButton switch_saveparams, switchHold, switchFollow, switchPalm, switchRoll, switchPano;
    private RadioGroup handMode, operateGroup, languageGroup, pictureGroup,
            videoGroup;
    private LinearLayout hs_bg, scroll, linearHold, linearFollow, linearPalm, linearRoll, linearPano;
    private RelativeLayout hand, operation, set_toolbar, setting_bg,
            lan_bg, help_bg, photo_bg, set_bg, video_bg;
    /**
     * Taken from the "video_type" intent extra (default 1); getDeviceVersion and
     * AppUtils.getDeviceVersion use it to pick where the version text comes from.
     */
    private int type;
    /**
     * Kept so that refresh can run onCreate again with the same bundle.
     */
    private Bundle savedInstanceState1;
    private SettingChange setLanguage;
    /**
     * Language in force at the last onCreate; refresh compares it with languageMode to decide
     * whether the screen must be rebuilt.
     */
    private int lastLanguage = 0;
    /**
     * Background worker that posts its results to mHandler; onCreate replaces it and onDestroy
     * quits it.
     */
    private FtpHandlerThread mWorkHandlerThread;
    /**
     * 0x100 and 0x101 are 256 and 257, the same codes UploadRunnable sends to mHandler.
     */
    private static final int MSG_UPLOAD_FINISH = 0x100;
    private static final int MSG_UPLOAD_FAILED = 0x101;


    /**
     * Settings are read before super.onCreate and setContentView so the chosen language is active
     * when the layout's strings are resolved. The init calls run in order: showUI must follow
     * initSwitchBtnView because it uses the rows found there. The 2K radio listener reads
     * supported2K only when clicked, so setting it after initRadioButton is enough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApplication = MainApplication.getApplication();
        SharedPreferences share = this
                .getSharedPreferences("data", MODE_PRIVATE);

        issave = share.getBoolean("saveparam", false);
        rightmode = share.getBoolean("right", false);
        operateMode = share.getInt("operateMode", 2);
        holdMode = share.getBoolean("hold_mode", false);
        rollMode = share.getBoolean("roll_mode", true);
        bodyFollowMode = mApplication.getDeviceDesc().isBody_state();
        palmFollowMode = mApplication.getDeviceDesc().isPlam_state();
        panoMode = mApplication.getDeviceDesc().isPano_state();
        // With no stored value, the default is 0 when the application's getCountry() is true and 1
        // otherwise.
        languageMode = share.getInt("languageMode",
                MainApplication.getApplication().getCountry() ? 0 : 1);
        lastLanguage = languageMode;
        type = getIntent().getIntExtra("video_type", 1);
        editor = share.edit();// 获取编辑器
        setLanguage = new SettingChange(this);
        // The language is set both on the SettingChange helper and on the application, so this
        // activity and later screens use the same index.
        setLanguage.setLanguage(languageMode);// 设置语言种类
        MainApplication.getApplication().shiftLanguage(languageMode);// 语言初始化
        super.onCreate(savedInstanceState);
        savedInstanceState1 = savedInstanceState;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // refresh can run onCreate again on this same instance, so a worker left from an earlier
        // pass is quit before a new one is started.
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quit();
        }
        mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread", getApplicationContext(), mApplication);
        mWorkHandlerThread.start();
        // mHandler is created with this activity's thread, so results the worker sends through it
        // are handled there and can touch the views.
        mWorkHandlerThread.setUIHandler(mHandler);
        initParmView();
        initSwitchBtnView();
        initUdateView();
        initTextView();
        initRadioButton();
        // Probed once per onCreate; the video radio listener uses it to refuse 2K recording on
        // phones without a matching encoder.
        supported2K = getEncodecSupport();
        setColor();
        showUI();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared after quitting so the null check in onCreate sees no stale
        // thread.
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quit();
            mWorkHandlerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the platform for an H.264 encoder able to take a 2048x1080 YUV420 semi-planar input.
     * The bit rate is 2048 * 1080 * 6 = 13,271,040 and the max input size is 2048 * 1080 =
     * 2,211,840. MediaCodecList.findEncoderForFormat exists only from Lollipop, so older phones
     * always get false. The result is logged and returned.
     */
    private boolean getEncodecSupport() {
        int m_width = 2048;
        int m_height = 1080;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 6);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger("bitrate-mode", 1);
        mediaFormat.setInteger("max-input-size", m_width * m_height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);
        boolean support = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            support = (mediaCodecList.findEncoderForFormat(mediaFormat) != null);
        }

        Dbug.i("MdeiaCodecTest", "findEncoderForFormat: " + support);
        return support;
    }

    /**
     * Only one dialog is referenced at a time; opening a new one replaces the reference.
     * closeProgressDialog dismisses only a dialog that is showing, so calling it when nothing is
     * shown does nothing.
     */
    ProgressDialog pDialog;
    private void openProgressDialog(String title, String msg) {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    private void goToHelp(View view) {
        Dbug.i("SettingActivity", "goToHelp: help点击操作");
    }

    private void initParmView() {
        boolean saveparam;
        if (MainApplication.WIFI_Name == 1) {
            saveparam = true;
        } else {
            saveparam = false;
        }
        reset_parm = (TextView) findViewById(R.id.set_resetparm);
        switch_saveparams = (SwitchButton) findViewById(R.id.switch_save);
        // The switch starts from the stored "saveparam" flag, and every toggle is committed back
        // under the same key.
        switch_saveparams.setChecked(issave);

        switch_saveparams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("saveparam", isChecked);
                } else {
                    editor.putBoolean("saveparam", isChecked);
                }
                editor.commit();
            }
        });
    }

    /**
     * False until onCreate stores the result of getEncodecSupport.
     */
    private boolean supported2K = false;

    private void initSwitchBtnView() {
        linearHold = (LinearLayout) findViewById(R.id.linear_hold);
        linearFollow = (LinearLayout) findViewById(R.id.linear_follow);
        linearPalm = (LinearLayout) findViewById(R.id.linear_palm);
        linearRoll = (LinearLayout) findViewById(R.id.linear_roll);
        linearPano = (LinearLayout) findViewById(R.id.linear_pano);
        switchHold = (SwitchButton) findViewById(R.id.switch_hold);
        switchFollow = (SwitchButton) findViewById(R.id.switch_follow);
        switchPalm = (SwitchButton) findViewById(R.id.switch_palm);
        switchRoll = (SwitchButton) findViewById(R.id.switch_roll);
        switchPano = (SwitchButton) findViewById(R.id.switch_pano);
        // The hold row is hidden (GONE, taking no space) regardless of the stored hold state.
        linearHold.setVisibility(View.GONE);  // 等同于不存在

        // When the device reports a rear view, the roll row is hidden here; showUI, which onCreate
        // calls later, sets that row visible again.
        if (mApplication.getDeviceSettingInfo().isExistRearView()) {
            linearRoll.setVisibility(View.GONE);  // 等同于不存在
        }

        // While a mode is on, clicking its switch asks for confirmation first
        switchHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holdMode) {
                    // The dialog's answer is applied with setChecked; any resulting state change
                    // goes through the change listener below, which records the mode.
                    GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean state) {
                            switchHold.setChecked(state);
                        }
                    });
                    gpsDialog.setdMessage(R.string.switch_msg);
                    gpsDialog.show();
                }
            }
        });

        switchFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bodyFollowMode) {
                    GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean state) {
                            switchFollow.setChecked(state);
                        }
                    });
                    gpsDialog.setdMessage(R.string.switch_msg);
                    gpsDialog.show();
                }
            }
        });

        switchPalm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (palmFollowMode) {
                    GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean state) {
                            switchPalm.setChecked(state);
                        }
                    });
                    gpsDialog.setdMessage(R.string.switch_msg);
                    gpsDialog.show();
                }
            }
        });

        switchPano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panoMode) {
                    GpsDialog gpsDialog = new GpsDialog(SettingActivity.this, new GpsDialog.DialogListener() {
                        @Override
                        public void on_dialog_listener(boolean state) {
                            switchPano.setChecked(state);
                        }
                    });
                    gpsDialog.setdMessage(R.string.switch_msg);
                    gpsDialog.show();
                }
            }
        });

        // Hold and roll are persisted in the "data" preferences. Follow, palm and pano are written
        // only into the application's DeviceDesc, and that is also where onCreate reads them back.
        switchHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                editor.putBoolean("hold_mode", isChecked);
                editor.commit();
                holdMode = isChecked;
            }
        });

        switchFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mApplication.getDeviceDesc().setBody_state(isChecked);
                bodyFollowMode = isChecked;
            }
        });

        switchPalm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mApplication.getDeviceDesc().setPlam_state(isChecked);
                palmFollowMode = isChecked;
            }
        });

        switchRoll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                editor.putBoolean("roll_mode", isChecked);
                editor.commit();
                rollMode = isChecked;
            }
        });

        switchPano.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mApplication.getDeviceDesc().setPano_state(isChecked);
                panoMode = isChecked;
            }
        });
        // The change listeners are already attached, so any of these calls that alters a switch's
        // state runs its listener, which writes the same value back to preferences or DeviceDesc.
        switchHold.setChecked(holdMode);
        switchFollow.setChecked(bodyFollowMode);
        switchPalm.setChecked(palmFollowMode);
        switchRoll.setChecked(rollMode);
        switchPano.setChecked(panoMode);
    }

    /**
     * Handles worker results: 256 and 257 (MSG_UPLOAD_FINISH and MSG_UPLOAD_FAILED) as sent by
     * UploadRunnable, and 260, which carries a String in obj. Returning false lets the Handler's
     * own handleMessage run after this callback.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_FINISH:
                    // Success waits much longer than failure, which waits 1000 ms, before the
                    // dialog is closed and the toast is shown.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);  // 10秒
                    break;
               case MSG_UPLOAD_FAILED:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                   break;
                // The status text is compared with localized resource strings, so the sender must
                // use getString of the same resources in the current locale. On success a command
                // is sent through the CommandHub singleton before the delayed close. Any other
                // text, or a null obj, is ignored.
                case 260: {
                    String upload_flag = (String) msg.obj;
                    if (upload_flag != null) {
                        if (upload_flag.equals(getString(R.string.upload_file_success))) {
                            Dbug.e("settingactivity", "upload_file_success == 2333333");
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                }
                            }, 10000);  // 10秒
                        } else if (upload_flag.equals(getString(R.string.upload_file_failed))) {
                            Dbug.e("settingactivity", "upload_file_failed == 555555");
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }break;
            }
            return false;
        }
    });

    private void initUdateView() {
        help_btn = (TextView) findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that AppUtils.isFastDoubleClick(1500) reports as repeated are dropped, so
                // a quick double tap starts only one HelpActivity.
                if (!AppUtils.isFastDoubleClick(1500)) {
                    startActivity(new Intent(SettingActivity.this, HelpActivity.class));
                }
            }
        });

        update_btn = (TextView) findViewById(R.id.update_btn);
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApplication.getClass();
            }
        });
    }

    /**
     * Shows the stream resolution for the stored level, then lets each click on choose_app_name
     * cycle the field i through levels 0..4. Each new level is saved with
     * AppUtils.saveStreamResolutionLevel and the editor is committed.
     */
    private void initTestView() {
        choose_app_name = (TextView) findViewById(R.id.choose_app_name);
        app_num = (TextView) findViewById(R.id.app_num);
        int[] reso = AppUtils.getRtsResolution(AppUtils
                .getStreamResolutionLevel());
        app_num.setText(reso[0] + ":" + reso[1]);
        choose_app_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                i++;
                // Wraps after level 4: from 4, the next click gives 5, which is reset to 0.
                if (i > 4) {
                    i = 0;
                }
                int[] reso = AppUtils.getRtsResolution(i);
                app_num.setText(reso[0] + ":" + reso[1]);
                AppUtils.saveStreamResolutionLevel(i);
                editor.commit();
            }
        });
    }

    /**
     * Counter for initTestView; it starts at 0, not at the stored level. For example, with stored
     * level 3 shown, the first click displays level 1.
     */
    private int i = 0;

    private void initTextView() {
        tv_wifiappversion_a = (TextView) findViewById(R.id.wifiapp_version_a);
        mApplication.getClass();
        mApplication.getClass();
        // The view is hidden, but its text is still formatted further down.
        tv_wifiappversion_a.setVisibility(View.GONE);
        setting = (TextView) findViewById(R.id.setting);
        debug_send = (TextView) findViewById(R.id.debug_send);
        debug_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mApplication.debug_list.size() > 0) {
                    File debugFile = new File(mApplication.debug_list.get(0).getPath());
                    FileUtil.ShareFile(debugFile, "text/*", SettingActivity.this);
                } else {
                    ToastUtils.show("没有崩溃错误 \n No Error");
                }
            }
        });

        TextView tv_wifiappversion_a = this.tv_wifiappversion_a;
        // The layout text of the version view is used as the format pattern, and its placeholder
        // is filled with the fixed string below.
        String s = this.tv_wifiappversion_a.getText().toString();
        Object[] os = new Object[1];
        mApplication.getClass();
        os[0] = "229.13.H0T10.M8";
        tv_wifiappversion_a.setText(String.format(s, os));

        reset_parm = (TextView) findViewById(R.id.set_resetparm);
        // Writes 128 to the trim1, trim2 and trim4 keys and commits them. The listener is set on
        // the same view as in initParmView.
        reset_parm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor.putInt("trim1", 128);
                editor.putInt("trim2", 128);
                editor.putInt("trim4", 128);
                editor.commit();
                Toast.makeText(SettingActivity.this, R.string.reset_suc, Toast.LENGTH_SHORT).show();
            }
        });

        wifi_name = (TextView) findViewById(R.id.wifi_name);
        mApplication.getClass();
        wifi_name.setText("wifi");
        mApplication.getClass();
        wifi_name.setVisibility(View.GONE);
        tv_wifiversion_a = (TextView) findViewById(R.id.wifi_version_a);
        // The version text is prefixed with one space and depends on the type taken from the
        // intent.
        tv_wifiversion_a.setText(" " + AppUtils.getDeviceVersion(type));
    }

    /**
     * Runs last in onCreate, so these visibilities override those set in initSwitchBtnView. Hold,
     * follow and palm rows are hidden, roll is shown, and pano keeps what earlier code left.
     */
    private void showUI() {
        linearHold.setVisibility(View.GONE);   // 等同于不存在
        linearFollow.setVisibility(View.GONE);
        linearPalm.setVisibility(View.GONE);
        linearRoll.setVisibility(View.VISIBLE);
    }

    /**
     * The language listener commits and updates languageMode before calling this. onCreate then
     * reloads languageMode from the preferences, sets lastLanguage to match, and inflates the
     * layout again in the new language. With an unchanged language nothing happens.
     */
    public void refresh() {
        if (lastLanguage != languageMode) {
            onCreate(savedInstanceState1);
        }
    }

    public void initRadioButton() {
        handMode = (RadioGroup) findViewById(R.id.hand_mode);
        operateGroup = (RadioGroup) findViewById(R.id.operation_mode);
        languageGroup = (RadioGroup) findViewById(R.id.language_mode);
        pictureGroup = (RadioGroup) findViewById(R.id.photo_mode);
        videoGroup = (RadioGroup) findViewById(R.id.video_mode);

        RadioButton left_mode = (RadioButton) findViewById(R.id.left_mode);
        RadioButton right_mode = (RadioButton) findViewById(R.id.right_mode);
        // Hand mode comes from the stored "right" flag, and left is the default.
        if (rightmode) {
            right_mode.setChecked(true);
        } else {
            left_mode.setChecked(true);
        }

        handMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than left_mode is stored as right.
                if (group.getCheckedRadioButtonId() == R.id.left_mode) {
                    editor.putBoolean("right", false);
                } else {
                    editor.putBoolean("right", true);
                }
                editor.commit();
            }
        });

        RelativeLayout imageview1 = (RelativeLayout) findViewById(R.id.imageview1);
        RelativeLayout imageview2 = (RelativeLayout) findViewById(R.id.imageview2);
        RadioButton classical_mode = (RadioButton) findViewById(R.id.classical_mode);
        RadioButton sensery_mode = (RadioButton) findViewById(R.id.sensery_mode);
        RadioButton rocker_mode = (RadioButton) findViewById(R.id.rocker_mode);
        RadioButton hide_mode = (RadioButton) findViewById(R.id.hide_mode);

        // Every option is cleared before the stored one is checked, so exactly one is checked when
        // the stored value is in range. Each group's listener is attached only after this initial
        // check, so restoring the stored choice commits nothing and does not call refresh.
        classical_mode.setChecked(false);
        sensery_mode.setChecked(false);
        rocker_mode.setChecked(false);
        hide_mode.setChecked(false);

        mApplication.getClass();
        // INVISIBLE keeps the space these views occupy in the layout. A stored operateMode of 0 or
        // 1 still checks its button, even though that button cannot be seen.
        classical_mode.setVisibility(View.INVISIBLE);

        mApplication.getClass();
        sensery_mode.setVisibility(View.INVISIBLE);

        mApplication.getClass();
        imageview1.setVisibility(View.INVISIBLE);

        mApplication.getClass();
        imageview2.setVisibility(View.INVISIBLE);

        // A stored value outside 0..3 leaves all four operation buttons unchecked.
        if (operateMode == 0) {
            classical_mode.setChecked(true);
        } else if (operateMode == 1) {
            sensery_mode.setChecked(true);
        } else if (operateMode == 2) {
            rocker_mode.setChecked(true);
        } else if (operateMode == 3) {
            hide_mode.setChecked(true);
        }

        operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.classical_mode) {
                    editor.putInt("operateMode", 0);
                } else if (id == R.id.sensery_mode) {
                    editor.putInt("operateMode", 1);
                } else if (id == R.id.rocker_mode) {
                    editor.putInt("operateMode", 2);
                } else if (id == R.id.hide_mode) {
                    editor.putInt("operateMode", 3);
                }
                editor.commit();
            }
        });

        RadioButton chinese = (RadioButton) findViewById(R.id.chinese);
        RadioButton english = (RadioButton) findViewById(R.id.english);
        RadioButton german = (RadioButton) findViewById(R.id.german);
        RadioButton fance = (RadioButton) findViewById(R.id.fance);
        RadioButton japan = (RadioButton) findViewById(R.id.japan);
        RadioButton italian = (RadioButton) findViewById(R.id.italian);
        RadioButton russian = (RadioButton) findViewById(R.id.russian);

        chinese.setChecked(false);
        english.setChecked(false);
        german.setChecked(false);
        fance.setChecked(false);
        japan.setChecked(false);
        italian.setChecked(false);
        russian.setChecked(false);

        // A stored value outside 0..6 leaves every language unchecked.
        if (languageMode == 0) {
            chinese.setChecked(true);
        } else if (languageMode == 1) {
            english.setChecked(true);
        } else if (languageMode == 2) {
            german.setChecked(true);
        } else if (languageMode == 3) {
            fance.setChecked(true);
        } else if (languageMode == 4) {
            japan.setChecked(true);
        } else if (languageMode == 5) {
            italian.setChecked(true);
        } else if (languageMode == 6) {
            russian.setChecked(true);
        }
        languageGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int id = group.getCheckedRadioButtonId();
                        if (id == R.id.chinese) {
                            languageMode = 0;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.english) {
                            languageMode = 1;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.german) {
                            languageMode = 2;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.fance) {
                            languageMode = 3;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.japan) {
                            languageMode = 4;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.italian) {
                            languageMode = 5;
                            editor.putInt("languageMode", languageMode);
                        } else if (id == R.id.russian) {
                            languageMode = 6;
                            editor.putInt("languageMode", languageMode);
                        }
                        editor.commit();
                        // Order matters: the value is committed first so that the onCreate run by
                        // refresh reads it back, then the language is applied, then the screen is
                        // rebuilt.
                        setLanguage.setLanguage(languageMode);
                        refresh();
                    }
                });

        RadioButton save1M = (RadioButton) findViewById(R.id.save_1m);
        final RadioButton save2M = (RadioButton) findViewById(R.id.save_2m);
        RadioButton save8M = (RadioButton) findViewById(R.id.save_8m);
        RadioButton save4K = (RadioButton) findViewById(R.id.save_4k);
        RadioButton save6K = (RadioButton) findViewById(R.id.save_6k);
        RadioButton save8K = (RadioButton) findViewById(R.id.save_8k);

        save1M.setChecked(false);
        save2M.setChecked(false);
        save8M.setChecked(false);
        save4K.setChecked(false);
        save6K.setChecked(false);
        save8K.setChecked(false);

        // DeviceDesc photo size codes "0" to "5" map to 1280x720, 1920x1080, 2560x1440, 4096x2160,
        // 6144x3456 and 7680x4320, and "-1" falls back to 1280x720. Each code sets the static
        // picture size and hides the larger options. For example, "2" checks 8M, sets 2560x1440
        // and hides 4K and 6K, leaving 8K as the layout has it. Any other code checks nothing and
        // leaves the statics unchanged.
        if (mApplication.getDeviceDesc().getPhoto_size().equals("0")) {
            save1M.setChecked(true);
            MainApplication.PICTURE_WIDTH = 1280;
            MainApplication.PICTURE_HEIGHT = 720;
            save8M.setVisibility(View.GONE);
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("1")) {
            save2M.setChecked(true);
            MainApplication.PICTURE_WIDTH = 1920;
            MainApplication.PICTURE_HEIGHT = 1080;
            save8M.setVisibility(View.GONE);
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("2")) {
            save8M.setChecked(true);
            MainApplication.PICTURE_WIDTH = 2560;
            MainApplication.PICTURE_HEIGHT = 1440;
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("3")) {
            save4K.setChecked(true);
            MainApplication.PICTURE_WIDTH = 4096;
            MainApplication.PICTURE_HEIGHT = 2160;
            save6K.setVisibility(View.GONE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("4")) {
            save6K.setChecked(true);
            MainApplication.PICTURE_WIDTH = 6144;
            MainApplication.PICTURE_HEIGHT = 3456;
            save6K.setVisibility(View.VISIBLE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("5")) {
            save8K.setChecked(true);
            MainApplication.PICTURE_WIDTH = 7680;
            MainApplication.PICTURE_HEIGHT = 4320;
            save6K.setVisibility(View.VISIBLE);
            save8K.setVisibility(View.VISIBLE);
        } else if (mApplication.getDeviceDesc().getPhoto_size().equals("-1")) {
            save1M.setChecked(true);
            MainApplication.PICTURE_WIDTH = 1280;
            MainApplication.PICTURE_HEIGHT = 720;
            save6K.setVisibility(View.GONE);
        }
        pictureGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int id = group.getCheckedRadioButtonId();
                        // 1M is refused while VIDEO_SIZE is 1080. A toast is shown, the size is
                        // set to 1920x1080 and 2M is re-checked. Re-checking runs this listener
                        // again through the save_2m branch, which sets PICTURE_SIZE to 1. Choosing
                        // 6K or 8K matches no branch, so the statics keep their previous values.
                        if (id == R.id.save_1m) {
                            if (MainApplication.VIDEO_SIZE == 1080) {
                                ToastUtils.show("Do not choose");
                                MainApplication.PICTURE_WIDTH = 1920;
                                MainApplication.PICTURE_HEIGHT = 1080;
                                save2M.setChecked(true);
                            } else {
                                MainApplication.PICTURE_WIDTH = 1280;
                                MainApplication.PICTURE_HEIGHT = 720;
                                MainApplication.PICTURE_SIZE = 0;
                            }
                        } else if (id == R.id.save_2m) {
                            MainApplication.PICTURE_WIDTH = 1920;
                            MainApplication.PICTURE_HEIGHT = 1080;
                            MainApplication.PICTURE_SIZE = 1;
                        } else if (id == R.id.save_8m) {
                            MainApplication.PICTURE_WIDTH = 2560;
                            MainApplication.PICTURE_HEIGHT = 1440;
                            MainApplication.PICTURE_SIZE = 2;
                        } else if (id == R.id.save_4k) {
                            MainApplication.PICTURE_WIDTH = 4096;
                            MainApplication.PICTURE_HEIGHT = 2160;
                            MainApplication.PICTURE_SIZE = 3;
                        }
                    }
                });

        final RadioButton save_720 = (RadioButton) findViewById(R.id.save_720P);
        RadioButton save_2k = (RadioButton) findViewById(R.id.save_2k);
        RadioButton save_1080 = (RadioButton) findViewById(R.id.save_1080p);
        save_720.setChecked(false);
        save_2k.setChecked(false);
        save_1080.setChecked(false);

        // VIDEO_SIZE values other than 720, 2048 or 1080 leave all three video buttons unchecked.
        if (MainApplication.VIDEO_SIZE == 720) {
            save_720.setChecked(true);
        } else if (MainApplication.VIDEO_SIZE == 2048) {
            save_2k.setChecked(true);
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            save_1080.setChecked(true);
        }

        videoGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        int id = group.getCheckedRadioButtonId();
                        // Each branch pairs a VIDEO_SIZE with a stream resolution level: 720 uses
                        // level 1, and 2K or 1080 use level 2 only when VIDEO1080P_SUPPORT is set.
                        if (id == R.id.save_720P) {
                            MainApplication.VIDEO_SIZE = 720;
                            AppUtils.saveStreamResolutionLevel(1);
                        } else if (id == R.id.save_2k) {
                            // Without an encoder, the choice falls back to 720 and re-checks the
                            // 720 button, which runs this listener again through the 720 branch.
                            // With an encoder but no VIDEO1080P_SUPPORT, it stores 720 and level 1
                            // without changing the checked button. Otherwise 2048 and level 2 are
                            // stored, and a 1M photo size (PICTURE_SIZE 0) is raised to 2M.
                            if (!supported2K) {
                                ToastUtils.show(R.string.recordtip);
                                MainApplication.VIDEO_SIZE = 720;
                                save_720.setChecked(true);
                                AppUtils.saveStreamResolutionLevel(1);
                            } else if (!MainApplication.VIDEO1080P_SUPPORT) {
                                MainApplication.VIDEO_SIZE = 720;
                                AppUtils.saveStreamResolutionLevel(1);
                            } else {
                                ToastUtils.show(R.string.choose_1080_tip);
                                MainApplication.VIDEO_SIZE = 2048;
                                AppUtils.saveStreamResolutionLevel(2);
                                if (MainApplication.PICTURE_SIZE == 0) {
                                    MainApplication.PICTURE_WIDTH = 1920;
                                    MainApplication.PICTURE_HEIGHT = 1080;
                                    save2M.setChecked(true); // 1080 默认照片就是2M
                                }
                            }
                        } else if (id == R.id.save_1080p) {
                            if (MainApplication.c_720) {
                            }
                            // VIDEO_SIZE is set to 1080 even when only level 1 is saved, and as
                            // with 2K a 1M photo size is raised to 1920x1080 by re-checking 2M.
                            ToastUtils.show(R.string.choose_1080_tip);
                            MainApplication.VIDEO_SIZE = 1080;
                            if (!MainApplication.VIDEO1080P_SUPPORT) {
                                AppUtils.saveStreamResolutionLevel(1);
                            } else {
                                AppUtils.saveStreamResolutionLevel(2);
                            }
                            if (MainApplication.PICTURE_SIZE == 0) {
                                MainApplication.PICTURE_WIDTH = 1920;
                                MainApplication.PICTURE_HEIGHT = 1080;
                                save2M.setChecked(true); // 1080 默认照片就是2M
                            }
                        }
                    }
                });
        // Exactly one of the 1080 and 2K buttons stays visible. Videc_save "2" shows 1080 and "3"
        // shows 2K. Any other value shows 1080 when VIDEO1080P_SUPPORT is false and 2K when it is
        // true.
        if (!MainApplication.VIDEO1080P_SUPPORT) {
            save_1080.setVisibility(View.VISIBLE);
            save_2k.setVisibility(View.GONE);
            if (mApplication.getDeviceDesc().getVidec_save().equals("2")) {
                save_1080.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            } else if (mApplication.getDeviceDesc().getVidec_save().equals("3")) {
                save_2k.setVisibility(View.VISIBLE);
                save_1080.setVisibility(View.GONE);
            } else {
                save_1080.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            }
        } else {
            if (mApplication.getDeviceDesc().getVidec_save().equals("2")) {
                save_1080.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            } else if (mApplication.getDeviceDesc().getVidec_save().equals("3")) {
                save_2k.setVisibility(View.VISIBLE);
                save_1080.setVisibility(View.GONE);
            } else {
                save_1080.setVisibility(View.GONE);
                save_2k.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only looks up the section layouts and hides the photo and video sections; no colour is
     * changed here.
     */
    private void setColor() {
        setting_bg = (RelativeLayout) findViewById(R.id.setting_bg);
        set_toolbar = (RelativeLayout) findViewById(R.id.set_toolbar);
        scroll = (LinearLayout) findViewById(R.id.scroll);
        hs_bg = (LinearLayout) findViewById(R.id.hs_bg);
        hand = (RelativeLayout) findViewById(R.id.hand);
        operation = (RelativeLayout) findViewById(R.id.operation);
        help_bg = (RelativeLayout) findViewById(R.id.help_bg);
        set_bg = (RelativeLayout) findViewById(R.id.set_bg);
        lan_bg = (RelativeLayout) findViewById(R.id.lan_bg);
        photo_bg = (RelativeLayout) findViewById(R.id.photo_bg);
        video_bg = (RelativeLayout) findViewById(R.id.video_bg);
        photo_bg.setVisibility(View.GONE);
        video_bg.setVisibility(View.GONE);
    }

    /**
     * For type 0, the "device_version_msg" text from PreferencesHelper's preferences is parsed
     * with ParseHelper and its firmware version is taken. For other types, the firmware version
     * comes from the application's DeviceDesc. "-null" is returned when neither source yields a
     * value.
     */
    private String getDeviceVersion() {  // ac52 和 ac54 的不同的属性值
        String deviceversion = "-null";
        if (type == 0) {
            SharedPreferences mSharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
            String devicever = mSharedPreferences.getString("device_version_msg", null);
            DeviceVersionInfo deviceVersionInfo = ParseHelper.parseDeviceVersionText(devicever);
            Dbug.i(tag, "ac52");
            if (deviceVersionInfo != null) {
                deviceversion = deviceVersionInfo.getFirmwareVersion();
            }
        } else {
            Dbug.i(tag, "ac54");
            DeviceDesc deviceDesc = MainApplication.getApplication().getDeviceDesc();
            if (deviceDesc != null) {
                deviceversion = deviceDesc.getFirmware_version();
                Dbug.i(tag, "ac56");
            }
        }
        return deviceversion;
    }

    /**
     * Builds a multi-line report with one labelled android.os.Build field per line.
     */
    private String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + Build.BOARD);
        sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
        sb.append("\n系统定制商：" + Build.BRAND);
        sb.append("\ncpu指令集：" + Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + Build.CPU_ABI2);
        sb.append("\n设置参数：" + Build.DEVICE);
        sb.append("\n显示屏参数：" + Build.DISPLAY);
        sb.append("\n无线电固件版本：" + Build.getRadioVersion());
        sb.append("\n硬件识别码：" + Build.FINGERPRINT);
        sb.append("\n硬件名称：" + Build.HARDWARE);
        sb.append("\nHOST:" + Build.HOST);
        sb.append("\n修订版本列表：" + Build.ID);
        sb.append("\n硬件制造商：" + Build.MANUFACTURER);
        sb.append("\n版本：" + Build.MODEL);
        sb.append("\n硬件序列号：" + Build.SERIAL);
        sb.append("\n手机制造商：" + Build.PRODUCT);
        sb.append("\n描述Build的标签：" + Build.TAGS);
        sb.append("\nTIME:" + Build.TIME);
        sb.append("\nbuilder类型：" + Build.TYPE);
        sb.append("\nUSER:" + Build.USER);
        return sb.toString();
    }

    /**
     * 得到手机内存信息
     */
    public void getTotalMemory() {
        // Logs /proc/meminfo line by line. A read failure is logged with its message, and the
        // finally block closes the reader even when opening failed and it is still null.
        String path = "/proc/meminfo";
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(path);
            reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                Dbug.i("deviceInfo", "---" + line);
            }
        } catch (IOException e) {
            Dbug.e("deviceInfo", "read " + path + " failed: " + e.getMessage());
        } finally {
            closeReader(reader);
        }
    }

    public void getHardware() {
        // Same line-by-line logging as getTotalMemory, but for /proc/hardware, and an IOException
        // is dropped without a log entry.
        String path = "/proc/hardware";
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(path);
            reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                Dbug.i("deviceInfo", "-hw-" + line);
            }
        } catch (IOException e) {
        } finally {
            closeReader(reader);
        }
    }

    public void getfb() {
        // Logs /proc/fb with the "-fb-" prefix; read errors are dropped and the reader is always
        // closed.
        String path = "/proc/fb";
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(path);
            reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                Dbug.i("deviceInfo", "-fb-" + line);
            }
        } catch (IOException e) {
        } finally {
            closeReader(reader);
        }
    }

    public void getCpuInfo() {
        // Logs /proc/cpuinfo line by line; read errors are dropped and the reader is always
        // closed.
        String path = "/proc/cpuinfo";
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader(path);
            reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                Dbug.i("deviceInfo", "---" + line);
                if (line.contains("Hardware") && line.contains("Qualcomm") && line.contains("SDM")) {
                }
            }
        } catch (IOException e) {
        } finally {
            closeReader(reader);
        }
    }

    /**
     * Accepts null, so callers can pass a reader whose open failed; an exception from close is
     * ignored.
     */
    private void closeReader(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sizes below 1024 get no suffix, so 512 gives "512.00". Otherwise the value is divided by
     * 1024 up to three times, stopping at GB. The first division is done on the long, so any
     * fraction of a KB is dropped: 1536 gives "1.00KB" and 3,145,728 gives "3.00MB".
     */
    public String formatSize(long size) {
        String suffix = null;
        float fSize = size;
        if (size >= 1024) {
            suffix = "KB";
            fSize = size / 1024;
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        }
        // The pattern "#0.00" always prints two decimals with at least one integer digit.
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }
}
