package com.ixdafen.rxdrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.fragment.RxSettingFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.UdpClient;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The "me" tab's settings page (RxSettingFragment). */
@RunWith(RobolectricTestRunner.class)
public class RxSettingTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void orientationChosenHereIsTheOneTheOtherScreensApply() {
        MainActivity main = Screens.main();
        Screens.tap(main, R.id.tab_me);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RxSettingFragment);
        Screens.tap(main, R.id.tv_portrait_name);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        assertEquals(1, MainApplication.getInstance().portraitCode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void gpsFirmwareGoesToTheReadyDrone() throws Exception {
        ServiceController<CommunicationService> service = Robolectric.buildService(CommunicationService.class).create();
        try (DevicePeers.JieLi device = new DevicePeers.JieLi(r -> "APP_ACCESS".equals(r.optString("topic"))
                ? DevicePeers.JieLi.answer(r, Collections.emptyMap()) : null);
             DevicePeers.Gps gps = new DevicePeers.Gps(0x0102, 3)) {
            MainActivity main = Screens.main();
            Screens.connect(device);
            Screens.await(() -> MainApplication.getInstance().deviceReady);
            UdpClient.getInstance().setRemotePort(gps.port());
            Screens.tap(main, R.id.tab_me);

            Screens.tap(main, R.id.tv_user_gps_version_lastest);
            Screens.await(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
            byte[] image = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.copter_lock));
            assertArrayEquals(image, Arrays.copyOf(gps.image.toByteArray(), image.length));
            // The drone's camera type, chosen on the home screen, is left as it was.
            assertEquals(0, MainApplication.getInstance().deviceType);
            assertEquals(258, MainApplication.getInstance().hwVersion);
        } finally {
            service.destroy();
        }
    }
}
