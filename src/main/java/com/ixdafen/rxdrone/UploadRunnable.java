/*
 * Picks a firmware file name from device state and uploads it through the FTPClientUtil singleton.
 * It then reports the outcome to the given SettingActivity's mHandler.
 */
package com.ixdafen.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class UploadRunnable implements Runnable {

    final SettingActivity activity;

    UploadRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String filename = "JL_AC54.bfu";
        if (MainApplication.getApplication().getJPEG()){
            filename = "JL_AC5X.bfu";
        }
        if (MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat() == 0) {
            filename = "JL_AC5X.bfu";
        }
        // These product type checks run last, so they override the JPEG and front-format choices
        // above, which decide only when none of "54", "52" or "79" matches.
        if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54")) {
            filename = "JL_AC54.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52")) {
            filename = "JL_AC5X.bfu";
        } else if (MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79")) {
            filename = "JL_OTA.bfu";
        }
        boolean ret = FTPClientUtil.getInstance().uploadFile(filename, "",
                activity.mHandler, activity);
        // 256: upload finished, 257: upload failed
        if (ret) {
            // 256 and 257 equal SettingActivity's MSG_UPLOAD_FINISH (0x100) and MSG_UPLOAD_FAILED
            // (0x101).
            activity.mHandler.sendEmptyMessage(256);
        }else {
            activity.mHandler.sendEmptyMessage(257);
        }
    }
}
