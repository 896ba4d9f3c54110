/*
 * Reports UpdateUserTask's save of the cached current user. Success posts the setting-saved text
 * as what 10, then what 7, and, when the task's delayed flag is set, what 8 one second later.
 * Failure posts the setting-failed text, records a value in pendingAccount, then posts the Bmob
 * error code.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class UpdateUserCallback extends UpdateListener {
    final UpdateUserTask task;

    UpdateUserCallback(UpdateUserTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.setting_successed;
            task.handler.sendMessage(message);

            task.handler.sendEmptyMessage(7);
            if (task.delayed) {
                task.handler.sendEmptyMessageDelayed(8, 1000);
            }
        } else {
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.setting_failed;
            task.handler.sendMessage(message);

            Logger.info("BmobUserUtil", "更新失败:" + e.toString());
            // The value another account holds (202 name, 203 email), for the handler's text.
            BmobUser sent = task.util.currentUser;
            // Any code other than 203, including 202, takes the username. For example, a 203
            // stores the email that the update tried to save.
            task.util.pendingAccount = e.getErrorCode() == 203 ? sent.getEmail() : sent.getUsername();
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
