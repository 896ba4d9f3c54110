package com.ixdafen.rxdrone.ui.fragment;

/**
 * The device list in station mode: the devices found on the phone's own networks (search mode 1
 * of DeviceListFragment), whatever the arguments say.
 */
public class StaDeviceListFragment extends DeviceListFragment {

    @Override
    int initialSearchMode() {
        return 1;
    }
}
