/*
 * Reports the result of saving a verified phone number onto the current user, the last step of the
 * VerifySmsTask flow, to that task's handler. Success posts a what 10 message with the
 * verified-phone text and then what 7. Failure posts the Bmob error code itself as the what.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ixdafen.rxdrone.R;

class BindPhoneCallback extends UpdateListener {
    final VerifySmsCallback callback;

    BindPhoneCallback(VerifySmsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(BmobException e) {
        if (e == null) {
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.login_user_verified_phone;
            callback.task.handler.sendMessage(message);

            callback.task.handler.sendEmptyMessage(7);
        } else {
            Logger.info("BmobUserUtil", "绑定/解绑手机号码失败:" + e.toString());
            // The number, for the handler's "phone taken" (209) text.
            BmobUserUtil.getInstance().pendingAccount = callback.task.phone;
            callback.task.handler.sendEmptyMessage(e.getErrorCode());
        }
    }
}
