package com.ixdafen.rxdrone.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.SwitchItem;
import com.ixdafen.rxdrone.ui.adapter.SettingAdapter;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.ui.widget.SwitchButton;
import com.ixdafen.rxdrone.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Advanced app settings: switches for the preferences no other screen sets. "log_settings" keeps
 * CommunicationService's file log, "rtsp_state" makes the live screen use the RTSP stream and
 * "debug_settings" shows the live screen's debug overlay. The live screen reads the last two when
 * it opens.
 */
public class AppAdvancedSettingsFragment extends BaseFragment implements SwitchItem.OnSwitchListener {

    /** Preference keys, in row order. */
    private static final String[] KEYS = {"log_settings", "rtsp_state", "debug_settings"};
    private static final int[] TITLES = {R.string.adv_save_log, R.string.adv_rtsp_stream, R.string.adv_debug_overlay};

    /** The rows, in the order of KEYS. */
    private final List<SwitchItem> items = new ArrayList<>();

    public static AppAdvancedSettingsFragment newInstance() {
        return new AppAdvancedSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupToolbar();
        View rootView = inflater.inflate(R.layout.fragment_app_advanced_settings, container, false);
        ListView listView = rootView.findViewById(R.id.app_advanced_setting_list_view);
        SharedPreferences prefs = PrefsUtil.getPreferences(requireContext());
        items.clear();
        for (int i = 0; i < KEYS.length; i++) {
            SwitchItem<Boolean> item = new SwitchItem<>();
            // Index 1 is SettingAdapter's switch row; the id (top padding) stays 0.
            item.setIndex(1);
            item.setTitle(getString(TITLES[i]));
            item.setValue(prefs.getBoolean(KEYS[i], false));
            item.setOnSwitchListener(this);
            items.add(item);
        }
        listView.setAdapter(new SettingAdapter(getContext(), items));
        return rootView;
    }

    @Override
    public void onSwitch(SwitchButton switchButton, SwitchItem<Boolean> item, boolean isOn) {
        int row = items.indexOf(item);
        if (row < 0 || getContext() == null) return;
        PrefsUtil.putBoolean(getContext(), KEYS[row], isOn);
        if (row == 0) {
            toggleServiceLog();
        }
    }

    /**
     * A running service toggles its log now (command 3); a service started later reads
     * "log_settings" itself.
     */
    private void toggleServiceLog() {
        if (application != null && application.isServiceRunning()) {
            Intent intent = new Intent(requireContext(), CommunicationService.class);
            intent.putExtra("service_command", 3);
            requireContext().startService(intent);
        }
    }

    private void setupToolbar() {
        if (getActivity() == null) return;
        LinearLayout toolbar = getActivity().findViewById(R.id.generate_toolbar);
        toolbar.setBackgroundResource(R.mipmap.bg_top_bar);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(getString(R.string.app_advanced_settings));
        TextView back = getActivity().findViewById(R.id.toolbar_navigation);
        back.setBackgroundResource(R.drawable.ic_return_press);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
    }
}
