/*
 * Acts as the confirmation callback for a playback file action. Confirming with a file sends
 * tryToRecordVideo(false) through the device client and passes the reply to RecordResponseHandler,
 * which can then download that same file. Cancelling calls back into the activity.
 */
package com.ixdafen.rxdrone.ui.activity;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.Logger;

class PlaybackRecordListener implements ActionListener {
    final PlaybackActivity activity;
    final FileInfo fileInfo;

    PlaybackRecordListener(PlaybackActivity activity, FileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onConfirm() {
        if(fileInfo != null) {
            DeviceClientHolder.getClient().tryToRecordVideo(false, new
                    RecordResponseHandler(this));
        }else {
            Logger.debug(activity.tag, "Select fileInfo is null");
        }
    }

    @Override
    public void onCancel() {
        activity.handleCancel();
    }
}
