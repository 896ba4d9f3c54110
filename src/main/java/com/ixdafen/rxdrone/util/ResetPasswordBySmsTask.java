/*
 * Runnable that BmobUserUtil.resetPasswordBySms starts on a new thread. It sends only the SMS code
 * and the new password to Bmob's reset call; no phone number is passed.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class ResetPasswordBySmsTask implements Runnable {
    final String smsCode;
    final String password;
    final Handler handler;

    ResetPasswordBySmsTask(BmobUserUtil util, String smsCode, String password, Handler handler) {
        this.smsCode = smsCode;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.resetPasswordBySMSCode(smsCode, password, new ResetPasswordBySmsCallback(this));
    }
}
