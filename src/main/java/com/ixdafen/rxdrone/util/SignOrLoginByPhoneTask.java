/*
 * Runnable that BmobUserUtil.signOrLoginByPhone starts on a new thread. It passes the phone and
 * SMS code to Bmob's combined sign-up-or-login call.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class SignOrLoginByPhoneTask implements Runnable {
    final String phone;
    final String code;
    final Handler handler;

    SignOrLoginByPhoneTask(BmobUserUtil util, String phone, String code, Handler handler) {
        this.phone = phone;
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.signOrLoginByMobilePhone(phone, code, new SignOrLoginByPhoneCallback(this));
    }
}
