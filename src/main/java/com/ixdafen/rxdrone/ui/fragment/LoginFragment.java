/*
 * Drives a sign-in screen with three states held in authMode (login, register, password reset) and
 * two account kinds held in accountType (phone with an SMS code, email with a password). Taps on
 * the buttons go through one shared click listener, and the main button calls login(), which
 * checks the fields and passes the request to BmobUserUtil together with eventHandler.
 * BmobUserUtil reports back through Messages, and eventHandler turns each code into a toast, a
 * dialog or a return to login state. The agreement checkbox gates login and SMS code requests and
 * is saved in preferences. The background, toolbar title and back button belong to the host
 * activity and are set up before this layout is inflated.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.dialog.NotifyDialog;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.util.BmobUserUtil;
import com.ixdafen.rxdrone.util.FormValidator;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;

import java.util.Locale;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment {

    /**
     * Tag passed to Logger when the login and register buttons are tapped.
     */
    private final String logTag = LoginFragment.class.getSimpleName();

    private EditText userIdField; //账号
    private EditText passwordField; //密码
    private TextView loginButton; //登陆/注册
    private TextView registerButton; //注册
    private TextView forgetPasswordButton; //忘记密码
    private ImageView deleteUserIdIcon; //删除ID
    private ImageView showPasswordIcon; //显示密码
    private TextView toolbarTitle; //标题
    private TextView getCodeButton;//获取验证码
    private CheckBox agreementCheckBox;
    private TextView agreementText; //用户协议文本

    private RadioGroup userModeGroup;
    private RadioButton phoneModeButton;
    private RadioButton emailModeButton;

    /**
     * Built on first use in showVerifiedEmailDialog and then reused, so a second unverified report
     * while it is open does not show it again.
     */
    private NotifyDialog notifyDialog;

    /**
     * Kept in step with the agreement checkbox by checkedChangeListener; login in mode 0 and SMS
     * code requests stop with a read-policy toast while it is false.
     */
    private boolean agreedToPolicy = true; // 用户协议
    /**
     * Cleared when a code is requested, and set back by message 13 ten seconds later or by
     * onStart; while it is false, taps on getCodeButton do nothing beyond the tap sound.
     */
    private boolean codeSendEnabled = true; // 验证码获取

    // 0-login, 1-register, 2-reset
    private int authMode = 0;

    // 1-phone, 2-email
    private int accountType = 1;

    /**
     * Chooses between the Chinese and English agreement files opened by the clickable spans; it is
     * decided at the end of onCreateView.
     */
    boolean isChinese = true;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Receives result codes posted by BmobUserUtil calls, plus the fragment's own delayed message
     * 13; each case either shows a toast or changes the screen state.
     */
    private final Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages can arrive after the activity is gone. getString, the toasts and
            // onBackPressed all need a live activity, so such messages are dropped.
            if (getActivity() == null || getActivity().isDestroyed()) {
                return false;
            }

            switch (msg.what) {
                case 101:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_0));
                    break;
                }
                case 202:{
                    // The pending account from BmobUserUtil fills the format slot of the string,
                    // so the toast names the account the request was about.
                    LogHelper.showToastInDefaultStyle(String.format(getString(R.string.login_user_msg_2), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                }

                case 203:{
                    LogHelper.showToastInDefaultStyle(String.format(getString(R.string.login_user_msg_3), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                }

                case 9016:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_10));
                    break;
                }

                case 209:{
                    LogHelper.showToastInDefaultStyle(String.format(getString(R.string.login_user_msg_5), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                }

                case 9010:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_9));
                    break;
                }

                case 9015:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_7));
                    break;
                }

                case 304:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_6));
                    break;
                }

                case 207:
                case 10007:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_8));
                    break;
                }

                case 9019:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_11));
                    break;
                }

                // Registration succeeded, so the screen goes back to login state the same way the
                // toolbar back button does, with forget-password visible only in email mode.
                case 11:{
                    if(authMode != 0){
                        authMode = 0;
                        if(toolbarTitle != null){
                            toolbarTitle.setText(R.string.login_comfirm);
                        }
                        loginButton.setText(R.string.login_comfirm);
                        registerButton.setVisibility(View.VISIBLE);
                        if(accountType == 1){
                            forgetPasswordButton.setVisibility(View.INVISIBLE);
                        }else if(accountType == 2){
                            forgetPasswordButton.setVisibility(View.VISIBLE);
                        }
                    }
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_register_success));
                    break;
                }

                // arg1 holds a string resource id, not text. Only when it equals login_success
                // does the screen close through onBackPressed.
                case 10:{
                    LogHelper.showToastInDefaultStyle(getString(msg.arg1));
                    if(msg.arg1 == R.string.login_success){
                        getActivity().onBackPressed();
                    }
                    break;
                }

                case 9:{
                    // The dialog that offers to resend the activation mail is shown only when
                    // checkVerified returns false.
                    if(!BmobUserUtil.getInstance().checkVerified(eventHandler)){ //邮箱未激活,要求重新激活
                        showVerifiedEmailDialog();
                    }
                    break;
                }

                case 12:{
                    // As in case 10, arg1 is a string resource id; here it is formatted with the
                    // logged-in account.
                    LogHelper.showMessage(String.format(getString(msg.arg1), BmobUserUtil.getInstance().getLoggedAccount()));
                    break;
                }

                case 109:{
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_user_msg_1));
                    LogHelper.showToastInDefaultStyle(String.format(getString(R.string.login_user_msg_2), BmobUserUtil.getInstance().getPendingAccount()));
                    break;
                }

                // Posted by the get-code branch of clickListener with a ten second delay; it ends
                // the resend lockout.
                case 13: {
                    // 重新允许获取验证码
                    codeSendEnabled = true;
                    getCodeButton.setEnabled(true);
                    break;
                }
            }

            // Returning false lets the Handler's own handleMessage run as well. This Handler is
            // not subclassed, so that adds nothing.
            return false;
        }
    });

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Toolbar setup runs before inflation because it works on views of the host activity, not on
     * this layout; the views found here are then wired to the shared listeners.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置背景和标题
        initBackgroundAndToolbar();

        View v = inflater.inflate(R.layout.fragment_user_login, container, false);

        userIdField = v.findViewById(R.id.user_id_et);
        passwordField = v.findViewById(R.id.user_password_et);
        loginButton = v.findViewById(R.id.user_login_btn);
        registerButton = v.findViewById(R.id.user_login_register);
        forgetPasswordButton = v.findViewById(R.id.user_login_forget);
        agreementText = v.findViewById(R.id.user_agreement_text);
        getCodeButton = v.findViewById(R.id.user_get_code);
        deleteUserIdIcon = v.findViewById(R.id.user_delete_text1);
        showPasswordIcon = v.findViewById(R.id.user_delete_text2);
        userModeGroup = v.findViewById(R.id.ll_user_mode_set);
        phoneModeButton = v.findViewById(R.id.rb_user_phone);
        emailModeButton = v.findViewById(R.id.rb_user_email);
        agreementCheckBox = v.findViewById(R.id.agreement_checkbox);
        // The listener is attached before the stored value is applied, so whenever applying it
        // changes the box's state, agreedToPolicy is updated too.
        agreementCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        boolean checked = PrefsUtil.getPreferences(application).getBoolean("has_agreed_with_agreement", false);
        agreementCheckBox.setChecked(checked);

        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        forgetPasswordButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        deleteUserIdIcon.setOnClickListener(clickListener);
        showPasswordIcon.setOnClickListener(clickListener);
        // Holding the icon reveals the password: ACTION_DOWN switches to plain text and ACTION_UP
        // back to dots. Returning false passes the event on to the click listener, which for this
        // icon only plays the tap sound.
        showPasswordIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    }
                }
                return false;
            }
        });

        // 设置用户协议文本
        setAgreementText(agreementText);

        // Enter key events are consumed, so a hardware Enter does nothing in the account field.
        // IME actions arrive with a null event and keep their default handling.
        userIdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) return false;
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Same Enter handling as the account field.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) return false;
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // The same field holds an SMS code in phone mode and a password in email mode, so
        // switching clears it. It also sets the hints, the masking, the code button, the
        // hold-to-show icon and forget-password to match the new account kind.
        userModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPlayer.getInstance().playEffect(2);
                if(checkedId == R.id.rb_user_phone){ // 手机
                    showPasswordIcon.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.VISIBLE); // 获取验证码按钮显示
                    // 设置占位符文字
                    userIdField.setHint(R.string.login_user_phone);
                    passwordField.setHint(R.string.login_vcode);
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 验证码可见
                    passwordField.setText("");
                    forgetPasswordButton.setVisibility(View.INVISIBLE);
                    accountType = 1;
                }else if(checkedId == R.id.rb_user_email){ // 邮箱
                    showPasswordIcon.setVisibility(View.VISIBLE);
                    getCodeButton.setVisibility(View.GONE); //获取验证码按钮隐藏
                    userIdField.setHint(R.string.login_user_email);
                    passwordField.setHint(R.string.login_password);
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 密码不可见
                    passwordField.setText("");
                    forgetPasswordButton.setVisibility(View.VISIBLE);
                    accountType = 2;
                }
            }
        });

        // The starting state matches the phone branch above, in step with accountType starting at
        // 1.
        passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        forgetPasswordButton.setVisibility(View.INVISIBLE);

        Locale locale = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }else{
            locale = Resources.getSystem().getConfiguration().locale;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String type = language + "-" + country;

        // "-1" means no language is stored. A stored "1" picks the Chinese documents and any other
        // stored value picks the English ones. With nothing stored, LanguageUtil's locale decides:
        // a language containing "zh" gives Chinese.
        String LocaleType =  PrefsUtil.getPreferences(application.getApplicationContext()).getString("language_code", "-1");
        if (!"-1".equals(LocaleType)) {
            if (LocaleType.equals("1")) {
                isChinese = true;
            } else {
                isChinese = false;
            }
        } else {
            if (LanguageUtil.getLocale().getLanguage().contains("zh")) {
                isChinese = true;
            } else {
                isChinese = false;
            }
        }
        return v;
    }

    /**
     * Removing every queued message stops late callbacks into a finished fragment, including a
     * pending message 13.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Code requests are re-enabled here without a check because onStop removes the pending message
     * 13 that would otherwise do it. For example, a code requested at 0 s followed by a stop at 5
     * s leaves nothing else to re-enable the button.
     */
    @Override
    public void onStart() {
        super.onStart();

        codeSendEnabled = true; // 获取按钮可以点击
        getCodeButton.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Acts on the main button according to authMode. Results come back later through eventHandler,
     * so nothing here changes state on success.
     */
    private void login(){
        switch(authMode){
            case 0: //登录
            {
                if(agreedToPolicy){
                    String userId = userIdField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    // Empty fields give one shared toast before any account-kind check.
                    if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)){
                        LogHelper.showToastInDefaultStyle(getString(R.string.login_id_msg));
                    }else if(accountType == 1){//手机
                        // In phone login the typed number is only checked for format; the number
                        // sent is whatever getSmsPhone returns, along with the SMS code from
                        // passwordField.
                        if(FormValidator.isPhone(userId)){
                            BmobUserUtil.getInstance().loginBySms(BmobUserUtil.getInstance().getSmsPhone(), password, eventHandler);
                        }else {
                            LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_phone_msg));
                        }
                    }else if(accountType == 2){//注册邮箱
                        // Email login sends the typed account and password without a format check
                        // here.
                        BmobUserUtil.getInstance().loginByAccount(userId, password, eventHandler);
                    }
                }else{
                    LogHelper.showToastInDefaultStyle(getString(R.string.read_policy));
                }

                break;
            }
            // In phone mode one call signs up or logs in using the SMS code. In email mode the
            // account field may hold either an email or a phone number, and each goes to its own
            // sign-up call.
            case 1: {//注册
                String userId = userIdField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)){
                    LogHelper.showToastInDefaultStyle(getString(R.string.login_id_msg));
                } else if(accountType == 1){//手机
                    BmobUserUtil.getInstance().signOrLoginByPhone(BmobUserUtil.getInstance().getSmsPhone(), password, eventHandler);
                }else if(accountType == 2){//注册邮箱
                    if(FormValidator.isEmail(userId)){
                        BmobUserUtil.getInstance().signUp(userId,password, eventHandler);
                    }else if(FormValidator.isPhone(userId)){
                        BmobUserUtil.getInstance().signUpByPhone(userId, password, eventHandler);
                    }else{
                        LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_error));
                    }
                }

                break;
            }
            // Reset is reached only through the phone branch of the forget-password dialog, which
            // sets phone mode and authMode 2, so passwordField holds the SMS code. An empty field
            // ends the case with no message.
            case 2: //重置密码
                String password = passwordField.getText().toString().trim();

                if(TextUtils.isEmpty(password)){
                    break;
                }

                if(accountType == 1){ //手机
                    // The dialog collects the new password. The reset call runs only from its
                    // two-value callback; the one-value callback does nothing.
                    InputContentDialog dialog = new InputContentDialog();
                    dialog.setTitle(getString(R.string.title_enter_pwd));
                    dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                        @Override
                        public void onContent(String content) {
                        }

                        @Override
                        public void onContent(String content1, String content2) {
                            // The dialog value, the new password, must be non-empty and pass
                            // isValidPassword. The SMS code is the one typed in the second field.
                            if(!TextUtils.isEmpty(content1) && FormValidator.isValidPassword(content1)){
                                BmobUserUtil.getInstance().resetPasswordBySms(password, content1, eventHandler);
                            }
                        }
                    });

                    // Showing the dialog needs the activity's fragment manager, so nothing appears
                    // once the fragment is detached.
                    if(getActivity() != null){
                        dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
                    }
                }
                break;
        }
    }

    /**
     * Dresses the host activity for this screen: background image, transparent toolbar, return
     * icon, title, and a back handler that leaves register or reset state before it leaves the
     * screen.
     */
    private void initBackgroundAndToolbar() {
        if (getActivity() == null) {
            return;
        }

        ImageView imgView = getActivity().findViewById(R.id.generic_background);

        //设置背景图
        if (MainApplication.backgroundType == 0) {
            if (MainApplication.backgroundIndex == 0) {
                imgView.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (MainApplication.backgroundIndex == 1) {
                imgView.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (MainApplication.backgroundIndex == 2) {
                imgView.setImageResource(R.mipmap.bg_background_ctrl_2);
            } else if (MainApplication.backgroundIndex == 3) {
                imgView.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
        } else if (MainApplication.backgroundType == 1) {
            imgView.setImageResource(R.mipmap.bg_background_ctrl_xil);
        } else if (MainApplication.backgroundType == 2) {
            imgView.setImageResource(R.mipmap.bg_background_ctrl_csj);
        } else if (MainApplication.backgroundType == 3) {
            imgView.setImageResource(R.mipmap.bg_background_4drc);
        }

        LinearLayout llLayout = getActivity().findViewById(R.id.generate_toolbar);
        llLayout.setBackgroundResource(R.mipmap.bg_top_bar_trans);

        TextView tvBack = getActivity().findViewById(R.id.toolbar_navigation);
        tvBack.setBackgroundResource(R.drawable.ic_return_press); // 左侧返回图标
        // toolbarTitle stays null if this method returned early, which is why the other places
        // check it before use.
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.login_comfirm);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance().playEffect(2);
                //点击左边的返回，准备设置参数
                if(authMode != 0){
                    authMode = 0;
                    if(toolbarTitle != null){
                        toolbarTitle.setText(R.string.login_comfirm);
                    }
                    loginButton.setText(R.string.login_comfirm);
                    registerButton.setVisibility(View.VISIBLE);
                    if(accountType == 1){
                        forgetPasswordButton.setVisibility(View.INVISIBLE);
                    }else if(accountType == 2){
                        forgetPasswordButton.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Lazily builds the activation dialog and shows it only if it is not already open and the
     * activity is still attached. Refuse does nothing more than close it. Confirm asks
     * BmobUserUtil to resend verification to the current user's email, with the outcome reported
     * to eventHandler.
     */
    private void showVerifiedEmailDialog(){
        if(notifyDialog == null){
            NotifyDialog.Builder builder = new NotifyDialog.Builder(getActivity());
            builder.setTitle(R.string.login_user_email_verified_send);
            builder.setMessage(R.string.login_user_verified_error);
            builder.setRefuseButton(R.string.dialog_exit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            builder.setAgreeButton(R.string.dialog_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BmobUserUtil.getInstance().requestEmailVerify(BmobUserUtil.getInstance().getCurrentUser().getEmail(), eventHandler);
                }
            });

            notifyDialog = builder.build();
        }

        if(!notifyDialog.isShowing() && getActivity() != null){
            notifyDialog.show(getActivity().getSupportFragmentManager(), "verified_email");
        }
    }

    // 用户协议 文字设置
    private void setAgreementText(TextView tvAgreement) {
        // Builds "agree_with user_agreement user_agree privacy_policy" from string resources and
        // makes each document name a clickable, underlined span that opens its HTML file in
        // PdfDialog, in Chinese or English according to isChinese.
        String user_agreement = getString(R.string.user_agreement);
        String privacy_policy = getString(R.string.privacy_policy);
        String text = getString(R.string.agree_with) + " " + user_agreement + getString(R.string.user_agree) + privacy_policy;
        final int index1 = text.indexOf(user_agreement);
        final int index2 = text.indexOf(privacy_policy);

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PdfDialog.newInstance(isChinese ? "user_agreement.html":"user_agreement_en.html").
                        show(getFragmentManager(),"user_policy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Each link is drawn in holo blue with an underline, on top of the default link
                // style applied by super.
                ds.setColor(getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, index1, index1 + user_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PdfDialog.newInstance(isChinese ? "user_policy.html":"user_policy_en.html").
                        show(getFragmentManager(),"user_policy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, index2, index2 + privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The styled text only responds to taps once a link movement method is set on the view.
        tvAgreement.setText(style);
        //LinkMovementMethod.getInstance ()是可点击文本必要调用的方法
        tvAgreement.setMovementMethod (LinkMovementMethod.getInstance ());
    }

    /**
     * Every button tap comes here and plays the tap sound first; views with no matching branch,
     * such as the two icons, get only the sound.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getInstance().playEffect(2);
            if(v == loginButton){//登录
                Logger.info(logTag, "mUserLoginTV");

                login();
            }else if(v == registerButton){//切换到注册
                Logger.info(logTag, "mUserLoginRegisterTV");

                // Register state relabels the main button and toolbar and hides register and
                // forget-password; back or a registration success message returns to login state.
                authMode = 1;
                if(toolbarTitle != null){
                    toolbarTitle.setText(R.string.login_register_btn);
                }
                loginButton.setText(R.string.login_register_btn);
                registerButton.setVisibility(View.INVISIBLE);
                forgetPasswordButton.setVisibility(View.INVISIBLE);
            }else if(v == forgetPasswordButton){//重置密码
                // In phone mode forget-password only shows a toast, and which one depends on
                // whether the account field holds a valid phone number.
                if(accountType == 1){
                    String userId = userIdField.getText().toString().trim();
                    String password = passwordField.getText().toString().trim();
                    if(FormValidator.isPhone(userId)){
                        LogHelper.showToastInDefaultStyle(getString(R.string.login_user_login_phone));
                    }else {
                        LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_phone_msg));
                    }
                }else if(accountType == 2) {
                    // In email mode a dialog asks for the account. Its two-value callback does the
                    // work, and the one-value callback does nothing.
                    InputContentDialog dialog = new InputContentDialog();
                    dialog.setTitle(getString(R.string.login_id_msg));
                    dialog.setOnContentListener(new InputContentDialog.OnContentListener() {
                        @Override
                        public void onContent(String content1, String content2) {
                            // An email gets the reset mail. A phone number turns the screen to
                            // phone mode in reset state (authMode 2): the second field takes the
                            // SMS code and the button asks for the new password. Other input
                            // closes the dialog silently.
                            if(!TextUtils.isEmpty(content1) && FormValidator.isEmail(content1)){
                                BmobUserUtil.getInstance().resetPasswordByEmail(content1, eventHandler);
                            }else if(FormValidator.isPhone(content1)){
                                // Checking the phone button fires the mode listener, which clears
                                // passwordField and sets accountType to 1 before the number is
                                // copied in.
                                phoneModeButton.setChecked(true);
                                userIdField.setText(content1);
                                authMode = 2;
                                if(toolbarTitle != null){
                                    toolbarTitle.setText(R.string.login_user_change_pwd);
                                }
                                loginButton.setText(R.string.login_user_change_pwd);
                                registerButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onContent(String content) {
                        }
                    });
                    if(getActivity() != null){
                        dialog.show(getActivity().getSupportFragmentManager(), "input_content_dialog");
                    }
                }
            }else if(v == getCodeButton){//获取验证码
                // The guards run in order: lockout, then agreement, then phone format. Only a
                // valid number starts the lockout and sends the request.
                if(codeSendEnabled){ // 需要判断是否能够发送验证码
                    if(agreedToPolicy){ // 是否勾选了用户协议
                        String userId = userIdField.getText().toString().trim();
                        if(TextUtils.isEmpty(userId) || !FormValidator.isPhone(userId)){//检查号码
                            LogHelper.showToastInDefaultStyle(getString(R.string.login_user_input_phone_msg));
                        }else{
                            codeSendEnabled = false; // 置为false
                            getCodeButton.setEnabled(false); // 置灰
                            // 10 * 1000 = 10000 ms. The button stays disabled until message 13
                            // arrives, or until onStart runs if the message was removed by onStop.
                            eventHandler.sendEmptyMessageDelayed(13, 10 * 1000); // 10秒后重新允许获取验证码
                            BmobUserUtil.getInstance().requestSmsCode(userId, "HFDrone", eventHandler);
                        }
                    }else {
                        LogHelper.showToastInDefaultStyle(getString(R.string.read_policy));
                    }
                }
            }
        }
    };

    /**
     *监听
     * */
    private final CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each change is saved under has_agreed_with_agreement, the key onCreateView reads to
            // restore the box on the next visit.
            agreedToPolicy = isChecked;
            PrefsUtil.putBoolean(application, "has_agreed_with_agreement", isChecked);
        }
    };

}
