package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.ixdafen.rxdrone.ui.fragment.HomeFragment;
import com.ixdafen.rxdrone.ui.activity.OfflineActivity;
import com.ixdafen.rxdrone.ui.widget.SelectDialog;
import com.ixdafen.rxdrone.ui.dialog.VideoFuncDialog;
import com.ixdafen.rxdrone.ui.dialog.RenderDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ListView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.bean.FlightRecord;
import com.google.gson.Gson;
import com.ixdafen.rxdrone.bean.PlayCmd;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.MusicLibraryActivity;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.ui.dialog.CaliMagDialog;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.ui.widget.RectView;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.ixdafen.rxdrone.ui.service.MusicPlayerService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SpeechHelper;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.video.record.LocalRecording;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.DroneStandIn;

/**
 * The flight screen as MainActivity hosts it: the app connects to the stand-in drone, "start
 * flying" on the home screen opens the screen, and each job is done on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {
    private static final String DRONE = "127.0.0.3";
    private DroneStandIn drone;
    private ActivityController<MainActivity> host;
    private MainActivity main;
    private VideoFragment screen;

    @Before
    public void forgetLastTap() throws Exception {
        // The app's double-tap guard keeps its last tap time; each test's clock starts anew.
        java.lang.reflect.Field last = LanguageUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void stop() throws Exception {
        try {
            if (host != null) host.pause().stop().destroy();
        } finally {
            SpeechHelper.release();
            DeviceClientHolder.releaseClient();
            if (drone != null) drone.stop();
        }
    }

    /**
     * Runs the main looper 20 ms at a time until value gives something. The app builds its next
     * frames to the drone on the main looper every 40 ms and its sender thread sends the latest
     * every 40 ms of real time, so each step waits 50 ms for the frames built to go out.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The phone on the drone's Wi-Fi and connected, then "start flying": the flight screen. */
    private VideoFragment startFlying() throws Exception {
        drone = DroneStandIn.start(DRONE, 3456, 3333);
        drone.setLog(null);
        MainApplication app = MainApplication.getInstance();
        MediaStoreFake.install();   // the player plays the drone's RTSP stream on, as a live source
        PrefsUtil.putString(app, "device_host", DRONE);
        PrefsUtil.put(app, "init_code", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0150A8C0; // 192.168.80.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Screens.joinWifi(app);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        main = host.get();
        Screens.linkDrone(main);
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

    /** The live frame the video view shows, or null before the first. */
    private Bitmap shownFrame() {
        Object shown = ((ImageView) field(view(R.id.video_view), "frameView")).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void startFlyingShowsTheDronesLiveFrames() throws Exception {
        startFlying();
        IjkVideoView video = (IjkVideoView) view(R.id.video_view);
        // The stand-in's JPEG frames, decoded by the screen, are what the video view shows.
        Bitmap frame = await(this::shownFrame);
        assertEquals(640, frame.getWidth());
        // The flight screen fills the window, without the tabs; the live player keeps playing.
        assertEquals(View.GONE, main.findViewById(R.id.bottombar).getVisibility());
        assertTrue(video.isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(drone.liveFrames() > 0);
    }

    private void tap(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    /** Confirms the dialog shown last (ConfirmFlightDialog, NotifyDialog's agree button). */
    private void confirm(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** True once the drone got this flight command (0x66-0x68) with this argument. */
    private boolean droneGot(int command, int arg) {
        for (DroneStandIn.Frame f : drone.frames()) {
            if (f.command() == command && f.data().length > 0 && (f.data()[0] & 0xFF) == arg) return true;
        }
        return false;
    }

    /** A private field's value, for state a screen shows only by drawing it. */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's own flying state (what its take-off button does next). */
    private boolean screenFlying() {
        return (Boolean) field(screen, "isFlying");
    }

    @Test
    public void withRtspStateTheVideoViewPlaysTheDronesRtspStream() throws Exception {
        PrefsUtil.getPreferences(MainApplication.getInstance()).edit().putBoolean("rtsp_state", true).commit();
        startFlying();
        IjkVideoView video = (IjkVideoView) view(R.id.video_view);
        // The player (ijkplayer's stand-in, android's player under it) plays the device's RTSP
        // address; the drone is not asked for its frame stream.
        await(video::isPlaying);
        assertEquals("rtsp://" + DRONE + ":554/", String.valueOf(field(video, "uri")));
        assertFalse(drone.commands().stream().anyMatch(c -> c.topic().equals("OPEN_RT_STREAM")));
    }

    @Test
    public void unlockTakeOffSticksAndLandFlyTheDroneAndItsStateShows() throws Exception {
        startFlying();
        // The drone's figures: where it stands, and its full pack, then a low one, as icons.
        ImageView battery = (ImageView) view(R.id.gps_drone_bat_img);
        await(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.bat_green_4);
        assertEquals("Lat:" + DroneStandIn.DEFAULT_LAT, ((TextView) view(R.id.lat_text)).getText().toString());
        assertEquals("Lon:" + DroneStandIn.DEFAULT_LON, ((TextView) view(R.id.lon_text)).getText().toString());
        drone.setBatteryVolts(10);
        await(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.bat_red_1);
        // A GPS drone takes off only once unlocked.
        tap(R.id.video_lock);
        await(() -> droneGot(0x67, 0));
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_unlock)));
        tap(R.id.video_fly);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(main.getString(R.string.take_off), title.getText().toString());
        confirm(R.id.tv_confirm);
        await(drone::isAirborne);
        TextView height = (TextView) view(R.id.gps_drone_height);
        await(() -> !height.getText().toString().equals("H:0m"));

        // The sticks: pitch up on the screen's rocker goes out in the stick frame.
        tap(R.id.video_rocker);
        assertEquals(View.VISIBLE, view(R.id.manualView).getVisibility());
        view(R.id.pitch_up_img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> {
            List<DroneStandIn.Frame> frames = drone.frames();
            DroneStandIn.Frame last = frames.get(frames.size() - 1);
            return last.command() == 0x6A && (last.data()[0] & 0xFF) > 0x80;
        });
        view(R.id.pitch_up_img).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // Flying, the same button lands after its confirmation. A second after each confirmed
        // command the screen clears the command slot (message 2577), which would take a landing
        // given within that second with it; so a second passes first.
        await(() -> screenFlying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(R.id.video_fly);
        assertEquals(main.getString(R.string.con_land),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        confirm(R.id.tv_confirm);
        await(() -> droneGot(0x68, 2));
        await(() -> !drone.isAirborne());
        // Landed, the drone stops its motors: a take-off asks for the unlock again.
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_lock)));
        tap(R.id.video_fly);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.gps_unlock_msg)));
    }

    @Test
    public void headlessSpeedTrimsHoldModeReturnHomeAndEmergencyStopReachTheDrone() throws Exception {
        startFlying();
        tap(R.id.video_headness_hf);
        await(() -> droneGot(0x68, 0x21));
        assertTrue(view(R.id.video_headness_hf).isSelected());

        // Speed steps 60% -> 100% -> 30%.
        tap(R.id.video_speed_hf);
        assertEquals("100%", ((TextView) view(R.id.video_speed_hf)).getText().toString());
        assertEquals(10, main.flightController.getSpeedLevel());

        // Trim steps (2 each) are kept and move their stick's centre.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 3; i++) {
            view(R.id.trim_1).findViewById(R.id.trim_vadd).performClick();
        }
        assertEquals(134, PrefsUtil.getPrefs(main).getInt("trim1", 128));
        await(() -> {
            List<DroneStandIn.Frame> frames = drone.frames();
            DroneStandIn.Frame last = frames.get(frames.size() - 1);
            return last.command() == 0x6A && (last.data()[0] & 0xFF) != 0x80;
        });

        // Hold mode, chosen in GpsCaliDialog: altitude hold goes out as init byte 2.
        tap(R.id.video_gps_mode);
        ShadowDialog.getLatestDialog().findViewById(R.id.cali_acceler).performClick();
        await(() -> droneGot(0x69, 2));
        TextView holdMode = (TextView) view(R.id.video_gps_mode);
        await(() -> main.getString(R.string.althold).contentEquals(holdMode.getText()));

        tap(R.id.video_rth);
        await(() -> droneGot(0x68, 0x08));
        tap(R.id.video_stop);
        DialogFragment stop = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Stop_Tips");
        stop.requireView().findViewById(R.id.tv_agree).performClick();
        await(() -> droneGot(0x68, 0x04));
        assertTrue(view(R.id.video_stop).isSelected());
    }

    @Test
    public void calibrationRunsOnTheDroneFromTheSettingPages() throws Exception {
        startFlying();
        tap(R.id.video_setting);
        assertEquals(View.VISIBLE, view(R.id.view_setting_view).getVisibility());
        // Gyroscope: the drone reports it done, which the screen shows.
        tap(R.id.cali_gyro_btn);
        await(() -> droneGot(0x66, 3));
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_cali_gyro_s)));
        // Accelerometer, then the compass, whose dialog guides the turns.
        tap(R.id.cali_ins_btn);
        await(() -> droneGot(0x66, 1));
        tap(R.id.cali_mag_btn);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("calibration") instanceof CaliMagDialog);
        // The panel closes from its title, or from a tap on the picture beside it.
        tap(R.id.setting_title);
        assertEquals(View.GONE, view(R.id.view_setting_view).getVisibility());
        tap(R.id.video_setting);
        tap(R.id.video_playerview);
        assertEquals(View.GONE, view(R.id.view_setting_view).getVisibility());
    }

    /**
     * The map brought to where the phone is, as the screen lets a user: the phone located, the
     * small map zoomed in by double taps, then enlarged, made small (it follows the phone) and
     * enlarged again.
     */
    private RxMapView mapAtThePhone() {
        RxMapView map = (RxMapView) view(R.id.rxmap);
        Screens.phoneAt(main, DroneStandIn.DEFAULT_LAT, DroneStandIn.DEFAULT_LON);
        for (int i = 0; i < 30; i++) Screens.touch(map, 100, 60);
        tap(R.id.gps_views);
        tap(R.id.gps_views);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(R.id.gps_views);
        assertEquals(View.VISIBLE, view(R.id.video_gps_map).getVisibility());
        tap(R.id.video_map_fine);
        return map;
    }

    /** A finger tap on the map at a point of it (dp), which it takes once no second tap follows. */
    private static void touch(View map, float x, float y) {
        Screens.touch(map, x, y);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void followAndWaypointsAreSentFromTheMap() throws Exception {
        startFlying();
        RxMapView map = mapAtThePhone();
        assertEquals(View.VISIBLE, view(R.id.video_map_fine_ll).getVisibility());

        // Follow around a point picked on the map.
        tap(R.id.video_planemap_fine);
        touch(map, 400, 100);
        tap(R.id.video_map_upload);
        await(() -> drone.frames().stream().anyMatch(f -> f.command() == 0x6E));
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_surround_s)));

        // Waypoints picked on the map, near the phone; one too far from it is refused.
        tap(R.id.video_phonemap_fine);
        touch(map, 300, 130);
        touch(map, 500, 130);
        touch(map, 100, 100);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.out_fly)));
        assertEquals(2, map.waypoints.size());
        assertEquals(DroneStandIn.DEFAULT_LAT, map.waypoints.get(0).latitude, 0.001);
        tap(R.id.video_map_upload);
        DroneStandIn.Frame route = await(() -> drone.frames().stream()
                .filter(f -> f.command() == 0x6C).findFirst().orElse(null));
        assertEquals(2, route.data()[0]);
        await(() -> ShadowToast.showedToast(main.getString(R.string.gps_waypoint_setsucc)));
    }

    @Test
    public void gestureKeyFramesAReportedPalmAndVisionKeyTogglesTracking() throws Exception {
        startFlying();
        await(this::shownFrame);
        // The gesture key starts the palm detector; a palm it reports is framed on the picture.
        tap(R.id.video_gesture);
        assertEquals(main.getString(R.string.start_palm), ShadowToast.getTextOfLatestToast());
        // The stand-in detector reports the palm given here for one frame and the screen posts it;
        // a frame without one clears it again. So it is given again until the screen frames it.
        ZHThinkjoyGesture engine = ZHThinkjoyGesture.getInstance(main);
        RectView frame = (RectView) view(R.id.rect_view);
        await(() -> {
            engine.setResult(List.of(new GestureInfo(0, new Point(100, 50), new Point(200, 150))));
            return ((Rect) field(frame, "rect")).width() > 0;
        });
        assertEquals(View.VISIBLE, frame.getVisibility());

        // Body tracking: the vision key stops the running detector, then starts it tracking.
        tap(R.id.video_body);
        assertEquals(main.getString(R.string.stop_vision), ShadowToast.getTextOfLatestToast());
        tap(R.id.video_body);
        assertEquals(main.getString(R.string.start_vision), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.video_body).isSelected());
    }

    @Test
    public void photosGoToTheDronesCardOrWithoutOneAreTakenFromTheLiveStream() throws Exception {
        startFlying();
        await(this::shownFrame);
        tap(R.id.video_takephoto);
        await(() -> drone.cardFiles().stream().anyMatch(f -> !f.video()));

        // No card in the drone: the phone keeps a frame of the live stream (PhotoRecorder) and
        // shows its thumbnail.
        drone.setCardInserted(false);
        await(() -> !MainApplication.getInstance().isMediaReady());
        tap(R.id.video_takephoto);
        String path = await(() -> {
            String p = (String) field(screen, "lastPhotoPath");
            return p == null || p.isEmpty() ? null : p;
        });
        await(() -> MediaStoreFake.scanned(new File(path)));
        assertTrue(new File(path).length() > 0);
        assertTrue(path.startsWith(StoragePaths.cameraPath));
        await(() -> view(R.id.gesture_thum).getVisibility() == View.VISIBLE);
        assertEquals(1, drone.cardFiles().size());

        // With a filter on, the photo is the filtered frame shown.
        tap(R.id.video_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.render_three).performClick();
        tap(R.id.video_takephoto);
        String filtered = await(() -> path.equals(field(screen, "lastPhotoPath")) ? null : (String) field(screen, "lastPhotoPath"));
        await(() -> MediaStoreFake.scanned(new File(filtered)));
    }

    /** True once the drone got this control command with these params (as strings). */
    private boolean droneGot(String topic, String param, String value) {
        return drone.commands().stream().anyMatch(c -> c.topic().equals(topic)
                && value.equals(String.valueOf(c.params().get(param))));
    }

    @Test
    public void recordingIsMadeOnThePhoneAndOnTheDronesCard() throws Exception {
        startFlying();
        await(this::shownFrame);
        tap(R.id.video_takevideo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(LocalRecording.INSTANCE.isRecording());
        await(() -> droneGot("VIDEO_CTRL", "status", "1"));
        // The drone's answer tells the app its card records: the next key then stops it.
        await(DeviceRecording.INSTANCE::isRecording);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((TextView) view(R.id.tvRecTime)).getText().toString().matches("00:0[1-9]"));

        // The record key again: the card's clip is saved and the phone's file is written.
        tap(R.id.video_takevideo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> drone.cardFiles().stream().anyMatch(DroneStandIn.CardFile::video));
        assertFalse(LocalRecording.INSTANCE.isRecording());
        String[] files = new File(StoragePaths.cameraPath).list((dir, name) -> name.startsWith("REC_"));
        assertEquals(1, files.length);
    }

    @Test
    public void playbackWhileRecordingAsksToStopTheRecordingFirst() throws Exception {
        startFlying();
        await(this::shownFrame);
        tap(R.id.video_takevideo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(R.id.video_folder);
        DialogFragment stop = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Stop_local_recording");
        stop.requireView().findViewById(R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(LocalRecording.INSTANCE.isRecording());
        ShadowActivity.IntentForResult playback = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlaybackActivity.class.getName(), playback.intent.getComponent().getClassName());
        // Back from playback (request 4135) the screen asks the drone for its files again.
        shadowOf(main).receiveResult(playback.intent, Activity.RESULT_OK, new Intent());
        await(() -> drone.commands().stream().filter(c -> c.topic().equals("MEDIA_FILES")).count() > 1);
    }

    /** The last service intent the app started for this service, or null. */
    private static Intent lastStarted(Class<?> service) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(MainApplication.getInstance()).getNextStartedService()) != null) {
            if (service.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    @Test
    public void aSongChosenForARecordingPlaysAlongAndIsMergedIntoIt() throws Exception {
        startFlying();
        await(this::shownFrame);
        tap(R.id.iv_music_func_btn);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MusicLibraryActivity.class.getName(), pick.intent.getComponent().getClassName());
        Song song = new Song();
        song.title = "Faded";
        song.path = new File(StoragePaths.musicPath, "Faded.mp3").getPath();
        song.duration = 3000;
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", song));
        assertEquals("Faded", ((TextView) view(R.id.tv_music_name)).getText().toString());

        // Recording plays the song and counts its length down.
        tap(R.id.video_takevideo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent play = lastStarted(MusicPlayerService.class);
        assertEquals(PlayCmd.Type.start, play.getSerializableExtra("CMD"));
        assertEquals(song.path, play.getStringExtra("DATA"));
        assertEquals(View.VISIBLE, view(R.id.total_time).getVisibility());
        // At the song's end the recording stops and the song is merged into its file.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(LocalRecording.INSTANCE.isRecording());
        assertEquals(View.VISIBLE, view(R.id.export_progress).getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await(() -> view(R.id.export_progress).getVisibility() == View.GONE);
    }

    @Test
    public void theIntercomTurnsTheDronesTalkBackOnAndOff() throws Exception {
        startFlying();
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.voice_control);
        await(() -> droneGot("RT_TALK_CTL", "status", "1"));
        await(() -> (Boolean) field(screen, "talking"));
        tap(R.id.voice_control);
        await(() -> droneGot("RT_TALK_CTL", "status", "0"));
        await(() -> !(Boolean) field(screen, "talking"));
    }

    @Test
    public void aFilterPickedInRenderDialogColoursTheLiveFrames() throws Exception {
        startFlying();
        await(this::shownFrame);
        tap(R.id.video_filter);
        Dialog render = ShadowDialog.getLatestDialog();
        assertTrue(render instanceof RenderDialog);
        ImageView frames = (ImageView) field(view(R.id.video_view), "frameView");
        render.findViewById(R.id.render_three).performClick();
        assertNotNull(frames.getColorFilter());
        render.findViewById(R.id.render_one).performClick();
        assertNull(frames.getColorFilter());
    }

    /** Opens the feature grid and picks the item of this title a moment later. */
    private void pickInGrid(int titleId) {
        tap(R.id.video_pastime);
        Dialog grid = ShadowDialog.getLatestDialog();
        assertTrue(grid instanceof VideoFuncDialog);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView items = grid.findViewById(R.id.mGridRecyclerView);
        View item = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.text_title);
            if (title != null && main.getString(titleId).contentEquals(title.getText())) {
                item = items.getChildAt(i);
            }
        }
        assertNotNull(item);
        item.performClick();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertFalse(grid.isShowing());
    }

    @Test
    public void theFeatureGridTurnsOnWhatIsPickedInIt() throws Exception {
        startFlying();
        pickInGrid(R.string.nohead_mode);
        await(() -> droneGot(0x68, 0x21));
        assertTrue(view(R.id.video_headness_hf).isSelected());
        // The camera angle turns the screen; the palm photo starts the palm detector.
        int orientation = main.getRequestedOrientation();
        pickInGrid(R.string.port_camera);
        assertNotEquals(orientation, main.getRequestedOrientation());
        pickInGrid(R.string.take_palm);
        assertEquals(main.getString(R.string.start_palm), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWaypointsStandingTimeIsEnteredAndSentWithIt() throws Exception {
        startFlying();
        RxMapView map = mapAtThePhone();
        tap(R.id.video_phonemap_fine);
        touch(map, 400, 100);
        assertEquals(1, map.waypoints.size());

        tap(R.id.waypoint_time);
        DialogFragment entry = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("input_content_dialog");
        assertNotNull(entry);
        ((TextView) entry.requireView().findViewById(R.id.dialog_edit_text)).setText("200");
        entry.requireView().findViewById(R.id.dialog_input_confirm_btn).performClick();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(200, map.waypoints.get(map.waypointIndex).getMode());
        assertTrue(((TextView) view(R.id.waypoint_time)).getText().toString().endsWith("200.0s"));

        tap(R.id.video_map_upload);
        DroneStandIn.Frame route = await(() -> drone.frames().stream()
                .filter(f -> f.command() == 0x6C).findFirst().orElse(null));
        assertEquals(1, route.data()[0]);
        assertEquals((byte) 200, route.data()[10]);
    }

    @Test
    public void theResolutionPickedOpensTheLiveStreamAgainAtIt() throws Exception {
        startFlying();
        await(this::shownFrame);
        assertTrue(droneGot("OPEN_RT_STREAM", "w", "1280"));
        tap(R.id.adjust_rts_resolution);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof SelectDialog);
        ListView rows = picker.findViewById(R.id.select_dialog_listview);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertFalse(picker.isShowing());
        await(() -> drone.commands().stream().anyMatch(c -> c.topic().equals("CLOSE_RT_STREAM")));
        await(() -> droneGot("OPEN_RT_STREAM", "w", "1920") && droneGot("OPEN_RT_STREAM", "h", "1080"));
        assertEquals(2, LanguageUtil.getResolutionIndex());
        // The live stream comes back.
        await(() -> SpeechHelper.getRealtimeStream(null) != null && SpeechHelper.getRealtimeStream(null).isReceiving());
    }

    @Test
    public void theOfflineMapsOpenFromTheMap() throws Exception {
        startFlying();
        tap(R.id.gps_views);
        assertEquals(View.VISIBLE, view(R.id.dl_offline).getVisibility());
        tap(R.id.dl_offline);
        Intent offline = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), offline.getComponent().getClassName());
        Robolectric.buildActivity(OfflineActivity.class, offline).setup();
    }

    @Test
    public void backGoesHomeAndTheFlightIsListedInTheFlightRecords() throws Exception {
        startFlying();
        MainApplication app = MainApplication.getInstance();
        tap(R.id.video_lock);
        tap(R.id.video_fly);
        confirm(R.id.tv_confirm);
        await(drone::isAirborne);
        await(() -> app.flightRecord.startTime != 0);
        // A minute of flight.
        app.flightRecord.startTime -= 60_000;
        File log = new File(StoragePaths.recordPath, "Flight.txt");
        log.delete();

        tap(R.id.video_back);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Object home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertTrue(home instanceof HomeFragment && ((HomeFragment) home).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottombar).getVisibility());
        assertTrue(log.exists());
        // One JSON line per flight, with its length in seconds.
        String row = new String(java.nio.file.Files.readAllBytes(log.toPath())).trim();
        int seconds = new Gson().fromJson(row, FlightRecord.class).getDuration();
        assertTrue(row, seconds >= 60 && seconds < 120);
        // The personal centre lists it, and deletes it.
        RecyclerView records = Screens.flightRecords(main);
        assertEquals(1, records.getAdapter().getItemCount());
        Activity page = (Activity) records.getContext();
        Screens.tap(page, R.id.device_to_policy);
        Screens.tap(page, R.id.toolbar_action);
        assertEquals(0, records.getAdapter().getItemCount());
        assertTrue(FileIoUtils.readJsonLines(StoragePaths.recordPath, "Flight.txt").isEmpty());
    }
}
