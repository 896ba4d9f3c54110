/*
 * Reports SignUpTask's sign-up. Success logs the new user's name and objectId and posts what 11.
 * Failure stores the account in pendingAccount before posting the Bmob error code, so the handler
 * can name the account.
 */
package com.ixdafen.rxdrone.util;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

class SignUpCallback extends SaveListener<BmobUser> {
    final SignUpTask task;

    SignUpCallback(SignUpTask task) {
        this.task = task;
    }

    @Override
    public void done(BmobUser bmobUser, BmobException e) {
        if (e == null) {
            Logger.info("BmobUserUtil", "创建数据成功:" + bmobUser.getUsername() + " ,objectId= " + bmobUser.getObjectId());
            task.handler.sendEmptyMessage(11);
        } else {
            Logger.info("BmobUserUtil", "创建数据失败:" + e.toString());
            task.util.pendingAccount = task.account;
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
