/*
 * Middle step of phone verification. Once Bmob accepts the SMS code, it sets the phone as the
 * current user's verified number and saves it, leaving the report to BindPhoneCallback. A rejected
 * code posts the error code instead.
 */
package com.ixdafen.rxdrone.util;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

class VerifySmsCallback extends UpdateListener {
    final VerifySmsTask task;

    VerifySmsCallback(VerifySmsTask task) {
        this.task = task;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            BmobUser nowUser = BmobUser.getCurrentUser();
            nowUser.setMobilePhoneNumber(task.phone);
            nowUser.setMobilePhoneNumberVerified(true);
            nowUser.update(new BindPhoneCallback(this));
        } else {
            Logger.info("BmobUserUtil", "验证码验证失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
