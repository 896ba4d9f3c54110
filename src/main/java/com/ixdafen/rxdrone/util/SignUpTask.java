/*
 * Runnable that BmobUserUtil.signUp starts on a new thread. It creates a BmobUser whose username
 * and email are both the account, with email and phone unverified, and signs it up. SignUpCallback
 * then reports the reply to the handler.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class SignUpTask implements Runnable {
    final BmobUserUtil util;
    final String account;
    final String password;
    final Handler handler;

    SignUpTask(BmobUserUtil util, String account, String password, Handler handler) {
        this.util = util;
        this.account = account;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser user = new BmobUser();
        user.setUsername(account);
        user.setPassword(password);
        user.setEmail(account);
        user.setEmailVerified(false);
        user.setMobilePhoneNumberVerified(false);
        user.signUp(new SignUpCallback(this));
    }
}
