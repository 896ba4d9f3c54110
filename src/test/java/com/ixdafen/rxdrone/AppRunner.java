package com.ixdafen.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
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
 * -Drun.taps (view id names, in order), and after each step prints what the screen shows and
 * writes a PNG of it under target/screens/. With -Drun.device=ADDRESS the phone is on the drone's
 * Wi-Fi (gateway 192.168.80.1, or -Drun.gateway's) and the device_host setting points the app at
 * ADDRESS, where the stand-in drone (or camera) runs. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private int shot;
    private final Map<String, Service> services = new HashMap<>();
    private final Set<View> surfaces = new HashSet<>();
    /** The activities under the one shown, which it returns to when it finishes. */
    private final Deque<Activity> below = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        PcmAvcDecoder.register();   // the phone's H.264 decoder, which Robolectric lacks
        MediaStoreFake.install();   // its media store and scanner, folders and media lengths
        String device = System.getProperty("run.device", "");
        if (!device.isEmpty()) {
            PrefsUtil.putString(RuntimeEnvironment.getApplication(), "device_host", device);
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
            if (name.equals("page2")) { ((androidx.viewpager.widget.ViewPager) find(activity, "container_view_pager")).setCurrentItem(2); activity = runOn(activity); show(activity); continue; }
            if (name.equals("menuLeft")) { View m = find(activity, "circle_image_view"); long t = android.os.SystemClock.uptimeMillis(); System.out.println("menu " + m.getWidth() + "x" + m.getHeight()); m.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, m.getWidth() / 2f - m.getWidth() * 43f / 240, m.getHeight() / 2f, 0)); activity = runOn(activity); show(activity); continue; }
            View view = find(activity, name);
            System.out.println("\n>>> tap " + name + (view == null ? ": not on screen" : ""));
            // A tap on a view that takes no taps goes to the one it lies in, as a finger's does.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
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
                if (next != null) {   // for the system (a share's chooser): told, not followed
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

    private View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (id != 0 && dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return id == 0 ? null : activity.findViewById(id);
    }

    private void show(Activity activity) throws Exception {
        System.out.println("\n=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            root = dialog.getWindow().getDecorView();
            print(root, "");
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
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
