package com.ixdafen.rxdrone.ui.fragment;

/**
 * The device list in station mode, which QRCodeFragment's "back to search" opens.
 */
public class StaDeviceListFragment extends DeviceListFragment {
}
