/*
 * Collects a hotspot SSID and password, validates them and shows a QRCodeDialog built from them
 * together with the save checkbox state. When that dialog reports true, the device list replaces
 * this screen with search_mode set to 1. Views are found and listeners set in onCreateView, and
 * onClick dispatches by comparing the clicked view with those fields. Two other buttons go to the
 * device list with no arguments or to the STA device list fragment.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.dialog.QRCodeDialog;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.callback.Consumer;

/**
 * 输入热点 WiFi 信息并生成二维码
 */
public class QRCodeFragment extends BaseFragment implements View.OnClickListener {

    private EditText wifiSsidEdit;
    private EditText pwdEdit;
    private Button generateButton;
    private Button returnButton;
    private Button backToSearchButton;
    private ImageView showPwdToggle;
    private CheckBox saveCheckBox;
    /**
     * Starts false and is flipped in onClick before togglePasswordVisibility reads it, so the icon
     * and masking follow the new value.
     */
    private boolean passwordVisible;

    public QRCodeFragment() {
    }

    /**
     * An empty SSID is rejected. An empty password passes, but a non-empty one needs at least 8
     * characters, so a 7-character entry shows the length message.
     */
    private void generateQrCode(String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            LogHelper.showMessage(getString(R.string.wifi_ssid_empty_tip));
            return;
        }
        if (!TextUtils.isEmpty(password) && password.length() < 8) {
            LogHelper.showMessage(getString(R.string.pwd_lenth_limits));
            return;
        }
        // The save flag is read from the checkbox at the moment of generation, not when the
        // checkbox changes.
        QRCodeDialog qrcodeDialog = QRCodeDialog.newInstance(ssid, password, saveCheckBox.isChecked());
        qrcodeDialog.setOnCompletedListener(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    Bundle b = new Bundle();
                    b.putInt("search_mode", 1);
                    openDeviceList(b);
                }
            }
        });
        if (!qrcodeDialog.isShowing()) {
            qrcodeDialog.show(getActivity().getSupportFragmentManager(), "QRDialog");
        }
    }

    private void togglePasswordVisibility() {
        if (passwordVisible) {
            // 显示密码
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdToggle.setImageResource(R.drawable.dbg_show_pwd_selector);
        } else {
            // 隐藏密码
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEdit.requestFocus();
            showPwdToggle.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    private void switchToSearch() {
        // The lookup uses the class's simple name, the same tag that replaceFragment receives
        // below, so an instance added earlier is reused instead of being created again.
        Fragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(StaDeviceListFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new StaDeviceListFragment();
        }
        ((MainActivity) getActivity()).replaceFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view == generateButton) {
            String ssid = wifiSsidEdit.getText().toString().trim();
            // Both fields are trimmed, so leading or trailing spaces do not count toward the
            // 8-character minimum.
            String pwd = pwdEdit.getText().toString().trim();
            generateQrCode(ssid, pwd);
        } else if (view == showPwdToggle) {
            passwordVisible = !passwordVisible;
            togglePasswordVisibility();
        } else if (view == returnButton) {
            openDeviceList(null);
        } else if (view == backToSearchButton) {
            switchToSearch();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sta_qr_code, container, false);
        wifiSsidEdit = rootView.findViewById(R.id.edit_hot_spot_wifi);
        pwdEdit = rootView.findViewById(R.id.edit_hot_spot_pwd);
        generateButton = rootView.findViewById(R.id.generate_qr_code_btn);
        showPwdToggle = rootView.findViewById(R.id.show_or_hide_pwd);
        returnButton = rootView.findViewById(R.id.hot_spot_return_btn);
        saveCheckBox = rootView.findViewById(R.id.save_sta_msg);
        backToSearchButton = rootView.findViewById(R.id.back_to_search_btn);

        generateButton.setOnClickListener(this);
        showPwdToggle.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        backToSearchButton.setOnClickListener(this);
        return rootView;
    }

    private void openDeviceList(Bundle b) {
        // The fragment in the container is reused only if it is already a DeviceListFragment. The
        // return button passes null, which replaces any earlier arguments such as search_mode.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof DeviceListFragment)) {
            fragment = new DeviceListFragment();
        }
        fragment.setArguments(b);
        ((MainActivity) getActivity()).replaceFragment(R.id.container, fragment, fragment.getClass().getSimpleName());
    }

}
