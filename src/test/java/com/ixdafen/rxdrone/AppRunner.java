package com.ixdafen.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import com.ixdafen.rxdrone.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app in Robolectric as a user would (scripts/start.sh): launches the manifest's
 * launcher activity, lets it run, follows the activities it starts, taps the views named in
 * -Drun.taps (view id names, in order, with touches as README gives them; only a view shown on
 * screen takes a tap; a number lets the app run on that many seconds; `allow` or `deny` answers
 * the system's permission request shown, as the user does in its dialog), and after each step
 * prints what the screen shows (and the newest toast) and writes a PNG of it under
 * target/screens/. SONGS=FILE,... puts those songs in the phone's Music folder before the launch.
 * With -Drun.device=ADDRESS the phone is on
 * the drone's Wi-Fi (gateway 192.168.80.1, or -Drun.gateway's) and the device_host setting points the app at
 * ADDRESS, where the stand-in drone (or camera) runs, and the ftp_port setting at its FTP port.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private int shot;
    private final Map<String, Service> services = new HashMap<>();
    private final Set<View> surfaces = new HashSet<>();
    /** The activities under the one shown, which it returns to when it finishes. */
    private final Deque<Activity> below = new ArrayDeque<>();
    /** LOCATION=LAT,LON: the user allows location and the phone's GPS puts it there (each run on). */
    private final String[] location = String.valueOf(System.getenv("LOCATION")).split(",");

    @Test
    public void run() throws Exception {
        PcmAvcDecoder.register();   // the phone's H.264 decoder, which Robolectric lacks
        MediaStoreFake.install();   // its media store and scanner, folders and media lengths
        for (String song : String.valueOf(System.getenv("SONGS")).split(",")) {
            if (new File(song).isFile()) {
                MediaStoreFake.putSongs(new File(song));
            }
        }
        String device = System.getProperty("run.device", "");
        if (!device.isEmpty()) {
            PrefsUtil.putString(RuntimeEnvironment.getApplication(), "device_host", device);
            PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "ftp_port", 2121); // the stand-in's FTP
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0150A8C0; // 192.168.80.1, as DhcpInfo keeps it
            // -Drun.gateway=192.168.1.1: a camera's Wi-Fi instead
            String[] gateway = System.getProperty("run.gateway", "").split("\\.");
            if (gateway.length == 4) {
                dhcp.gateway = 0;
                for (int i = 3; i >= 0; i--) dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(gateway[i]);
            }
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setDhcpInfo(dhcp);
            Screens.joinWifi(RuntimeEnvironment.getApplication());
        }
        if (location.length == 2) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        activity = runOn(activity);
        show(activity);
        for (String name : System.getProperty("run.taps", "").split("[ ,]+")) {
            if (name.isEmpty()) {
                continue;
            }
            if (name.equals("allow") || name.equals("deny")) {
                System.out.println("\n>>> " + name);
                if (!Screens.answerPermission(activity, name.equals("allow"))) {
                    System.out.println("(no permission request shown)");
                }
                activity = runOn(activity);
                show(activity);
                continue;
            }
            if (name.matches("\\d+")) {   // a number: the app runs on that many seconds
                System.out.println("\n>>> wait " + name + " s");
                for (int s = 0; s < Integer.parseInt(name); s += 3) activity = runOn(activity);
                show(activity);
                continue;
            }
            // NAME@X:Y touches the view at (X, Y) dp, @X:Y/X2:Y2 drags, *N N times in a row (*2: a
            // double tap); NAME> slides a finger across the whole view
            String[] touch = name.split("[@*>]");
            View view = find(activity, touch[0]);
            System.out.println("\n>>> tap " + name + (view == null ? ": not on screen" : ""));
            // A tap on a view that takes no taps goes to the one it lies in, as a finger's does.
            while (view != null && touch.length == 1 && !name.endsWith(">") && !view.isClickable()
                    && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                if (name.endsWith(">")) {
                    slide(view);
                } else if (touch.length == 1) {
                    view.performClick();
                }
                String[] xy = touch.length > 1 ? touch[1].split("[:/]") : new String[0];
                float[] dp = new float[xy.length];
                for (int i = 0; i < xy.length; i++) dp[i] = Float.parseFloat(xy[i]);
                for (int n = touch.length > 2 ? Integer.parseInt(touch[2]) : 1; dp.length > 0 && n > 0; n--) {
                    Screens.touch(view, dp);
                }
                activity = runOn(activity);
                show(activity);
            }
        }
    }

    /**
     * Lets the app run for 3 s (its services started, the Wi-Fi network available), then goes back
     * from a finished activity to the one under it and follows each activity it started.
     */
    private Activity runOn(Activity activity) throws InterruptedException {
        while (true) {
            if (location.length == 2) {
                Screens.phoneAt(activity, Double.parseDouble(location[0]), Double.parseDouble(location[1]));
            }
            for (int i = 0; i < 150; i++) {
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                startServices();
                bringSurfaces(activity.getWindow().getDecorView());
                Thread.sleep(20);
            }
            while (activity.isFinishing() && !below.isEmpty()) {
                activity = below.pop();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (next != null) {   // for the system (a share's chooser, a permission request): told, not followed
                    System.out.println("\n>>> started " + next + " " + next.getParcelableExtra(Intent.EXTRA_INTENT));
                }
                return activity;
            }
            try {
                below.push(activity);
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                return activity;
            }
        }
    }

    /** Gives each shown TextureView its surface once, as the system does when it is laid out. */
    private void bringSurfaces(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null
                && surfaces.add(view)) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                    Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bringSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, services.size());
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** A finger slides across the view, left to right at mid height. */
    private static void slide(View view) {
        if (view.getWidth() == 0) {
            // A dialog's window gets no layout pass here; the system gives it its size.
            View root = view.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        long t = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth() - 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() - 1, y, 0));
    }

    /**
     * The view of that id name shown on screen, in the dialog shown or else the activity: visible,
     * and not clipped away (a pager's other pages are); null if none is. A dialog's window gets no
     * layout pass here, so its visible views count as shown.
     */
    private View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (id != 0 && dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id).isShown() ? dialog.findViewById(id) : null;
        }
        return id == 0 ? null : shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        System.out.println("\n=== " + activity.getClass().getSimpleName());
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            System.out.println("(the screen turned to portrait)");
        }
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            root = dialog.getWindow().getDecorView();
            print(root, "");
        }
        // A toast shows over the screen for a while; the newest one is what the app last said.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("--- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen written to " + png.getPath() + ")");
    }

    /** The visible views, one a line, indented by depth: class, id name and text. */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that no resource names
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
