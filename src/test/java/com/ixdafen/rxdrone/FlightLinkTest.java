package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.DroneStandIn;

/**
 * The whole link from MainActivity: connectToDevice runs CommunicationService, which connects the
 * device client to the stand-in drone (reached through the device_host setting); once connected,
 * the flight controller's frames go out over UDP and the drone's replies come back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightLinkTest {
    // Another loopback address than the app's, so the drone's replies reach the app's UDP port.
    private static final String DRONE = "127.0.0.2";
    private DroneStandIn drone;

    @After
    public void stop() {
        DeviceClientHolder.releaseClient();
        if (drone != null) drone.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // The main looper's clock moves on with the test, so the controller's 40 ms send task runs.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void connectingFliesFramesToTheDroneAndShowsItsVersion() throws Exception {
        drone = DroneStandIn.start(DRONE, 3456, 3333);
        drone.setLog(null);
        MainApplication app = MainApplication.getInstance();
        PrefsUtil.putString(app, "device_host", DRONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Screens.linkDrone(main);

        await(() -> app.deviceReady);
        assertEquals(DRONE, DeviceClientHolder.getClient().getAddress());
        await(() -> !drone.frames().isEmpty());
        await(() -> !app.uavVersion.isEmpty());
        TextView version = main.findViewById(R.id.home_uav_version);
        await(() -> version.getText().toString().endsWith(app.uavVersion));
        assertEquals(DroneStandIn.DEFAULT_LAT, main.flightController.getDroneInfo().latitude, 0.01);
    }
}
