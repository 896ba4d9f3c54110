/*
 * Reports SignOrLoginByPhoneTask's result to its handler. Success posts a bare what 11, the same
 * code the sign-up callbacks send. Failure logs the error and posts the Bmob error code as the
 * what. Nothing is written to BmobUserUtil.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

class SignOrLoginByPhoneCallback extends LogInListener<BmobUser> {
    final SignOrLoginByPhoneTask task;

    SignOrLoginByPhoneCallback(SignOrLoginByPhoneTask task) {
        this.task = task;
    }

    @Override
    public void done(BmobUser bmobUser, BmobException e) {
        if (e == null) {
            Message message = new Message();
            message.what = 11;
            task.handler.sendMessage(message);
        } else {
            Logger.info("BmobUserUtil", "短信注册或登录失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
