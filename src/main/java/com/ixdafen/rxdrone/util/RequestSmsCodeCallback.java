/*
 * Handles the reply to RequestSmsCodeTask. Success keeps the phone in smsPhone, posts the
 * code-sent text and schedules what 13 for 100 seconds later, first removing any 13 still pending
 * so a repeat request restarts the wait. Failure posts the error code and then what 13 at once, so
 * the handler gets 13 either way.
 */
package com.ixdafen.rxdrone.util;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.ixdafen.rxdrone.R;

class RequestSmsCodeCallback extends QueryListener<Integer> {
    final RequestSmsCodeTask task;

    RequestSmsCodeCallback(RequestSmsCodeTask task) {
        super();
        this.task = task;
    }

    @Override
    public void done(Integer smsId, BmobException e) {
        if (e == null) {
            task.util.smsPhone = task.phone;
            Message message = new Message();
            message.what = 10;
            message.arg1 = R.string.login_vcode_get;
            task.handler.sendMessage(message);

            // 100秒后再发送消息13
            task.handler.removeMessages(13);
            task.handler.sendEmptyMessageDelayed(13, 100000);
        } else {
            Logger.info("BmobUserUtil", "发送验证码失败:" + e.toString());
            task.handler.sendEmptyMessage(e.getErrorCode());

            task.handler.sendEmptyMessage(13);
        }
    }
}
