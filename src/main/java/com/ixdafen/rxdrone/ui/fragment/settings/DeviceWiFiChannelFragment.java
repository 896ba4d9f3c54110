/*
 * Lets the user choose the device's WiFi mode from a radio group, sends the choice to the device
 * and puts the old selection back if the device refuses it. onCreateView builds the view and keeps
 * the radio group. onActivityCreated then checks the button for the configured mode and attaches
 * the change listener. checkedPosition is shared between that listener and its response callback.
 * Between onStart and onStop the fragment gets dispatched command results, and WIFI_MODE results
 * show a success or failure toast.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

public final class DeviceWiFiChannelFragment extends BaseFragment implements CommandListener<CmdInfo> {
    private RadioGroup channelGroup;
    /**
     * Index of the last selection the device accepted, used to restore the radio group when a
     * change is refused.
     */
    private int checkedPosition;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The configured mode string is parsed straight into a child index, so "1" checks the
        // second button; a non-numeric value throws NumberFormatException. channelGroup must
        // already be set by onCreateView.
        int position = Integer.parseInt(DeviceConfig.getInstance().getWifiMode());
        ((RadioButton) channelGroup.getChildAt(position)).setChecked(true);
        // Set before the listener is attached, so checking the initial button does not send a
        // command to the device.
        checkedPosition = position;
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View v = channelGroup.findViewById(checkedId);
                int index = group.indexOfChild(v);
                // Any index other than 1 maps to "0", so index 0 or 2 both send "0".
                String mode = index == 1 ? "1" : "0";
                Logger.info(tag, "index " + index + ", mode " + mode);
                DeviceClientHolder.getClient().tryToSetWiFiMode(mode, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        // Restore the previous selection if the device rejected the change
                        if (integer.intValue() != 1) {
                            ((RadioButton) channelGroup.getChildAt(checkedPosition)).setChecked(true);
                        } else {
                            // The accepted index becomes the restore point; for example, accepting
                            // index 1 makes later refusals fall back to button 1.
                            checkedPosition = index;
                        }
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateToolbarTitle();
        View view = inflater.inflate(R.layout.fragment_device_wifi_channel, container, false);
        channelGroup = (RadioGroup) view.findViewById(R.id.device_wifi_channel);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so onCommand is called only while the fragment is
        // started.
        CommandDispatcher.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandDispatcher.getInstance().unregister(this);
    }

    private void updateToolbarTitle() {
        // With no attached activity there is no toolbar to update, so the title is left unchanged.
        if (getActivity() == null) {
            return;
        }
        TextView titleTv = ((TextView) getActivity().findViewById(R.id.toolbar_title));
        titleTv.setText(getString(R.string.wifi_channel));
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        // An error type of 0 counts as success. Only WIFI_MODE results show a toast.
        if (cmdInfo.getErrorType() == 0) {
            if ("WIFI_MODE".equals(cmdInfo.getTopic())) {
                LogHelper.showToastInDefaultStyle(getString(R.string.setting_successed));
            }
        } else {
            Logger.debug(tag, "onCommand:" + cmdInfo);
            if ("WIFI_MODE".equals(cmdInfo.getTopic())) {
                LogHelper.showToastInDefaultStyle(getString(R.string.setting_failed));
            }
        }
    }
}
