/*
 * Builds a list of eight plain rows from TITLES and gives it to SettingAdapter. A tap is routed by
 * its position to the matching show method of the host DeviceSettingActivity. On creation it also
 * sets the shared toolbar title and hides the toolbar action and the policy link. Under any other
 * host, taps do nothing.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.activity.me.DeviceSettingActivity;
import com.ixdafen.rxdrone.ui.adapter.SettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The device settings menu: one row per device setting screen. A tap opens the screen through the
 * host DeviceSettingActivity.
 */
public class DeviceAdvancedSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** Row titles, in the order of the rows. */
    private static final int[] TITLES = {
            R.string.device_name, R.string.device_password, R.string.photo_quality,
            R.string.setting_record_quality, R.string.wifi_channel, R.string.switch_sta_mode,
            R.string.device_storage_manage, R.string.title_help
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar views belong to the activity, so they are only touched while one is
        // attached.
        if (getActivity() != null) {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(getString(R.string.advanced_settings));
            // The password screen shows these; the menu has no use for them.
            getActivity().findViewById(R.id.toolbar_action).setVisibility(View.INVISIBLE);
            // GONE removes the policy link from the layout, while the toolbar action stays
            // INVISIBLE and keeps its space.
            getActivity().findViewById(R.id.device_to_policy).setVisibility(View.GONE);
        }
        View rootView = inflater.inflate(R.layout.fragment_device_advanced_setting, container, false);
        ListView listView = rootView.findViewById(R.id.device_advanced_setting_list_view);
        // The raw List type matches what SettingAdapter takes. setIndex is never called, so every
        // row keeps SwitchItem's default index, unlike the switch rows in the app settings.
        List<SwitchItem> items = new ArrayList<>();
        for (int title : TITLES) {
            SwitchItem<String> item = new SwitchItem<>();
            item.setTitle(getString(title));
            // Each row's value is an empty string, not null.
            item.setValue("");
            items.add(item);
        }
        listView.setAdapter(new SettingAdapter(getContext(), items));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Under a host that is not DeviceSettingActivity, a tap plays no sound and opens nothing.
        if (!(getActivity() instanceof DeviceSettingActivity)) return;
        SoundPlayer.getInstance().playEffect(2);
        DeviceSettingActivity activity = (DeviceSettingActivity) getActivity();
        // Cases follow the order of TITLES.
        switch (position) {
            case 0:
                activity.showDeviceNameFragment();
                break;
            case 1:
                activity.showPwdFragment();
                break;
            case 2:
                activity.showPhotoQualityFragment();
                break;
            case 3:
                activity.showRecordQualityFragment();
                break;
            case 4:
                activity.showWiFiChannelFragment();
                break;
            case 5:
                activity.showStaModeFragment();
                break;
            case 6:
                activity.showStorageManageFragment();
                break;
            // The default catches position 7, the help row. A ninth title would also open help
            // until it gets its own case.
            default:
                activity.showHelpPdfFragment();
                break;
        }
    }
}
