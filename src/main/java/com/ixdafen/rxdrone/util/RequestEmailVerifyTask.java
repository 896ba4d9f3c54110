/*
 * Runnable that BmobUserUtil.requestEmailVerify starts on a new thread. It asks Bmob to send a
 * verification mail to email, and keeps util so the callback can store that address.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobUser;

class RequestEmailVerifyTask implements Runnable {
    final BmobUserUtil util;
    final String email;
    final Handler handler;

    RequestEmailVerifyTask(BmobUserUtil util, String email, Handler handler) {
        this.util = util;
        this.email = email;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobUser.requestEmailVerify(email, new RequestEmailVerifyCallback(this));
    }
}
