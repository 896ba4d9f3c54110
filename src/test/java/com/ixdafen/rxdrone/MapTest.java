/*
 * Robolectric tests of the app's maps, each starting the app through its agreement screen with a
 * map kind chosen by the "map_code" preference: 0 gives the Baidu view and 1 the Google view, as
 * the helpers used with each code show. The flight tests first link the app to a DroneStandIn,
 * then build an RxMapView and drive it the way the flight screens do. They check the frames the
 * drone recorded, the map's markers and lines, and the toasts shown. The drone field and the
 * recorded marker actions are shared between helpers and tests, and stop() tears down the app's
 * clients and the drone after each test. Because the drone answers from other threads, await()
 * advances the main looper and real time together.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.DroneStatus;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.FlashActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.util.CoordinateUtil;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.UdpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.DroneStandIn;

/**
 * The maps: the home screen's city, the flight map (waypoints and the follow point sent through
 * the flight controller, the drone moving on it) against the stand-in drone, and the map kind of
 * the settings. The flight screens are not merged yet, so their map is driven here as their code
 * drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * The home point where both the drone and the phone are placed, so positions near home can be
     * compared to these two values.
     */
    private static final double HOME_LAT = DroneStandIn.DEFAULT_LAT, HOME_LON = DroneStandIn.DEFAULT_LON;
    /**
     * The host the drone listens on; flying() stores it as "device_host" before the app links to
     * it.
     */
    private static final String DRONE = "127.0.0.2";
    /**
     * Null in tests that never fly, which is why stop() checks it.
     */
    private DroneStandIn drone;
    /** What the flight screen's map callback heard: marker actions. */
    private final List<Integer> markerActions = new ArrayList<>();
    /** The flight screens' callback: taps draw while no panel hides (their onMapClick). */
    private final RxMapView.MapCallback screen = new RxMapView.MapCallback() {
        // Touch is always on, so every tap reaches the map's own handling.
        @Override
        public boolean isTouchEnabled() {
            return true;
        }

        @Override
        public boolean onLocationUpdate(double latitude, double longitude) {
            return false;
        }

        @Override
        public boolean onMarkerAction(int markerIndex) {
            // Kept in order, so a test can assert which marker callbacks came and in what
            // sequence.
            markerActions.add(markerIndex);
            return true;
        }

        @Override
        public boolean onAddressFound(String address) {
            return false;
        }
    };

    /**
     * Releases the app's device client and UDP singleton before stopping the drone, so the next
     * test starts without links left open from this one.
     */
    @After
    public void stop() {
        DeviceClientHolder.releaseClient();
        UdpClient.getInstance().destroy();
        if (drone != null) drone.stop();
    }

    /** The app from its launch through the agreement, with location allowed and the given map. */
    private static ActivityController<MainActivity> start(int mapCode) {
        // The app's double-tap guard keeps its last tap time, while each test's clock starts anew.
        ReflectionHelpers.setStaticField(LanguageUtil.class, "lastClickTime", -1000L);
        // The map code is stored before any activity is built, so the launch and the main screen
        // read the chosen kind.
        MainApplication app = MainApplication.getInstance();
        PrefsUtil.putInt(app, "map_code", mapCode);
        // Location permissions are granted up front so the maps can take the phone's position
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ((CheckBox) flash.findViewById(R.id.agreement_checkbox)).setChecked(true);
        flash.findViewById(R.id.tv_agree).performClick();
        // Gives the agree click's posted work 200 ms of looper time, so the next activity has been
        // started before its intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(flash).getNextStartedActivity();
        // MainActivity is built from the intent the flash screen started, carrying over whatever
        // extras the app set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Polls up to 1500 times. Each round runs 20 ms of main looper time, then sleeps 20 ms of real
     * time, so it gives up after about 30 s. A value counts only when it is non-null and not
     * Boolean.FALSE: a Boolean supplier returns TRUE, and any other supplier returns its first
     * non-null result.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The app started and linked to the stand-in drone the way MainActivity links (FlightLinkTest). */
    private MainActivity flying(int mapCode) throws Exception {
        // The drone is started before the app, so it is already listening when the link is made.
        drone = DroneStandIn.start(DRONE, 3456, 3333, HOME_LAT, HOME_LON);
        drone.setLog(null);
        MainActivity main = start(mapCode).get();
        MainApplication app = MainApplication.getInstance();
        // The host is set after start() and before linkDrone, the point at which the link reads
        // it.
        PrefsUtil.putString(app, "device_host", DRONE);
        Screens.linkDrone(main);
        // The link counts as done once the app holds the drone's version string, which stays empty
        // until the drone has answered.
        await(() -> !app.uavVersion.isEmpty());
        return main;
    }

    /** A flight screen's map: set up as the screens do, the phone located, "my position" tapped. */
    private RxMapView flightMap(MainActivity main) {
        RxMapView map = new RxMapView(main);
        // A fixed 640 by 480 size gives the map's projection real bounds, so screen points in the
        // tests map to coordinates.
        main.addContentView(map, new ViewGroup.LayoutParams(640, 480));
        map.setUpMap(null, screen);
        // The map view's lifecycle is forwarded by hand, since no fragment hosts it here.
        map.onStart();
        map.onResume();
        ShadowLooper.idleMainLooper();
        Screens.phoneAt(main, HOME_LAT, HOME_LON);
        // Centering on the phone puts home in the view's middle, so the tests' taps land near
        // home.
        map.centerOnCurrentLocation(true);
        return map;
    }

    private static BaiduMap baidu(RxMapView map) {
        return ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.baidumapView)).getMap();
    }

    private static GoogleMap google(RxMapView map) {
        // A one-element array lets the async callback hand the map out of the lambda; the result
        // stays null if the callback has not run by the time the looper is idle.
        GoogleMap[] ready = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) map.findViewById(R.id.googlemapView)).getMapAsync(m -> ready[0] = m);
        ShadowLooper.idleMainLooper();
        return ready[0];
    }

    /** A finger tap on the map at a point of the view, which the map takes once no second tap follows. */
    private static void tap(View map, Point p) {
        long t = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart at one point, so they read as a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Runs the looper past the double-tap timeout, so a single tap that waits for a possible
        // second one is delivered before the test goes on.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
    }

    private static List<com.baidu.mapapi.map.Marker> markers(BaiduMap map) {
        List<com.baidu.mapapi.map.Marker> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof com.baidu.mapapi.map.Marker) list.add((com.baidu.mapapi.map.Marker) o);
        }
        return list;
    }

    private static long lines(BaiduMap map) {
        // Counts only polylines among the overlays, leaving the markers out.
        return map.getOverlays().stream().filter(o -> o instanceof Polyline).count();
    }

    /** The last frame of this command that the drone received, its data little-endian. */
    private ByteBuffer lastFrame(int command) {
        List<DroneStandIn.Frame> frames = drone.frames();
        // Searches from the end, so the newest frame of the command wins. It returns null when
        // none was received, which lets await() wait for a frame to arrive.
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (frames.get(i).command() == command) {
                return ByteBuffer.wrap(frames.get(i).data()).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    /** The button of a screen that shows this text. */
    private static Button button(View view, String text) {
        // Depth-first in child order; the first button whose text matches is returned, or null if
        // none matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheCityOfThePhonesPosition() {
        MainActivity main = start(0).get();
        Screens.phoneAt(main, HOME_LAT, HOME_LON);
        TextView city = main.findViewById(R.id.home_city_text);
        // Checked as a substring, so any words around the expected text do not matter; the text
        // itself goes into the failure message.
        assertTrue(city.getText().toString(), city.getText().toString().contains("51.47790"));
    }

    @Test
    public void waypointsTappedOnTheMapAreSentToTheDrone() throws Exception {
        MainActivity main = flying(0);
        RxMapView map = flightMap(main);
        // The screens' waypoint key (VideoIcatchFragment.3, case 2).
        map.resetTrack();
        map.followSelf = false;
        // Toggled the way the key does; the three waypoints asserted below show the mode ends up
        // on.
        map.waypointMode ^= true;
        map.reset();
        BaiduMap baidu = baidu(map);
        Point[] taps = {new Point(420, 240), new Point(420, 100), new Point(220, 100)};
        for (Point p : taps) tap(map, p);
        assertEquals(3, map.waypoints.size());
        // Three waypoints give two polylines.
        assertEquals(2, lines(baidu));

        // Tapping a waypoint selects it for its settings; the screen sets its height.
        tap(map, taps[1]);
        // One tap on a waypoint marker brings two callbacks, MEASURE then ALL.
        assertEquals(List.of(RxMapView.MapCallback.MARKER_MEASURE, RxMapView.MapCallback.MARKER_ALL), markerActions);
        // The selected waypoint gets level 30 while the others keep theirs, which the frame check
        // below tells apart (30 against 10).
        map.waypoints.get(map.waypointIndex).setLevel((byte) 30);

        // The screens' start key (VideoIcatchFragment.4): count, the points in WGS-84, then go.
        ProtocolBase flight = main.flightController;
        flight.setWaypointCount(map.waypoints.size());
        for (int i = 0; i < map.waypoints.size(); i++) {
            CaptureSettings wp = map.waypoints.get(i);
            CoordinateUtil.Pair p = map.convertCoordinate(wp.latitude, wp.longitude);
            // Converted coordinates are scaled by 1E7 and truncated to int, for example 12.3456789
            // becomes 123456789.
            flight.sendFullFrameAlt((int) (p.getLatitude() * 1E7), (int) (p.getLongitude() * 1E7),
                    wp.getLevel(), wp.getMode(), 2, i);
        }
        flight.startWaypointSending(true);

        // The toast shows only after the app's sending ends, so the drone has the frames by then.
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_waypoint_setsucc)));
        ByteBuffer sent = lastFrame(0x6C);
        // The 0x6C frame is read as a count byte followed by 10 bytes per point: latitude int at
        // 1+10i, longitude int at 5+10i and level byte at 9+10i. Point 2, for instance, sits at
        // offsets 21, 25 and 29.
        assertEquals(3, sent.get(0));
        for (int i = 0; i < 3; i++) {
            CaptureSettings wp = map.waypoints.get(i);
            assertEquals((int) (wp.latitude * 1E7), sent.getInt(1 + 10 * i));
            assertEquals((int) (wp.longitude * 1E7), sent.getInt(5 + 10 * i));
            assertEquals(i == 1 ? 30 : 10, sent.get(9 + 10 * i));
        }
        // The middle tap stayed within 0.001 degrees of home latitude, because the map was
        // centered there.
        assertEquals(HOME_LAT, map.waypoints.get(1).latitude, 0.001);
    }

    @Test
    public void followMeSendsTheFollowPointSetOnTheMap() throws Exception {
        MainActivity main = flying(0);
        RxMapView map = flightMap(main);
        // The screens' surround key (VideoIcatchFragment.3, case 1): follow mode.
        map.resetTrack();
        map.reset();
        map.waypointMode = false;
        // Follow mode is toggled on with waypoints off, so taps move one follow point instead of
        // adding waypoints.
        map.followSelf ^= true;
        BaiduMap baidu = baidu(map);
        tap(map, new Point(400, 200));
        tap(map, new Point(500, 300));
        // One follow point, moved by the second tap.
        assertEquals(0, map.waypoints.size());
        // The follow point is exactly where the second tap's screen point projects, so the first
        // tap's point was replaced.
        assertEquals(baidu.getProjection().fromScreenLocation(new Point(500, 300)).latitude,
                map.selfPoint.latitude, 1e-9);
        // The follow point's marker is taken as the last one added.
        com.baidu.mapapi.map.Marker point = markers(baidu).get(markers(baidu).size() - 1);
        assertEquals(map.selfPoint.latitude, point.getPosition().latitude, 1e-9);
        // Taps the marker at its own screen position, through the same projection the map uses.
        tap(map, baidu.getProjection().toScreenLocation(point.getPosition()));
        assertEquals(RxMapView.MapCallback.MARKER_FOLLOW_SELF, (int) markerActions.get(0));

        // The screens' start key with a follow point (VideoIcatchFragment.4).
        ProtocolBase flight = main.flightController;
        CoordinateUtil.Pair p = map.getSelfWGS84();
        flight.sendFullFrame(map.selfPoint.limit, map.selfPoint.offset, map.selfPoint.step,
                (int) (p.getLatitude() * 1E7), (int) (p.getLongitude() * 1E7), 0);
        flight.startSurroundSending(true);

        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_surround_s)));
        ByteBuffer sent = lastFrame(0x6E);
        // The 0x6E frame is read as bytes 10 and 5 at offsets 0 and 1, then latitude and longitude
        // ints at offsets 3 and 7.
        assertEquals(10, sent.get(0));
        assertEquals(5, sent.get(1));
        assertEquals((int) (map.selfPoint.latitude * 1E7), sent.getInt(3));
        assertEquals((int) (map.selfPoint.longitude * 1E7), sent.getInt(7));

        // The screens' follow key (VideoIcatchFragment.3, case 0), then every 200 ms the phone's
        // place (message 2579).
        flight.gpsFollowing = !flight.gpsFollowing;
        flight.updateFollowFrame(true);
        CoordinateUtil.Pair phone = map.getCurrentWGS84();
        flight.sendFourAxis((int) (phone.getLatitude() * 1E7), (int) (phone.getLongitude() * 1E7), 0, 10);
        // await() keeps polling until a 0x6D frame arrives, then returns that frame.
        ByteBuffer target = await(() -> lastFrame(0x6D));
        // The phone was placed at home, so the target's latitude and longitude ints at offsets 0
        // and 4 are home scaled by 1E7.
        assertEquals((int) (HOME_LAT * 1E7), target.getInt(0));
        assertEquals((int) (HOME_LON * 1E7), target.getInt(4));
    }

    @Test
    public void droneAndHomeShowOnTheMapAsTheDroneFlies() throws Exception {
        MainActivity main = flying(1);
        RxMapView map = flightMap(main);
        GoogleMap google = google(map);
        ProtocolBase flight = main.flightController;
        flight.takeOff();
        // Waits for the drone to climb to 1.5 or more before the status is read.
        await(() -> drone.altitude() >= 1.5);
        flight.setChannelOne(0);
        // The screens' status message (VideoIcatchFragment.2): the drone's position and heading.
        DroneStatus status = await(() -> {
            DroneStatus s = flight.getDroneInfo();
            map.setDronePosition(s.latitude, s.longitude);
            map.setDroneDirect((float) s.yaw);
            return s.gimbalAngle > 10 ? s : null;
        });
        // Clears the commands sent so far.
        flight.resetCommands();
        Marker droneMarker = null;
        for (Marker m : google.getMarkers()) {
            if ("Drone".equals(m.getTitle())) droneMarker = m;
        }
        assertNotNull(droneMarker);
        assertEquals(status.latitude, droneMarker.getPosition().latitude, 1e-7);
        assertEquals(status.longitude, droneMarker.getPosition().longitude, 1e-7);
        // Home is the phone's own place; the distance is the drone's from there.
        assertEquals(HOME_LAT, google.getMyLocation().getLatitude(), 1e-9);
        // The map's distance from home is matched against the status's gimbalAngle value, within
        // 2.
        assertEquals(status.gimbalAngle, map.getDistanceOfDrone(), 2);
        assertTrue(status.latitude > HOME_LAT);

        // "Locate the drone": the flight path from home to where the drone is.
        map.reset();
        // After reset, the track goes from home to the drone's map position, so the path's first
        // point is home and its second is the drone.
        map.setTrackTarget(map.droneMapLatitude, map.droneMapLongitude);
        List<com.google.android.gms.maps.model.LatLng> path = google.getPolylines().get(0).getPoints();
        assertEquals(HOME_LAT, path.get(0).latitude, 1e-9);
        assertEquals(status.latitude, path.get(1).latitude, 1e-7);
    }

    @Test
    public void settingsSwitchTheMapKindForTheMapsThatFollow() {
        ActivityController<MainActivity> controller = start(0);
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_map_name).performClick();
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest shown dialog is taken as the map-kind chooser opened by the click.
        AlertDialog dialog = (AlertDialog) shown.get(shown.size() - 1);
        // Item 1 is the second kind, which stores map_code 1 and turns the Baidu flag off.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("map_code", 0));
        assertFalse(MainApplication.isUseBaiduMap);
        assertEquals(main.getString(R.string.map_style_2), ((TextView) main.findViewById(R.id.tv_map_name)).getText().toString());

        // The home map made before the switch is torn down as the Baidu map it is.
        controller.recreate();
        main = controller.get();
        main.findViewById(R.id.tab_device).performClick();
        ShadowLooper.idleMainLooper();
        RxMapView home = main.findViewById(R.id.rx_map);
        assertEquals(View.VISIBLE, home.findViewById(R.id.googlemapView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.baidumapView).getVisibility());
    }

    @Test
    public void aTapBeyondTheRangeFromThePhoneAddsNoWaypoint() {
        MainActivity main = start(0).get();
        RxMapView map = flightMap(main);
        // Centers on home so the view's middle lies inside the allowed range.
        map.moveToLocation(HOME_LAT, HOME_LON);
        map.waypointMode = true;
        // A point near the 640 px right edge lies beyond the range, so no waypoint is added and
        // the out_fly toast is shown.
        tap(map, new Point(620, 240));
        assertEquals(0, map.waypoints.size());
        // Runs the posted toast before checking it.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.out_fly)));
        // A point closer to the middle is within range, so it does add a waypoint.
        tap(map, new Point(400, 240));
        assertEquals(1, map.waypoints.size());
    }

    @Test
    public void offlineCityMapsAreFoundDownloadedPausedAndRemoved() {
        // Only the app's setup is needed here; the offline screen is built on its own.
        start(0);
        // The flight screens' offline map key opens it.
        ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class).setup();
        OfflineActivity offline = controller.get();
        View screen = offline.getWindow().getDecorView();
        TextView cityId = offline.findViewById(R.id.cityid);
        TextView state = offline.findViewById(R.id.state);
        ListView hot = offline.findViewById(R.id.hotcitylist);
        hot.performItemClick(null, 1, 1);
        // Row 1 of the hot-city list fills the city id with 289.
        assertEquals("289", cityId.getText().toString());
        ((TextView) offline.findViewById(R.id.city)).setText("Nowhere");
        button(screen, offline.getString(R.string.search)).performClick();
        // Searching for an unknown name leaves the last found id as it was.
        assertEquals("289", cityId.getText().toString());

        button(screen, offline.getString(R.string.start)).performClick();
        ListView downloaded = offline.findViewById(R.id.localmaplist);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.localmap_layout).getVisibility());
        assertEquals(1, downloaded.getAdapter().getCount());
        View row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("上海市", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("0%", ((TextView) row.findViewById(R.id.ratio)).getText().toString());
        // The display button stays disabled until the city's download is complete.
        assertFalse(row.findViewById(R.id.display).isEnabled());
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("上海市 : 30%", state.getText().toString());

        // A separate MKOfflineMap reads the same download state the screen changes, so the test
        // checks status and ratio through it.
        MKOfflineMap service = new MKOfflineMap();
        button(screen, offline.getString(R.string.offline_stop)).performClick();
        assertEquals(MKOLUpdateElement.SUSPENDED, service.getUpdateInfo(289).status);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // While suspended, the ratio stays at 30 across 3500 ms.
        assertEquals(30, service.getUpdateInfo(289).ratio);
        button(screen, offline.getString(R.string.start)).performClick();
        assertEquals(MKOLUpdateElement.DOWNLOADING, service.getUpdateInfo(289).status);
        // Leaving the screen pauses the shown city's download.
        controller.pause();
        assertEquals(MKOLUpdateElement.SUSPENDED, service.getUpdateInfo(289).status);
        controller.resume();
        button(screen, offline.getString(R.string.start)).performClick();
        ShadowLooper.idleMainLooper(7500, TimeUnit.MILLISECONDS);
        assertEquals("上海市 : 100%", state.getText().toString());
        assertEquals(MKOLUpdateElement.FINISHED, service.getUpdateInfo(289).status);
        // The row is fetched again after each change, because a view built earlier keeps the old
        // values.
        row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals("100%", ((TextView) row.findViewById(R.id.ratio)).getText().toString());
        assertTrue(row.findViewById(R.id.display).isEnabled());

        row = downloaded.getAdapter().getView(0, null, downloaded);
        row.findViewById(R.id.remove).performClick();
        // Removing deletes the city from the downloaded list, leaving it empty.
        assertEquals(0, downloaded.getAdapter().getCount());
    }
}
