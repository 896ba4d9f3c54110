package com.ixdafen.rxdrone.ui.fragment;

import com.ixdafen.rxdrone.ui.base.BaseFragment;

/**
 * The device list that QRCodeFragment opens (its return button, or after the QR code step with
 * the argument "search_mode" 1). No screen opens QRCodeFragment, so it holds only what its
 * callers call.
 */
public class DeviceListFragment extends BaseFragment {
}
