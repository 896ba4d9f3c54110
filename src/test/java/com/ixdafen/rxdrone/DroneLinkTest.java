package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.util.function.Supplier;

import standin.DroneStandIn;

/**
 * The device link: the app's control client, run by CommunicationService, reaches the drone
 * stand-in on loopback, is let in and hears the card. (The flight link waits for GpsProtocol to
 * join the build.)
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private DroneStandIn drone;

    @After
    public void stopDrone() {
        DeviceClientHolder.releaseClient();
        if (drone != null) drone.stop();
    }

    /** Runs the main looper until the supplier gives a non-null, non-false value (5 s at most). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Intent broadcast(String action) {
        for (Intent i : shadowOf(MainApplication.getInstance()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void serviceIsLetInHearsTheCardAndLearnsOfANewPhoto() throws Exception {
        drone = DroneStandIn.start(host, 0, 0);
        drone.setLog(null);
        MainApplication app = MainApplication.getInstance();
        Robolectric.buildService(CommunicationService.class).create();
        // The service's own connect step waits for a Wi-Fi network and uses the fixed port.
        DeviceClientHolder.getClient().create(host, drone.tcpPort());

        await(app::isMediaReady);
        assertTrue(app.deviceConnected);
        assertEquals("APP_ACCESS", drone.commands().get(0).topic());

        DeviceClientHolder.getClient().tryToTakePhoto(null);
        Intent intent = await(() -> broadcast("com.rxdrone_device_file_updated"));
        FileInfo photo = intent.getParcelableExtra("device_file_updated");
        assertEquals(drone.cardFiles().get(0).path(), photo.getPath());
    }
}
