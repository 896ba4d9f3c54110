/*
 * Runs a second after a successful STA switch: it sets the application's connection mode to 1,
 * connects the phone to the SSID and password held by the SwitchResponse, then finishes the host
 * activity if there is one and it is not already finishing.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import com.ixdafen.rxdrone.ui.base.BaseFragment;

class PostSwitchTask implements Runnable {
    final SwitchResponse switchResponse;

    PostSwitchTask(SwitchResponse switchResponse2) {
        this.switchResponse = switchResponse2;
    }

    @Override
    public void run() {
        this.switchResponse.fragment.application.setConnectionMode(1);
        BaseFragment baseFragment = this.switchResponse.fragment;
        baseFragment.wifiHelper.connectToWifi(baseFragment.application, this.switchResponse.ssid, this.switchResponse.pwd);
        if (this.switchResponse.fragment.getActivity() != null && !this.switchResponse.fragment.getActivity().isFinishing()) {
            this.switchResponse.fragment.getActivity().finish();
        }
    }
}
