/*
 * Lets the user enter a Wi-Fi SSID and password and asks the device client to join that network in
 * STA mode. onCreateView inflates the form, onActivityCreated wires the listeners, and a click on
 * the switch button runs submitStaSettings, which validates the input and hands a SwitchResponse
 * to tryToSetSTAAccount. When the device answers with code 1, SwitchResponse clears the stored IP,
 * sends command 2 to CommunicationService, calls saveLastWifi, and posts a PostSwitchTask on this
 * fragment's handler one second later.
 */
package com.ixdafen.rxdrone.ui.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.PrefsUtil;

public class DeviceStaModeFragment extends BaseFragment {
    private EditText ssidInput;
    private EditText pwdInput;
    private ImageView showPwdToggle;
    private CheckBox saveCheckBox;
    private Button switchButton;
    /**
     * Starts false, and each tap of showPwdToggle flips it before updatePwdVisibility applies it.
     */
    private boolean pwdVisible;
    /**
     * Copied from saveCheckBox on each submit and sent as the save flag of tryToSetSTAAccount.
     */
    private boolean saveSta;

    /**
     * Built with no Looper argument, so it posts to the thread that created the fragment;
     * SwitchResponse uses it to delay PostSwitchTask.
     */
    final Handler handler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views read and wired here have already been assigned.
        saveSta = saveCheckBox.isChecked();
        showPwdToggle.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflation; it changes the host activity's toolbar, not this fragment's
        // view, and does nothing while getActivity is null.
        updateToolbarTitle();
        View view = inflater.inflate(R.layout.fragment_device_sta_mode, container, false);
        ssidInput = (EditText) view.findViewById(R.id.edit_wifi_ssid);
        pwdInput = (EditText) view.findViewById(R.id.edit_wifi_pwd);
        showPwdToggle = (ImageView) view.findViewById(R.id.show_or_hide_pwd);
        saveCheckBox = (CheckBox) view.findViewById(R.id.save_sta_msg);
        switchButton = (Button) view.findViewById(R.id.switch_sta_btn);
        return view;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops clicks once the fragment is detached from its activity.
            if (isDetached() || null == v) {
                return;
            }
            if (v == switchButton) {
                submitStaSettings();
            } else if (v == showPwdToggle) {
                pwdVisible = !pwdVisible;
                updatePwdVisibility();
            }
        }
    };

    private void updatePwdVisibility() {
        if (pwdVisible) {
            // HideReturnsTransformationMethod shows the characters as typed; the else branch masks
            // them again and gives the field focus.
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdToggle.setImageResource(R.drawable.dbg_show_pwd_selector);
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdInput.requestFocus();
            showPwdToggle.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    private void updateToolbarTitle() {
        if (getActivity() == null) return;
        TextView title = (TextView) getActivity().findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.switch_sta_mode));
    }

    /**
     * Records which SSID the phone is on: if prefs hold current_wifi_ssid CamAP and the phone is
     * on HomeNet, it stores HomeNet→CamAP and writes CamAP's saved password back under CamAP.
     * Nothing is written if either SSID is empty.
     */
    final void saveLastWifi() {
        SharedPreferences sp = PrefsUtil.getPreferences(MainApplication.getInstance());
        String lastWifiSsid = sp.getString("current_wifi_ssid", null);
        String currentWifiSsid = MainApplication.getInstance().getCurrentWifiSsid();
        if (!TextUtils.isEmpty(lastWifiSsid) && !TextUtils.isEmpty(currentWifiSsid)) {
            String lastWifiPwd = sp.getString(lastWifiSsid, null);
            PrefsUtil.putString(MainApplication.getInstance(), currentWifiSsid, lastWifiSsid);
            PrefsUtil.putString(MainApplication.getInstance(), lastWifiSsid, lastWifiPwd);
        }
    }

    private void submitStaSettings() {
        // Both fields are trimmed, so spaces around the password do not count towards its length.
        String ssid = ssidInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        saveSta = saveCheckBox.isChecked();
        if (TextUtils.isEmpty(ssid)) {
            LogHelper.showToastInDefaultStyle(getString(R.string.wifi_ssid_empty_tip));
            return;
        }
        // An empty password is sent as an empty string. Any other password needs at least 8
        // characters, so "abc1234" (7) is rejected with only a toast.
        if (TextUtils.isEmpty(pwd)) {
            pwd = "";
        } else if (pwd.length() < 8) {
            LogHelper.showToastInDefaultStyle(getString(R.string.pwd_lenth_limits));
            return;
        }
        // The SSID and password go to the device and also into SwitchResponse, which later
        // reconnects the phone with them.
        DeviceClientHolder.getClient().tryToSetSTAAccount(ssid, pwd, saveSta, new SwitchResponse(this, ssid, pwd));
    }
}
