/*
 * Handles the reply to LoginByAccountTask's account and password login. On success it records the
 * account as loggedAccount in the shared BmobUserUtil and posts what 9 with the login-success
 * text. On failure it posts the Bmob error code itself as the message what, so the handler can
 * tell causes apart.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.ixdafen.rxdrone.R;

class LoginByAccountCallback extends LogInListener<BmobUser> {
    final LoginByAccountTask task;

    LoginByAccountCallback(LoginByAccountTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(BmobUser bmobUser, BmobException e) {
        if (e == null) {
            task.util.loggedAccount = task.account;
            Logger.info("BmobUserUtil", "登录数据成功:" + bmobUser.getUsername() + " ,objectId= " + bmobUser.getObjectId());
            Message message = new Message();
            message.what = 9;
            message.arg1 = R.string.login_success;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "登录数据失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
