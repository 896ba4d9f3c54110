/*
 * Reports whether Bmob accepted the request to send a verification mail for
 * RequestEmailVerifyTask. Success posts what 12 with the mail-sent text in arg1. Failure logs the
 * error and posts the Bmob error code as the what, leaving loggedAccount unchanged, so it still
 * holds whatever an earlier step stored.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class RequestEmailVerifyCallback extends UpdateListener {
    final RequestEmailVerifyTask task;

    RequestEmailVerifyCallback(RequestEmailVerifyTask task) {
        this.task = task;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            // This success writes loggedAccount, as the email reset does; both then send what 12,
            // whose text names it.
            task.util.loggedAccount = task.email;
            Message message = new Message();
            message.what = 12;
            message.arg1 = R.string.login_user_email_verified_msg2;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "发送验证邮件失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
