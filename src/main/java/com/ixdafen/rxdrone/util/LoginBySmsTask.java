/*
 * Runnable that BmobUserUtil.loginBySms starts on a new thread. It passes the phone and SMS code
 * to the Bmob login, with LoginBySmsCallback reporting to the handler.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class LoginBySmsTask implements Runnable {
    final String phone;
    final String code;
    final Handler handler;

    LoginBySmsTask(BmobUserUtil util, String phone, String code, Handler handler) {
        this.phone = phone;
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.loginBySMSCode(phone, code, new LoginBySmsCallback(this));
    }
}
