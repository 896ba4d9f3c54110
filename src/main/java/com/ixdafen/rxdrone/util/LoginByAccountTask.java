/*
 * Runnable that BmobUserUtil.loginByAccount starts on a new thread. It holds the inputs and the
 * util, so LoginByAccountCallback can record the logged account once the login returns.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class LoginByAccountTask implements Runnable {
    final BmobUserUtil util;
    final String account;
    final String password;
    final Handler handler;

    LoginByAccountTask(BmobUserUtil util, String account, String password, Handler handler) {
        this.util = util;
        this.account = account;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.loginByAccount(account, password, new LoginByAccountCallback(this));
    }
}
