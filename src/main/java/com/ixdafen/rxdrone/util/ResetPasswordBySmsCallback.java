/*
 * Reports the outcome of ResetPasswordBySmsTask to its handler. Success posts what 10 with the
 * password-changed string id in arg1; otherwise the Bmob error code is posted as the what. Nothing
 * in BmobUserUtil is written.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class ResetPasswordBySmsCallback extends UpdateListener {
    final ResetPasswordBySmsTask task;

    ResetPasswordBySmsCallback(ResetPasswordBySmsTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.login_user_change_pwd_success;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "密码重置失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
