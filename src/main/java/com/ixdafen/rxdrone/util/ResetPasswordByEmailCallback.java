/*
 * Reports the result of ResetPasswordByEmailTask's reset-mail request. Success stores the email as
 * loggedAccount and posts what 12, the same message and text the verify mail uses. Failure logs
 * the error and posts the Bmob error code as the what, without touching loggedAccount.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class ResetPasswordByEmailCallback extends UpdateListener {
    final ResetPasswordByEmailTask task;

    ResetPasswordByEmailCallback(ResetPasswordByEmailTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            // The handler fills the what 12 text with the logged account, as for the verify mail.
            task.util.loggedAccount = task.email;
            Message message = new Message();
            message.what = 12;
            message.arg1 = R.string.login_user_email_verified_msg2;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "密码重置失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
