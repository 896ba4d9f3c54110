/*
 * Runnable that BmobUserUtil.verifySmsCode starts on a new thread. It checks the SMS code for
 * phone with BmobSMS, and VerifySmsCallback then binds that phone to the current user.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobSMS;

class VerifySmsTask implements Runnable {
    final String phone;
    final String code;
    final Handler handler;

    VerifySmsTask(BmobUserUtil util, String phone, String code, Handler handler) {
        this.phone = phone;
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobSMS.verifySmsCode(phone, code, new VerifySmsCallback(this));
    }
}
