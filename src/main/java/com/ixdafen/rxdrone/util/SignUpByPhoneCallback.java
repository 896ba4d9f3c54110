/*
 * Reports SignUpByPhoneTask's sign-up. Success logs the new user and posts what 11. Failure stores
 * the phone in pendingAccount before posting the error code, so the handler can read the number
 * when it handles that code.
 */
package com.ixdafen.rxdrone.util;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

class SignUpByPhoneCallback extends SaveListener<BmobUser> {
    final SignUpByPhoneTask task;

    SignUpByPhoneCallback(SignUpByPhoneTask task) {
        this.task = task;
    }

    @Override
    public void done(BmobUser bmobUser, BmobException e) {
        if (e == null) {
            Logger.info("BmobUserUtil", "创建数据成功:" + bmobUser.getUsername() + " ,objectId= " + bmobUser.getObjectId());
            task.handler.sendEmptyMessage(11);
        } else {
            Logger.info("BmobUserUtil", "创建数据失败:" + e.toString());
            task.util.pendingAccount = task.phone;
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
