package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.me.DeviceSettingActivity;
import com.ixdafen.rxdrone.ui.fragment.settings.DevicePwdFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/** The device's settings (DeviceSettingActivity), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    private ServiceController<CommunicationService> service;
    private DevicePeers.JieLi device;

    @Before
    public void connect() throws Exception {
        service = Robolectric.buildService(CommunicationService.class).create();
        Map<String, String> ap = new HashMap<>();
        ap.put("ssid", "RXDRONE-7");
        ap.put("pwd", "12345678");
        device = new DevicePeers.JieLi(r -> {
            if (!"AP_SSID_INFO".equals(r.optString("topic"))) {
                return DevicePeers.JieLi.answer(r, new HashMap<>());
            }
            if ("PUT".equals(r.optString("op"))) {
                ap.put("pwd", r.optJSONObject("params").optString("pwd"));
            }
            return DevicePeers.JieLi.answer(r, ap);
        });
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        service.destroy();
        Screens.reset();
    }

    private static Fragment shown(DeviceSettingActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout);
    }

    @Test
    public void newPasswordGoesToTheDeviceAndThePhoneRejoinsWithIt() throws Exception {
        MainActivity main = Screens.main();
        Screens.connect(device);
        Screens.tap(main, R.id.tv_change_password);
        DeviceSettingActivity page = Screens.next(main, DeviceSettingActivity.class);
        assertTrue(shown(page) instanceof DevicePwdFragment);
        assertEquals("GET", device.next("AP_SSID_INFO").getString("op"));
        Screens.await(() -> "12345678".equals(PrefsUtil.getPrefs(page).getString("RXDRONE-7", null)));

        ((EditText) page.findViewById(R.id.pwd_setting_old_pwd)).setText("12345678");
        ((EditText) page.findViewById(R.id.pwd_setting_et)).setText("abcdefgh");
        ((EditText) page.findViewById(R.id.pwd_setting_comfir_et)).setText("abcdefgh");
        Screens.tap(page, R.id.tv_confirm_pwd);
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("change_name_dialog");
        confirm.getDialog().findViewById(R.id.tv_agree).performClick();

        JSONObject put = device.next("AP_SSID_INFO").getJSONObject("params");
        assertEquals("RXDRONE-7", put.getString("ssid"));
        assertEquals("abcdefgh", put.getString("pwd"));
        Screens.await(() -> "abcdefgh".equals(PrefsUtil.getPrefs(page).getString("RXDRONE-7", null)));
        Screens.await(page::isFinishing);
    }
}
