/*
 * Handles the device's reply to the record request: a code of 1 shows the file name as a toast and
 * starts the download through the listener's activity, and any other code is only logged.
 */
package com.ixdafen.rxdrone.ui.activity;

import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;

class RecordResponseHandler implements SendResponse {
    final PlaybackRecordListener listener;

    RecordResponseHandler(PlaybackRecordListener recordListener) {
        this.listener = recordListener;
    }

    @Override
    public void onResponse(Integer code) {
        if (code != 1) {
            Logger.debug(listener.activity.tag, "Send failed");
        } else {
            LogHelper.showToastInDefaultStyle(listener.fileInfo.getName());
            listener.activity.downloadFile(listener.fileInfo);
        }
    }
}
