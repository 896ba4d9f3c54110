package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.view.View;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SpeechHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.DroneStandIn;

/**
 * The flight screen as MainActivity hosts it: the app connects to the stand-in drone, "start
 * flying" on the home screen opens the screen, and each job is done on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {
    private static final String DRONE = "127.0.0.2";
    private DroneStandIn drone;
    private MainActivity main;
    private VideoFragment screen;

    @After
    public void stop() {
        SpeechHelper.release();
        DeviceClientHolder.releaseClient();
        if (main != null) main.flightController.stopSending();
        if (drone != null) drone.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The phone on the drone's Wi-Fi and connected, then "start flying": the flight screen. */
    private VideoFragment startFlying() throws Exception {
        drone = DroneStandIn.start(DRONE, 3456, 3333);
        drone.setLog(null);
        MainApplication app = MainApplication.getInstance();
        // The player (android's, under Robolectric) opens the device's stream address like any
        // live source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        PrefsUtil.putString(app, "device_host", DRONE);
        PrefsUtil.put(app, "init_code", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0150A8C0; // 192.168.80.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.connectToDevice("192.168.80.1");
        Intent command = shadowOf(app).getNextStartedService();
        while (!CommunicationService.class.getName().equals(command.getComponent().getClassName())) {
            command = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(CommunicationService.class, command).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        await(() -> app.deviceReady && !app.uavVersion.isEmpty());

        main.findViewById(R.id.go_to_video1).performClick();
        screen = await(() -> {
            Object f = main.getSupportFragmentManager().findFragmentByTag("VideoFragment");
            return f instanceof VideoFragment && ((VideoFragment) f).isResumed() ? (VideoFragment) f : null;
        });
        return screen;
    }

    private View view(int id) {
        return screen.requireView().findViewById(id);
    }

    @Test
    public void startFlyingShowsTheDronesLiveFrames() throws Exception {
        startFlying();
        IjkVideoView video = (IjkVideoView) view(R.id.video_view);
        // The stand-in's JPEG frames, decoded by the screen, are what the video view shows.
        Bitmap frame = await(video::getLastFrame);
        assertEquals(640, frame.getWidth());
        assertTrue(drone.liveFrames() > 0);
    }
}
