/*
 * Runnable that BmobUserUtil.updateUser starts on a new thread. It saves the util's cached
 * currentUser, which isLoggedIn or checkVerified must have filled first.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

class UpdateUserTask implements Runnable {
    final BmobUserUtil util;
    final Handler handler;
    final boolean delayed;

    UpdateUserTask(BmobUserUtil util, Handler handler, boolean delayed) {
        this.util = util;
        this.handler = handler;
        this.delayed = delayed;
    }

    @Override
    public void run() {
        util.currentUser.update(new UpdateUserCallback(this));
    }
}
