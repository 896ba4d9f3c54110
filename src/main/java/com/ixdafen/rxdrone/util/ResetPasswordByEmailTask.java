/*
 * Runnable that BmobUserUtil.resetPasswordByEmail starts on a new thread. It asks Bmob to send a
 * password-reset mail to email, and keeps util so the callback can record that address.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class ResetPasswordByEmailTask implements Runnable {
    final BmobUserUtil util;
    final String email;
    final Handler handler;

    ResetPasswordByEmailTask(BmobUserUtil util, String email, Handler handler) {
        this.util = util;
        this.email = email;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.resetPasswordByEmail(email, new ResetPasswordByEmailCallback(this));
    }
}
