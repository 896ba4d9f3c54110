package com.ixdafen.rxdrone;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.me.DeviceSettingActivity;
import com.ixdafen.rxdrone.ui.fragment.settings.DevicePwdFragment;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.DroneStandIn;


/** The device's settings (DeviceSettingActivity), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void newPasswordGoesToTheDeviceAndThePhoneRejoinsWithIt() throws Exception {
        MainActivity main = Screens.main();
        DroneStandIn drone = Screens.linkStandIn(main);
        Screens.tap(main, R.id.tv_change_password);
        DeviceSettingActivity page = Screens.next(main, DeviceSettingActivity.class);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.generic_fragment_layout) instanceof DevicePwdFragment);
        // The old password typed below has to match this stored value, so the form waits for it
        // under the key STANDIN-DRONE.
        Screens.await(() -> "12345678".equals(PrefsUtil.getPrefs(page).getString("STANDIN-DRONE", null)));

        ((EditText) page.findViewById(R.id.pwd_setting_old_pwd)).setText("12345678");
        // A password may hold the word "null", which a device reports for no password.
        ((EditText) page.findViewById(R.id.pwd_setting_et)).setText("nullpass");
        ((EditText) page.findViewById(R.id.pwd_setting_comfir_et)).setText("nullpass");
        Screens.tap(page, R.id.tv_confirm_pwd);
        // The confirmation is a dialog fragment found by its tag; only its agree button sends the
        // change.
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("change_name_dialog");
        confirm.getDialog().findViewById(R.id.tv_agree).performClick();

        // Each await polls until true, so the command, the stored password and the closed page are
        // checked in turn.
        Screens.await(() -> drone.commands().stream().anyMatch(c -> c.topic().equals("AP_SSID_INFO")
                && "nullpass".equals(c.params().get("pwd"))));
        Screens.await(() -> "nullpass".equals(PrefsUtil.getPrefs(page).getString("STANDIN-DRONE", null)));
        Screens.await(page::isFinishing);
    }
}
