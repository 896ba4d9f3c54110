/*
 * Runnable that BmobUserUtil.requestSmsCode starts on a new thread. It asks BmobSMS to send a code
 * to phone using the named template, and keeps util so the callback can record the phone.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;

import cn.bmob.v3.BmobSMS;

class RequestSmsCodeTask implements Runnable {
    final BmobUserUtil util;
    final String phone;
    final String template;
    final Handler handler;

    RequestSmsCodeTask(BmobUserUtil util, String phone, String template, Handler handler) {
        this.util = util;
        this.phone = phone;
        this.template = template;
        this.handler = handler;
    }

    @Override
    public void run() {
        BmobSMS.requestSMSCode(phone, template, new RequestSmsCodeCallback(this));
    }
}
