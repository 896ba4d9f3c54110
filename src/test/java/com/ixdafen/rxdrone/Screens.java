package com.ixdafen.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixdafen.pancam.session.ConnectionManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.UdpClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.DroneStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app as a test drives it: MainActivity as FlashActivity opens it, taps, waits, the device link. */
final class Screens {
    private static DroneStandIn drone;
    /** What the stand-in drone of linkStandIn logged. */
    static final ByteArrayOutputStream droneLog = new ByteArrayOutputStream();

    private Screens() {
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowActivity.PermissionsRequest answered;

    /**
     * The user answers the permission request that the system shows for the activity, as in its
     * dialog: allowed, the app holds the permissions; the activity gets the answer with the
     * request's code. False when none is shown (none asked, or the last one answered).
     */
    static boolean answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        if (ask == null || ask == answered) {
            return false;
        }
        answered = ask;
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
        }
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        return true;
    }

    /** Taps the view as a person would, after the app's double-tap guard has run out. */
    static void tap(Activity activity, int id) {
        try {
            // The guard's last tap time is static and outlives the previous test's clock.
            Field last = LanguageUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app's main thread in 10 ms steps while the other threads work, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(4);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The stand-in drone on 127.0.0.2, the app's device_host and ftp_port settings at it (as the
     * start's run does), and the app linked to it until the device has let it in.
     */
    static DroneStandIn linkStandIn(MainActivity main) throws Exception {
        drone = DroneStandIn.start("127.0.0.2", 3456, 3333);
        droneLog.reset();
        drone.setLog(new PrintStream(droneLog, true));
        PrefsUtil.putString(main, "device_host", "127.0.0.2");
        PrefsUtil.putInt(main, "ftp_port", 2121);
        linkDrone(main);
        await(() -> MainApplication.getInstance().deviceReady);
        return drone;
    }

    /**
     * Links the app to the drone on its Wi-Fi (gateway 192.168.80.1) as MainActivity does: the
     * link service it starts runs, and after its 2 s wait the Wi-Fi network becomes available.
     */
    static void linkDrone(MainActivity main) {
        main.connectToDevice("192.168.80.1");
        Intent command = shadowOf(main.getApplication()).getNextStartedService();
        while (command != null && !CommunicationService.class.getName().equals(command.getComponent().getClassName())) {
            command = shadowOf(main.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(CommunicationService.class, command).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** The personal centre's flight records, opened from the home screen: their list. */
    static RecyclerView flightRecords(MainActivity main) {
        tap(main, R.id.home_personal_center);
        tap(main, R.id.tv_user_record);
        return next(main, GenericActivity.class).findViewById(R.id.flight_recyclerView);
    }

    /**
     * The phone joins the device's Wi-Fi: the system's (sticky) broadcast of the connected Wi-Fi
     * network, which the app's Wi-Fi receiver reads.
     */
    static void joinWifi(Context context) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("STANDIN-DRONE");
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    /**
     * The phone's GPS gives a fix. Robolectric keeps a location service for each context, so the
     * fix goes to the application's (the map SDKs) and the activity's.
     */
    static void phoneAt(Activity activity, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        for (Context context : new Context[]{MainApplication.getInstance(), activity}) {
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * A finger on the view, through its window: down at the first point (x, y pairs, dp from the
     * view's corner), moved through the others, up at the last; then 100 ms pass (two touches
     * in a row are a double tap).
     */
    static void touch(View view, float... dp) {
        float density = view.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dp.length; i += 2) {
            int p = Math.min(i, dp.length - 2);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dp.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action,
                    at[0] + dp[p] * density, at[1] + dp[p + 1] * density, 0));
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The activity the app started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Drops what the app keeps in static holders, so the next test starts clean. */
    static void reset() {
        DeviceClientHolder.getClient().close();
        UdpClient.getInstance().destroy();
        ConnectionManager.getInstance().setConnection(null);
        if (drone != null) drone.stop();
        drone = null;
    }
}
