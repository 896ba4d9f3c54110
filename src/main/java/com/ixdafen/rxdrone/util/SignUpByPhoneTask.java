/*
 * Runnable that BmobUserUtil.signUpByPhone starts on a new thread. It builds a new BmobUser whose
 * username and mobile number are both the phone, marks the phone and email unverified, and signs
 * it up. SignUpByPhoneCallback then reports the outcome to the handler.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class SignUpByPhoneTask implements Runnable {
    final BmobUserUtil util;
    final String phone;
    final String password;
    final Handler handler;

    SignUpByPhoneTask(BmobUserUtil util, String phone, String password, Handler handler) {
        this.util = util;
        this.phone = phone;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser user = new BmobUser();
        user.setUsername(phone);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        user.setEmailVerified(false);
        user.setMobilePhoneNumberVerified(false);
        user.setEmailVerified(false);
        user.signUp(new SignUpByPhoneCallback(this));
    }
}
