/*
 * Reports the outcome of LoginBySmsTask's SMS-code login to its handler. Success posts what 10
 * with the login-success string id in arg1; failure posts the Bmob error code as the message what.
 * Unlike the account login, it records no logged account.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.ixdafen.rxdrone.R;

class LoginBySmsCallback extends LogInListener<BmobUser> {
    final LoginBySmsTask task;

    LoginBySmsCallback(LoginBySmsTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(BmobUser bmobUser, BmobException e) {
        if (e == null) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.login_success;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "短信登录失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
