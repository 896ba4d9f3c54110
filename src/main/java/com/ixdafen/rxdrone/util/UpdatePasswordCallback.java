/*
 * Reports UpdatePasswordTask's password change. Success posts what 10 with the changed-password
 * text. Failure posts, in this order, what 6, what 10 with the setting-failed text, and then the
 * Bmob error code as the what. The handler therefore receives three messages for one failure.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class UpdatePasswordCallback extends UpdateListener {
    final UpdatePasswordTask task;

    UpdatePasswordCallback(UpdatePasswordTask task) {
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
            task.handler.sendEmptyMessage(6);
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.setting_failed;
            task.handler.sendMessage(message);

            Logger.info("BmobUserUtil", "密码修改失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
