/*
 * Runnable that BmobUserUtil.updatePassword starts on a new thread. It asks Bmob to change the
 * current user's password from oldPassword to newPassword, and UpdatePasswordCallback reports the
 * result.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class UpdatePasswordTask implements Runnable {
    final String oldPassword;
    final String newPassword;
    final Handler handler;

    UpdatePasswordTask(BmobUserUtil util, String old, String password, Handler handler) {
        this.oldPassword = old;
        this.newPassword = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.updateCurrentUserPassword(oldPassword, newPassword, new UpdatePasswordCallback(this));
    }
}
