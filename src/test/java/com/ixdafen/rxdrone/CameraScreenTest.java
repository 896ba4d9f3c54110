package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdafen.rxdrone.bean.CaptureSettings;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.dialog.InputContentDialog;
import com.ixdafen.rxdrone.ui.fragment.VideoIcatchFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.FileBrowserFragment;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import standin.CameraStandIn;
import standin.DroneStandIn;

/**
 * The camera flight screen (VideoIcatchFragment) from the home screen: on the camera's Wi-Fi
 * (gateway 192.168.1.1) the first "start flying" opens the camera link, the device_host setting
 * pointing it at the stand-in camera, and the second opens the screen; the drone at the same
 * address flies by the stand-in drone.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    // Another loopback address than the app's, so the drone's replies reach the app's UDP port.
    private static final String HOST = "127.0.0.2";
    private CameraStandIn camera;
    private DroneStandIn drone;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private VideoIcatchFragment screen;

    @Before
    public void open() throws Exception {
        PcmAvcDecoder.register();
        MediaStoreFake.install();
        camera = CameraStandIn.start(HOST, CameraStandIn.DEFAULT_PORT);
        camera.setLog(null);
        drone = DroneStandIn.start(HOST, 3456, 3333);
        drone.setLog(null);
        MainApplication app = MainApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefsUtil.putString(app, "device_host", HOST);
        PrefsUtil.put(app, "init_code", true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1, as DhcpInfo keeps it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();

        Screens.tap(main, R.id.go_to_video);
        Screens.await(() -> app.deviceReady);
        Screens.tap(main, R.id.go_to_video);
        screen = (VideoIcatchFragment) main.getSupportFragmentManager()
                .findFragmentByTag(VideoIcatchFragment.class.getSimpleName());
        // The picture's surface comes up, as the system brings it once the view is laid out.
        TextureView surface = texture(main.findViewById(R.id.video_view));
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        Screens.await(() -> camera.frameCount() > 1);
        // The app asks the drone for its key until the screen's first control reset (a second
        // after a tap); the drone reports its state only once it has been asked.
        awaitDrone(0x64, 1);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        Screens.reset();
        camera.stop();
        drone.stop();
    }

    private static TextureView texture(View view) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextureView) return (TextureView) group.getChildAt(i);
        }
        throw new AssertionError("no surface");
    }

    /**
     * Waits until the drone got a frame of this command with these data bytes. The app builds its
     * frames on the main looper and sends them on its own thread; the app's clock runs no faster
     * than the real one here, so a command the app clears a second later goes out first.
     */
    private void awaitDrone(int command, int... data) throws InterruptedException {
        byte[] want = new byte[data.length];
        for (int i = 0; i < data.length; i++) want[i] = (byte) data[i];
        for (int i = 0; i < 1000; i++) {
            if (drone.frames().stream().anyMatch(f -> f.command() == command && Arrays.equals(f.data(), want))) return;
            idle(10);
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void previewRunsFromTheHomeScreen() {
        assertTrue(camera.isStreaming());
        assertTrue(camera.requests().contains("START H264 320 240 10 500000 0 0"));
        assertEquals(2, camera.previewMode());
        assertEquals(View.GONE, main.findViewById(R.id.bottombar).getVisibility());
    }

    @Test
    public void photoKeyHasTheCameraTakeAPhoto() throws Exception {
        int files = camera.files().size();
        int photos = jpegs(new File(StoragePaths.cameraPath)).length;
        Screens.tap(main, R.id.video_take_photo);
        Screens.await(() -> camera.files().size() == files + 1);
        // Other toasts (the drone's GPS fix) may come in between.
        Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        awaitPhoneCopy(photos);
    }

    @Test
    public void recordKeyStartsAndStopsTheCamerasRecording() throws Exception {
        int files = camera.files().size();
        Screens.tap(main, R.id.video_take_video);
        Screens.await(camera::isRecording);
        Screens.tap(main, R.id.video_take_video);
        Screens.await(() -> !camera.isRecording());
        assertEquals(2, camera.files().get(files).type());
    }

    @Test
    public void gesturePhotoCountsDownThenTakesThePhoto() throws Exception {
        int files = camera.files().size();
        int photos = jpegs(new File(StoragePaths.cameraPath)).length;
        main.sendBroadcast(new Intent("com.rxdrone_take_photo").putExtra("com.rxdrone_count_video", true));
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_con_time).getVisibility());
        idle(3100);
        Screens.await(() -> camera.files().size() == files + 1);
        awaitPhoneCopy(photos);
    }

    /**
     * The photo key also keeps the shown picture on the phone; waits until the phone has one more
     * photo than before and its media scanner has them all (a scan ending after the test would
     * call back into the torn-down app).
     */
    private static void awaitPhoneCopy(int before) throws InterruptedException {
        File dir = new File(StoragePaths.cameraPath);
        Screens.await(() -> jpegs(dir).length > before && Arrays.stream(jpegs(dir)).allMatch(MediaStoreFake::scanned));
    }

    /** Opens the settings panel at page (0 limits, 1 controls, 2 camera). */
    private void settings(int page) {
        Screens.tap(main, R.id.video_setting);
        ((ViewPager) main.findViewById(R.id.viewpager_setting)).setCurrentItem(page, false);
        idle(100);
    }

    @Test
    public void stabilisationSwitchSetsTheCameraAndRestartsThePreview() throws Exception {
        // The app setting that offers stabilisation (the settings screens set it).
        MainApplication.getInstance().eisEnabled = true;
        long starts = camera.requests().stream().filter(r -> r.startsWith("START")).count();
        settings(2);
        Screens.tap(main, R.id.pv_user_eis_sb);
        Screens.await(() -> camera.property(55076) == 1);
        Screens.await(() -> MainApplication.getInstance().cameraOpened);
        Screens.await(() -> camera.requests().stream().filter(r -> r.startsWith("START")).count() > starts);
    }

    @Test
    public void isoBarSetsTheCamerasSensitivity() throws Exception {
        settings(2);
        ((SeekBar) main.findViewById(R.id.pv_seekbar_iso)).setProgress(3);
        Screens.await(() -> camera.property(20496) == 1);
        assertEquals("800", ((TextView) main.findViewById(R.id.pv_tv_iso)).getText().toString());
    }

    @Test
    public void holdModePickerSendsTheChosenMode() throws Exception {
        Screens.tap(main, R.id.video_gps_mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(R.id.confirm_cali_group);
        options.getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        awaitDrone(0x69, 4);
    }

    @Test
    public void takeOffNeedsTheUnlockAndASlideAndTheFlightIsRecorded() throws Exception {
        Screens.tap(main, R.id.video_fly);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.gps_unlock_msg)));
        Screens.tap(main, R.id.video_lock);
        Screens.tap(main, R.id.video_fly);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View slide = dialog.findViewById(R.id.slide_view);
        slide.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 400, 60);
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 399, 30, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 399, 30, 0));
        awaitDrone(0x68, 1);
        // Flying, the screen's flight record runs; after a minute of it, back: the personal
        // centre lists the flight.
        MainApplication app = MainApplication.getInstance();
        Screens.await(() -> app.flightRecord.startTime != 0);
        app.flightRecord.startTime -= 60_000;
        new java.io.File(StoragePaths.recordPath, "Flight.txt").delete();
        Screens.tap(main, R.id.video_back);
        assertEquals(1, Screens.flightRecords(main).getAdapter().getItemCount());
    }

    @Test
    public void compassCalibrationOpensItsDialog() throws Exception {
        settings(0);
        Screens.tap(main, R.id.cali_mag_btn);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("calibration"));
    }

    @Test
    public void gpsFollowSendsThePhonesPositionAgainOnceTheScreenIsBack() throws Exception {
        // The circle menu's top item, GPS follow.
        Screens.tap(main, R.id.video_menu);
        idle(600);
        View menu = main.findViewById(R.id.circle_image_view);
        float r = Math.min(menu.getWidth(), menu.getHeight()) / 2f;
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, menu.getWidth() / 2f, menu.getHeight() / 2f - r * 0.9f, 0));
        idle(10);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.start_gps_follow)));
        controller.pause().resume();
        Screens.phoneAt(main, 51.5, -0.1);
        Predicate<DroneStandIn.Frame> there = f -> f.command() == 0x6D
                && Math.abs(ByteBuffer.wrap(f.data()).order(ByteOrder.LITTLE_ENDIAN).getInt(0) - 515000000) < 1000;
        for (int i = 0; i < 300 && drone.frames().stream().noneMatch(there); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(drone.frames().stream().anyMatch(there));
    }

    @Test
    public void waypointTimeIsEnteredInItsDialog() throws Exception {
        RxMapView map = main.findViewById(R.id.rxmap);
        // A waypoint the user set on the map, selected.
        map.waypoints.add(new CaptureSettings(0, 22.5, 113.9, (byte) 1, (byte) 10));
        map.waypointIndex = 0;
        Screens.tap(main, R.id.waypoint_time);
        InputContentDialog dialog = (InputContentDialog) main.getSupportFragmentManager()
                .findFragmentByTag("input_content_dialog");
        ((EditText) dialog.getView().findViewById(R.id.dialog_edit_text)).setText("12");
        dialog.getView().findViewById(R.id.dialog_input_confirm_btn).performClick();
        assertEquals(12, map.waypoints.get(0).getMode());

        // Uploaded with its height (level 10) and that time.
        map.waypointMode = true;
        Screens.tap(main, R.id.video_map_upload);
        for (int i = 0; i < 500 && drone.frames().stream().noneMatch(f -> f.command() == 0x6C); i++) {
            idle(10);
            Thread.sleep(10);
        }
        byte[] route = drone.frames().stream().filter(f -> f.command() == 0x6C).findFirst().get().data();
        assertEquals(10, route[9]);
        assertEquals(12, route[10]);
    }

    @Test
    public void musicPickedInTheLibraryIsLaidUnderTheRecording() throws Exception {
        Screens.tap(main, R.id.iv_music_func_btn);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        Song song = new Song();
        song.title = "s15";
        song.duration = 15000;
        song.path = "/music/s15.mp3";
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", song));
        assertEquals("s15", ((TextView) main.findViewById(R.id.tv_music_name)).getText().toString());
        // Its key now takes the song off again.
        Screens.tap(main, R.id.iv_music_func_btn);
        assertEquals(main.getString(R.string.select_music), ((TextView) main.findViewById(R.id.tv_music_name)).getText().toString());
    }

    @Test
    public void offlineMapsOpen() throws Exception {
        Screens.tap(main, R.id.dl_offline);
        assertEquals(OfflineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryOpensThroughTheBottomBarWithTheCardsPhotosAndVideos() throws Exception {
        Screens.tap(main, R.id.video_folder);
        FileBrowserFragment card = GalleryHarness.page((ContainerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container), 2);
        Screens.await(() -> GalleryHarness.shown(GalleryHarness.days(card)) == 2);
        // The photo comes from the card through the camera.
        GalleryHarness.thumb(card, 0, GalleryHarness.days(card).getDates().get(0).files.get(0).isVideo() ? 1 : 0).performClick();
        File saved = new File(StoragePaths.cameraPath, "JPG_IMG_0001.JPG");
        Screens.await(saved::isFile);
        assertTrue(camera.requests().contains("GET /DCIM/100MEDIA/IMG_0001.JPG"));
    }

    /** Opens the function menu and picks the inner ring's icon at dx from its centre. */
    private View menuItem(int dx) {
        Screens.tap(main, R.id.video_menu);
        View menu = main.findViewById(R.id.circle_image_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.layout(0, 0, 240, 240);
        idle(600);   // the menu takes a choice only 500 ms after the last one
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120 + dx, 120, 0));
        return menu;
    }

    @Test
    public void vrItemOfTheMenuFillsTheViewWithThePicture() throws Exception {
        View menu = menuItem(43);   // right-hand: the VR view (item 101)
        ImageView picture = null;
        ViewGroup video = main.findViewById(R.id.video_view);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof ImageView) picture = (ImageView) video.getChildAt(i);
        }
        assertEquals(ImageView.ScaleType.CENTER_CROP, picture.getScaleType());
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** The panorama item of the menu, its first choice, and the small preview where frames are taken. */
    private void startPanorama() {
        menuItem(-43);   // left-hand: the panorama (item 103)
        ShadowDialog.getLatestDialog().findViewById(R.id.cali_acceler).performClick();
        Screens.tap(main, R.id.gps_views);   // the small preview, where the photo key takes frames
    }

    /** The photo key, as the gesture detector sends it without a countdown; waits for a new JPEG in one of dirs, and for the photos' scans. */
    private void photoKey(File... dirs) throws Exception {
        int[] before = Arrays.stream(dirs).mapToInt(d -> jpegs(d).length).toArray();
        main.sendBroadcast(new Intent("com.rxdrone_take_photo").putExtra("com.rxdrone_count_video", false));
        idle(700);
        Screens.await(() -> {
            for (int i = 0; i < dirs.length; i++) if (jpegs(dirs[i]).length > before[i]) return true;
            return false;
        });
        // A photo (not a panorama frame) is done once the phone's media scanner has it.
        Screens.await(() -> Arrays.stream(jpegs(new File(StoragePaths.cameraPath))).allMatch(MediaStoreFake::scanned));
    }

    @Test
    public void panoramaTakesFramesOfThePreviewAndMergesThem() throws Exception {
        startPanorama();
        File photos = new File(StoragePaths.cameraPath);
        File frames = new File(StoragePaths.cachePath);
        int before = jpegs(photos).length;
        RecyclerView listed = main.findViewById(R.id.video_pano_photo);
        for (int shot = 1; shot <= 15; shot++) {
            photoKey(frames);
            // Each frame's own thread hands it to the stitcher, then lists it (the 15th merges
            // them); the next key waits for that, as a second frame meanwhile would join them.
            int taken = shot;
            Screens.await(() -> listed.getAdapter().getItemCount() != taken - 1);
        }
        Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        Screens.await(() -> jpegs(frames).length == 0);
        // 15 frames of 320x240, each cropped to its middle 160x210, side by side.
        Bitmap pano = BitmapFactory.decodeFile(jpegs(photos)[before].getPath());
        assertEquals(15 * 160, pano.getWidth());
        assertEquals(210, pano.getHeight());
        // The camera's picture, a gradient brightening to the right, in each of them.
        assertTrue(Color.green(pano.getPixel(150, 100)) - Color.green(pano.getPixel(10, 100)) > 30);
    }

    @Test
    public void panoramaItemAgainDropsTheFramesAndThePhotoKeyTakesPhotosAgain() throws Exception {
        startPanorama();
        File frames = new File(StoragePaths.cachePath);
        Screens.tap(main, R.id.video_take_photo);   // the screen's photo key takes a frame too
        Screens.await(() -> jpegs(frames).length == 1);
        photoKey(frames);
        menuItem(-43);
        assertEquals(0, jpegs(frames).length);
        File photos = new File(StoragePaths.cameraPath);
        int before = jpegs(photos).length;
        photoKey(photos, frames);
        assertEquals(before + 1, jpegs(photos).length);
        assertEquals(0, jpegs(frames).length);
    }

    private static File[] jpegs(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg") || name.endsWith(".JPG"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    @Test
    public void returnHomeGoesToTheDrone() throws Exception {
        Screens.tap(main, R.id.video_rth);
        awaitDrone(0x68, 8);
    }
}
