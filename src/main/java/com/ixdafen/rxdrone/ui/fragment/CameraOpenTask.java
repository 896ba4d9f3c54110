/*
 * Runnable that reads integer 55076 from the fragment's camera, stores whether it equals 1 as the
 * application's cameraOpened flag, sets eisSwitch to match, and then starts the preview.
 */
package com.ixdafen.rxdrone.ui.fragment;

import com.ixdafen.rxdrone.util.LogHelper;

class CameraOpenTask implements Runnable {
    final VideoIcatchFragment fragment;

    CameraOpenTask(VideoIcatchFragment fragmentY) {
        this.fragment = fragmentY;
    }

    @Override
    public void run() {
        int eisValueX = fragment.camera.queryInt(55076);
        fragment.application.cameraOpened = eisValueX == 1;
        fragment.eisSwitch.setChecked(fragment.application.cameraOpened);
        if (fragment.eisSwitch.isChecked() && !fragment.application.cameraOpened) LogHelper.showToastInDefaultStyle("打开失败");
        fragment.startPreview();
    }
}
