/*
 * Receives the device's answer to tryToSetSTAAccount and keeps the fragment, SSID and password for
 * the follow-up steps.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.content.Intent;

import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.jieli.lib.dv.control.connect.response.SendResponse;

class SwitchResponse implements SendResponse {

    final DeviceStaModeFragment fragment;
    final String ssid;
    final String pwd;

    SwitchResponse(DeviceStaModeFragment deviceStaModeFragment, String ssid2, String pwd2) {
        this.fragment = deviceStaModeFragment;
        this.ssid = ssid2;
        this.pwd = pwd2;
    }

    @Override
    public void onResponse(Integer errorCode) {
        // Only code 1 goes on; any other code changes nothing and shows nothing.
        if (errorCode == 1) {
            PrefsUtil.remove(this.fragment.application, "current_ip");
            Intent serviceIntent = new Intent(this.fragment.application, CommunicationService.class);
            serviceIntent.putExtra("service_command", 2);
            this.fragment.application.startService(serviceIntent);
            this.fragment.saveLastWifi();
            // The reconnect waits 1000 ms after the service command and saveLastWifi instead of
            // running inside this callback.
            if (this.fragment.handler != null) {
                this.fragment.handler.postDelayed(new PostSwitchTask(this), 1000);
            }
        }
    }
}
