/*
 * Shows the logged-in user's name, phone and email and lets the user rename, change the password,
 * phone or email, log out or delete the account, all through the BmobUserUtil singleton. Each edit
 * opens a dialog whose listener calls a BmobUserUtil method and passes the main-thread handler.
 * Later messages on that handler refresh the fields, send or check an email verification, or show
 * a text through LogHelper. bindViews fills every view field and must run before any click or
 * layout call; it runs on each onResume and again on each language-change broadcast, and each run
 * ends with refreshUserInfo. The broadcast receiver is registered in onStart and unregistered in
 * onStop, where pending handler messages are also dropped.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.util.BmobUserUtil;
import com.ixdafen.rxdrone.util.FormValidator;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.SoundPlayer;

/**
 * Acts as its own click listener: onClick tells views apart by comparing the clicked view with the
 * fields set in bindViews, so a view that bindViews does not assign is never matched.
 */
public class PersonalInfoEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so that bindViews can look the views up again after a resume or a
     * language change without inflating the layout again.
     */
    private View rootView;

    // 头像图标
    private ImageView avatarView;
    // 用户名称文本
    private TextView userNameView;
    // 用户名称图标
    private ImageView userNameIcon;
    // 修改密码文本
    private TextView changePwdView;
    // 修改密码图标
    private ImageView changePwdIcon;
    // 注销文本
    private TextView logoutView;
    // 注销图标
    private ImageView logoutIcon;
    // 手机号码文本
    private TextView phoneView;
    // 手机号码图标
    private ImageView phoneIcon;
    // 邮箱号码文本
    private TextView emailView;
    // 邮箱号码图标
    private ImageView emailIcon;
    // 删除帐号文本
    private TextView deleteAccountView;
    // 删除帐号图标
    private ImageView deleteIcon;
    // 标题文本
    private TextView titleView;
    // 后退按钮
    private ImageView backIcon;
    // 详情窗口
    private RelativeLayout detailLayout;
    // 中间窗口
    private LinearLayout centerLayout;

    /**
     * Both dialogs are built once, on first use, and then reused; the isShowing check before show
     * keeps a second tap from stacking another copy.
     */
    private NotifyDialog verifyEmailDialog;
    private NotifyDialog deleteAccountDialog;

    /**
     * Bound to the main looper, so message handling and the view updates it makes run on the UI
     * thread whichever thread posts to it. Codes 7 to 12 are handled in the first switch, which
     * returns. Any other what value falls to the second switch, which shows a message only for the
     * codes listed there and ignores the rest.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 7:
                    // Re-reads the current user into the text fields; when nobody is logged in,
                    // this leaves the screen instead.
                    refreshUserInfo();
                    return;
                case 8:
                    // Sends the verification request to the current user's stored email with this
                    // same handler, so its outcome comes back here as another message.
                    BmobUserUtil.getInstance().requestEmailVerify(BmobUserUtil.getInstance().getCurrentUser().getEmail(), handler);
                    return;
                case 9:
                    // The dialog is shown only when checkVerified returns false; it offers to
                    // resend the verification mail.
                    if (!BmobUserUtil.getInstance().checkVerified(handler)) {
                        showVerifyEmailDialog();
                    }
                    return;
                case 10:
                    // arg1 carries a string resource id chosen by the sender. Only the
                    // login_success id also closes the screen; every other id just shows its text.
                    LogHelper.showMessage(getString(message.arg1));
                    if (message.arg1 == R.string.login_success) {
                        // 登录成功后返回主界面
                        getActivity().onBackPressed();
                    }
                    return;
                case 11:
                    LogHelper.showMessage(getString(R.string.login_register_success));
                    return;
                case 12:
                    // arg1 is a format resource whose placeholder receives the current verify
                    // target, which RequestEmailVerifyCallback keeps as the logged account.
                    LogHelper.showNotice(String.format(getString(message.arg1), BmobUserUtil.getInstance().getLoggedAccount()));
                    return;
                default:
                    break;
            }
            switch (message.what) {
                case 101:
                    LogHelper.showMessage(getString(R.string.login_user_msg_0));
                    break;
                case 109:
                    LogHelper.showMessage(getString(R.string.login_user_msg_1));
                    // 继续显示 login_user_msg_2
                case 202:
                    // The placeholder is filled with BmobUserUtil's pending account, not with a
                    // field read from the current user.
                    LogHelper.showMessage(String.format(getString(R.string.login_user_msg_2), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                case 203:
                    LogHelper.showMessage(String.format(getString(R.string.login_user_msg_3), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                case 209:
                    LogHelper.showMessage(String.format(getString(R.string.login_user_msg_5), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                case 304:
                    LogHelper.showMessage(getString(R.string.login_user_msg_6));
                    break;
                case 9015:
                    LogHelper.showMessage(getString(R.string.login_user_msg_7));
                    break;
                // 207 and 10007 share the same message.
                case 207:
                case 10007:
                    LogHelper.showMessage(getString(R.string.login_user_msg_8));
                    break;
                case 9010:
                    LogHelper.showMessage(getString(R.string.login_user_msg_9));
                    break;
                case 9016:
                    LogHelper.showMessage(getString(R.string.login_user_msg_10));
                    break;
                case 9019:
                    LogHelper.showMessage(getString(R.string.login_user_msg_11));
                    break;
            }
        }
    };

    /**
     * Set to the phone number that the last SMS code was requested for, just before that request
     * is sent.
     */
    String pendingPhone = "";

    /**
     * The dialog is labelled with the old- and new-password titles. Only the two-argument callback
     * acts, and only when the new password is non-empty; the old password goes to updatePassword
     * unchecked. The result arrives later on the handler.
     */
    private void showChangePwdDialog() {
        InputContentDialog dialog = new InputContentDialog(2,
                R.string.title_old_pwd, R.string.title_enter_pwd);
        dialog.setTitle(getString(R.string.login_user_change_pwd));
        dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
            @Override
            public void onContent(String text) {

            }

            @Override
            public void onContent(String oldPwd, String newPwd) {
                if (!TextUtils.isEmpty(newPwd)) {
                    BmobUserUtil.getInstance().updatePassword(oldPwd, newPwd, handler);
                }
            }
        });
        // The dialog is shown only while the fragment has an activity; otherwise it is built and
        // dropped.
        if (getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
        }
    }

    /**
     * Refuse has an empty handler and does nothing more. Agree resends the verification mail to
     * the current user's email, and the outcome is reported through the handler.
     */
    private void showVerifyEmailDialog() {
        if (verifyEmailDialog == null) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.login_user_email_verified_send);
            builder.setMessage(R.string.login_user_verified_error);
            builder.setRefuseButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新发送验证邮件
                    BmobUserUtil.getInstance().requestEmailVerify(BmobUserUtil.getInstance().getCurrentUser().getEmail(), handler);
                }
            });
            verifyEmailDialog = builder.build();
        }
        if (!verifyEmailDialog.isShowing() && getActivity() != null) {
            verifyEmailDialog.show(getActivity().getSupportFragmentManager(), "verified_email");
        }
    }

    /**
     * 显示删除帐号提示弹框
     */
    private void showDeleteAccountDialog() {
        // Agree deletes the current user on the server. On success it shows the success text with
        // the update time, logs out locally and leaves the screen. On failure it shows the
        // exception message, and the local session is not touched, because logout runs only inside
        // the success branch of the callback.
        if (deleteAccountDialog == null) {
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.login_user_zhuxiao);
            builder.setMessage(R.string.login_user_zhuxiao_tip);
            builder.setRefuseButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in a local variable so that the asynchronous callback still reads this
                    // same object after logout has run.
                    BmobUser currentUser = BmobUserUtil.getInstance().getCurrentUser();
                    currentUser.delete(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // Strings come from the application instance rather than the
                                // fragment because the callback can arrive after the fragment is
                                // detached, when the fragment's own getString would throw.
                                LogHelper.showMessage(MainApplication.getInstance().getString(R.string.zhuxiao_suc) + currentUser.getUpdatedAt());//显示更新时间，说明操作成功了，这是判断云端对象是否删除成功的方法之一。
                                BmobUserUtil.getInstance().logout();
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            } else {
                                LogHelper.showMessage(MainApplication.getInstance().getString(R.string.zhuxiao_fail) + e.getMessage());
                            }
                        }
                    });

                }
            });
            deleteAccountDialog = builder.build();
        }
        if (!deleteAccountDialog.isShowing() && getActivity() != null) {
            deleteAccountDialog.show(getActivity().getSupportFragmentManager(), "zhuxiao");
        }
    }

    public PersonalInfoEditFragment() {

    }

    public static PersonalInfoEditFragment newInstance() {

        return new PersonalInfoEditFragment();
    }

    @Override
    public void onClick(View v) {
        // When LanguageUtil.isFastClick(500) returns true, the whole click is dropped, sound
        // effect included, so a quick second tap does not open a second dialog.
        if (LanguageUtil.isFastClick(500)) {
            return;
        }
        SoundPlayer.getInstance().playEffect(2);
        // 修改昵称
        // 修改密码
        // 注销
        // 修改手机号码
        // 修改邮箱号码
        if (avatarView == v) {
            // 点击头像不做处理
        } else if (userNameView == v || userNameIcon == v) {
            // The new name is written to the cached current user before updateUser uploads it, so
            // refreshUserInfo reads the new name from that object. An empty entry or a logged-out
            // state changes nothing.
            InputContentDialog dialog = new InputContentDialog();
            dialog.setTitle(getString(R.string.login_user_change_name));
            dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                @Override
                public void onContent(String text) {
                }

                @Override
                public void onContent(String text, String extra) {
                    if (!TextUtils.isEmpty(text)) {
                        if (BmobUserUtil.getInstance().isLoggedIn()) {
                            BmobUserUtil.getInstance().getCurrentUser().setUsername(text);
                            BmobUserUtil.getInstance().updateUser(handler, false);
                        }
                    }
                }
            });
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
            }
        } else if (changePwdView == v || changePwdIcon == v) {
            showChangePwdDialog();
        } else if (logoutView == v || logoutIcon == v) {
            // The three fields are reset to their placeholder strings before the screen closes, so
            // no text from the old account stays in these views.
            BmobUserUtil.getInstance().logout();
            phoneView.setText(getString(R.string.login_user_phone));
            emailView.setText(getString(R.string.login_user_email));
            userNameView.setText(getString(R.string.login_comfirm));
            getActivity().onBackPressed();
        } else if (phoneView == v || phoneIcon == v) {
            // Phone change takes two steps. The one-argument callback checks the number, stores it
            // in pendingPhone and requests an SMS code. The two-argument callback sends the phone
            // number and the code to verifySmsCode. An invalid number shows an input error at the
            // request step but is ignored without a message at the submit step.
            InputContentDialog dialog = new InputContentDialog(1,
                    R.string.login_user_phone, R.string.login_vcode);
            dialog.setTitle(getString(R.string.login_user_change_phone));
            dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                @Override
                public void onContent(String phone, String checkCode) {
                    if (!TextUtils.isEmpty(phone) && FormValidator.isPhoneNumber(phone)) {
                        if (BmobUserUtil.getInstance().isLoggedIn()) {
                            BmobUserUtil.getInstance().verifySmsCode(phone, checkCode, handler);
                        }
                    }
                }

                @Override
                public void onContent(String text) {
                    if (FormValidator.isPhoneNumber(text)) {
                        pendingPhone = text;
                        BmobUserUtil.getInstance().requestSmsCode(text, "HFDrone", handler);
                    } else {
                        LogHelper.showMessage(getString(R.string.login_user_input_error));
                    }
                }
            });
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
            }
        } else if (emailView == v || emailIcon == v) {
            // A valid address first clears the verified flag on the local user and then replaces
            // the email, so the user is marked unverified before updateUser uploads the change
            // with its flag set to true. An empty or invalid address is ignored without a message.
            InputContentDialog dialog = new InputContentDialog();
            dialog.setTitle(getString(R.string.login_user_change_email));
            dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                @Override
                public void onContent(String text) {
                }

                @Override
                public void onContent(String text, String extra) {
                    if (!TextUtils.isEmpty(text)) {
                        if (FormValidator.isEmail(text)) {
                            if (BmobUserUtil.getInstance().isLoggedIn()) {
                                BmobUserUtil.getInstance().getCurrentUser().setEmailVerified(false);
                                BmobUserUtil.getInstance().getCurrentUser().setEmail(text);
                                BmobUserUtil.getInstance().updateUser(handler, true);
                            }
                        }
                    }
                }
            });
            if (getActivity() != null) {
                dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
            }
        } else if (deleteAccountView == v || deleteIcon == v) {
            // The confirmation dialog is offered only while a user is logged in; otherwise the tap
            // does nothing beyond the sound.
            if (BmobUserUtil.getInstance().isLoggedIn()) {
                showDeleteAccountDialog();
            }
        } else if (backIcon == v) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the layout sizes for the new orientation; bindViews must already have set
        // detailLayout and centerLayout.
        super.onConfigurationChanged(newConfig);
        // 调整 Layout 到新的方向
        adjustLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The views are bound later, in onResume, not
        // here.
        View v = inflater.inflate(R.layout.fragment_user_edit, container, false);
        this.rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding here means the views are looked up and refreshUserInfo runs on every resume, so
        // the fields show the current user each time the screen returns.
        bindViews();
        // When the layout is locked, sizes are left as they are. portraitCode 0 follows the
        // device, 1 forces portrait, 2 forces landscape.
        if (!application.layoutLocked) {
            Configuration configuration = this
                    .getResources()
                    .getConfiguration();
            if (application.portraitCode == 0) {
                // 计算 Layout 的大小
                int ori = configuration.orientation;
                adjustLayoutForOrientation(ori);
            } else if (application.portraitCode == 1) {
                adjustLayoutForOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else if (application.portraitCode == 2) {
                adjustLayoutForOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action string must match the one checked in languageReceiver, or the broadcast is
        // filtered out before onReceive.
        IntentFilter it = new IntentFilter("com.rxdrone_language_change");
        MainApplication.getInstance().registerReceiver(languageReceiver, it);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. removeCallbacksAndMessages(null) drops every
        // pending message, so a late result cannot update views while the fragment is stopped.
        MainApplication.getInstance().unregisterReceiver(languageReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Layout follows the passed orientation. In landscape the detail pane takes the longer
     * screen side / 2.8 as width, e.g. 1920 / 2.8 = 685.7, truncated to 685. In portrait it takes
     * longer side / 2.3 as height, e.g. 1920 / 2.3 = 834.
     */
    private void adjustLayoutForOrientation(int ori) {
        // 横屏
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailLayout.getLayoutParams();
        // Any orientation value other than landscape or portrait leaves the layout unchanged.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            centerLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The larger of screenWidth and screenHeight is always used, so the size does not
            // depend on which way round those two values were recorded.
            layoutParams.width = (int) (MainApplication.screenWidth < MainApplication.screenHeight ? (MainApplication.screenHeight / 2.8) : (MainApplication.screenWidth / 2.8));
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            detailLayout.setLayoutParams(layoutParams);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            centerLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams.height = (int) (MainApplication.screenWidth < MainApplication.screenHeight ? (MainApplication.screenHeight / 2.3) : (MainApplication.screenWidth / 2.3));
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            detailLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * For phone and email, a null value keeps whatever the view showed before, while an empty
     * string puts back the placeholder text. If nobody is logged in, the screen is left instead.
     */
    private void refreshUserInfo() {
        if (BmobUserUtil.getInstance().isLoggedIn()) {
            userNameView.setText(BmobUserUtil.getInstance().getCurrentUser().getUsername());
            String email = BmobUserUtil.getInstance().getCurrentUser().getEmail();
            String phone = BmobUserUtil.getInstance().getCurrentUser().getMobilePhoneNumber();
            if (phone != null) {
                if (phone.isEmpty()) {
                    phoneView.setText(getString(R.string.login_user_phone));
                } else {
                    phoneView.setText(phone);
                }
            }
            if (email != null) {
                if (email.isEmpty()) {
                    emailView.setText(getString(R.string.login_user_email));
                } else {
                    emailView.setText(email);
                }
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * On the language-change action it re-runs bindViews, which finds the views again, resets
     * their listeners and refreshes the user text. Intents with no action are ignored.
     */
    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.rxdrone_language_change".equals(action)) {
                bindViews();
            }
        }
    };

    /**
     * Needs rootView from onCreateView. titleView is looked up but gets no listener, so taps on
     * the title do nothing. Ends with refreshUserInfo, which leaves the screen when nobody is
     * logged in.
     */
    private void bindViews() {
        detailLayout = rootView.findViewById(R.id.rl_setting_detail);
        centerLayout = rootView.findViewById(R.id.rl_setting_center);

        avatarView = rootView.findViewById(R.id.iv_user_touxiang);

        userNameView = rootView.findViewById(R.id.tv_user_name);
        userNameIcon = rootView.findViewById(R.id.iv_user_name);

        changePwdView = rootView.findViewById(R.id.tv_user_change_pwd);
        changePwdIcon = rootView.findViewById(R.id.iv_user_change_pwd);

        logoutView = rootView.findViewById(R.id.tv_user_out);
        logoutIcon = rootView.findViewById(R.id.iv_user_out);

        phoneView = rootView.findViewById(R.id.rb_user_phone_num);
        phoneIcon = rootView.findViewById(R.id.iv_user_phone_num);

        emailView = rootView.findViewById(R.id.tv_user_email);
        emailIcon = rootView.findViewById(R.id.iv_user_email);

        deleteAccountView = rootView.findViewById(R.id.tv_user_zhuxiao);
        deleteIcon = rootView.findViewById(R.id.iv_user_zhuxiao);

        titleView = rootView.findViewById(R.id.tv_user_edit_title);

        backIcon = rootView.findViewById(R.id.iv_user_edit_back);

        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        userNameIcon.setOnClickListener(this);
        changePwdView.setOnClickListener(this);
        changePwdIcon.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        emailView.setOnClickListener(this);
        emailIcon.setOnClickListener(this);
        deleteAccountView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        refreshUserInfo();
    }


}
