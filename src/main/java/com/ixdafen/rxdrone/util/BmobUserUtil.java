package com.ixdafen.rxdrone.util;

import android.os.Handler;
import android.os.Message;

import cn.bmob.v3.BmobUser;

import com.ixdafen.rxdrone.R;

/**
 * Singleton front for the user account calls. Each action checks its arguments on the calling
 * thread, then makes the service call on a new thread, and results reach the caller only through
 * the given Handler.
 */
public class BmobUserUtil {
    private final String TAG = "BmobUserUtil";

    private static BmobUserUtil instance;

    /**
     * Cached by isLoggedIn and checkVerified; updateUser sends this object, so it must be set
     * before that call.
     */
    BmobUser currentUser;
    String loggedAccount;
    /**
     * Written by callbacks: the account whose sign-up failed, or the name, email or phone that an
     * update found taken by another account.
     */
    String pendingAccount;
    /**
     * Set only after an SMS code was sent successfully.
     */
    String smsPhone;

    private BmobUserUtil() {
    }

    /**
     * Returns the one shared instance; callbacks on the task threads write their results into its
     * fields.
     */
    public static BmobUserUtil getInstance() {
        if (instance == null) {
            instance = new BmobUserUtil();
        }
        return instance;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public BmobUser getCurrentUser() {
        return currentUser;
    }

    public String getLoggedAccount() {
        return loggedAccount;
    }

    public String getPendingAccount() {
        return pendingAccount;
    }

    /**
     * 检查当前用户是否登录，已登录时缓存当前用户。
     *
     * @return 是否已登录
     */
    public boolean isLoggedIn() {
        // When nobody is logged in, currentUser keeps whatever value it had before.
        if (BmobUser.isLogin()) {
            currentUser = BmobUser.getCurrentUser();
            return true;
        }
        return false;
    }

    /**
     * 登出当前用户。
     */
    public void logOut() {
        // Runs on its own thread, so the session may still exist when this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (BmobUser.isLogin()) {
                    BmobUser.logOut();
                }
            }
        }).start();
    }

    /**
     * Ends the session on the calling thread, so the screen shown next already sees nobody
     * logged in (logOut may not have finished by then).
     */
    public void logout() {
        BmobUser.logOut();
    }

    /**
     * 更新当前用户的基本信息（不包括密码，密码修改使用updateCurrentUserPassword方法）
     *
     * @param handler
     * @param finishActivityWhenSuccess 更新成功后是否再延时1秒发送消息8。
     */
    public void updateUser(final Handler handler, final boolean finishActivityWhenSuccess) {
        // Like every guard in this class, bad input returns without sending any message, so the
        // handler gets no reply.
        if (handler == null) return;

        // The update sends the fields currently set on the cached currentUser.
        new Thread(new UpdateUserTask(this, handler, finishActivityWhenSuccess)).start();
    }

    /**
     * 使用用户邮箱来重置密码。
     *
     * @param email
     * @param handler
     */
    public void resetPasswordByEmail(final String email, final Handler handler) {
        if (email == null || email.isEmpty() || handler == null) {
            return;
        }

        new Thread(new ResetPasswordByEmailTask(this, email, handler)).start();
    }

    /**
     * 重置密码
     *
     * @param smsCode  发送到当前手机的验证码
     * @param password 新的密码
     * @param handler
     */
    public void resetPasswordBySms(final String smsCode, final String password, final Handler handler) {
        if (smsCode == null || smsCode.isEmpty()
                || password == null || password.isEmpty() || handler == null) {
            return;
        }

        new Thread(new ResetPasswordBySmsTask(this, smsCode, password, handler)).start();
    }

    /**
     * 修改用户密码需要验证旧密码
     *
     * @param old
     * @param password
     * @param handler
     */
    public void updatePassword(final String old, final String password, final Handler handler) {
        if (old == null || old.isEmpty() || password == null || password.isEmpty() || handler == null) {
            return;
        }

        new Thread(new UpdatePasswordTask(this, old, password, handler)).start();
    }

    /**
     * 注册一个用户名和邮箱均为account、邮箱验证默认为否、手机号验证默认为否的用户。
     * 可以调用{@link BmobUserUtil#requestEmailVerify(String, Handler)}发送验证邮件
     *
     * @param account  用户名 邮箱地址
     * @param password 密码
     * @param handler
     */
    public void signUp(final String account, final String password, final Handler handler) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty() || handler == null) {
            return;
        }

        new Thread(new SignUpTask(this, account, password, handler)).start();
    }

    /**
     * 发送验证邮件到指定邮箱
     *
     * @param email
     * @param handler
     */
    public void requestEmailVerify(final String email, final Handler handler) {
        if (email == null || email.isEmpty() || handler == null) {
            return;
        }

        new Thread(new RequestEmailVerifyTask(this, email, handler)).start();
    }

    /**
     * 发送验证码到指定的手机
     *
     * @param phone    手机号
     * @param template 短信模板名称
     * @param handler
     */
    public void requestSmsCode(final String phone, final String template, final Handler handler) {
        // template is not checked and may be null or empty.
        if (phone == null || phone.isEmpty() || handler == null) {
            return;
        }

        new Thread(new RequestSmsCodeTask(this, phone, template, handler)).start();
    }

    /**
     * 短信验证码验证
     * 验证成功后把该手机号绑定到当前用户并标记为已验证
     *
     * @param phone
     * @param code
     * @param handler
     */
    public void verifySmsCode(final String phone, final String code, final Handler handler) {
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty() || handler == null) {
            return;
        }

        new Thread(new VerifySmsTask(this, phone, code, handler)).start();
    }

    /**
     * 使用手机号和密码注册
     *
     * @param account  用户的手机号
     * @param password 密码
     * @param handler
     */
    public void signUpByPhone(final String account, final String password, final Handler handler) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty() || handler == null) {
            return;
        }

        new Thread(new SignUpByPhoneTask(this, account, password, handler)).start();
    }

    /**
     * 登录用户
     *
     * @param account
     * @param password
     * @param handler
     */
    public void loginByAccount(final String account, final String password, final Handler handler) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty() || handler == null) {
            return;
        }

        new Thread(new LoginByAccountTask(this, account, password, handler)).start();
    }

    /**
     * 使用手机号来登录
     *
     * @param phone
     * @param code     短信验证码
     * @param handler
     */
    public void loginBySms(final String phone, final String code, final Handler handler) {
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty() || handler == null) {
            return;
        }

        new Thread(new LoginBySmsTask(this, phone, code, handler)).start();
    }

    /**
     * Unlike the other actions, this runs on the calling thread. It reloads currentUser, sends
     * what 10 with a text in arg1, and returns the same result.
     */
    public boolean checkVerified(Handler handler) {
        currentUser = BmobUser.getCurrentUser();

        boolean verified = false;
        // Any exception while reading the flags leaves verified false.
        try {
            verified = currentUser.getEmailVerified() || currentUser.getMobilePhoneNumberVerified();
        } catch (Exception e) {}

        // A what 10 message carries a string resource id in arg1; the callbacks use the same
        // shape.
        Message message = new Message();
        message.what = 10;
        if (verified) {
            message.arg1 = R.string.login_success;
        } else {
            message.arg1 = R.string.login_user_verified_error;
        }
        handler.sendMessage(message);
        return verified;
    }

    /**
     * 如果用户这个手机号已被注册（有用户绑定过该手机号），则直接登录，否则注册一个新用户记录。
     *
     * @param phone
     * @param code     短信验证码
     * @param handler
     */
    public void signOrLoginByPhone(final String phone, String code, final Handler handler) {
        if (phone == null || phone.isEmpty() || code == null || code.isEmpty() || handler == null) {
            return;
        }

        new Thread(new SignOrLoginByPhoneTask(this, phone, code, handler)).start();
    }
}
