/*
 * Drives the personal centre's settings screen under Robolectric and checks that each action
 * reaches its effect: firmware sent to the drone's board, to its Wi-Fi module and to the camera's
 * card, choices saved to preferences and read by other screens, and a cache folder emptied. Each
 * firmware test first links the activity to a device program on loopback. It then waits for the
 * save-success toast before checking what that device received.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.StoragePaths;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.CameraStandIn;
import standin.DroneStandIn;

import java.io.File;
import java.nio.file.Files;

/** The settings of the personal centre (UserSettingFragment), reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    /**
     * Tests that must link a device before the screen opens make these two taps themselves
     * instead, after linking.
     */
    private static MainActivity openSettings() {
        MainActivity main = Screens.main();
        Screens.tap(main, R.id.home_personal_center);
        Screens.tap(main, R.id.rb_user_setting);
        return main;
    }

    @Test
    public void gpsFirmwareGoesToTheBoardFrameByFrame() throws Exception {
        MainActivity main = Screens.main();
        Screens.linkStandIn(main);
        // The drone's board: the image's type, an older version.
        Screens.await(() -> MainApplication.getInstance().swVersion == 6);
        Screens.tap(main, R.id.home_personal_center);
        Screens.tap(main, R.id.rb_user_setting);
        // The label joins the board's type and version with a dash; version 6 is the swVersion
        // awaited above.
        assertEquals("258-6", ((TextView) main.findViewById(R.id.tv_user_gps_version)).getText().toString());
        TextView latest = main.findViewById(R.id.tv_user_gps_version_lastest);
        // The image's own type and version, read off its tail.
        Screens.await(() -> "258-7".equals(latest.getText().toString()));

        // Tapping the newer version starts the upload, and the success toast marks its end.
        Screens.tap(main, R.id.tv_user_gps_version_lastest);
        Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        // The board took the whole image, block by block, and has its version now.
        int size = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.copter_lock)).length;
        assertTrue(Screens.droneLog.toString().contains("board update done: " + size + " bytes, version 7"));
    }

    /** Picks an entry of the single-choice dialog the app shows last. */
    private static void choose(int position) {
        // The cast needs the androidx AlertDialog; a platform dialog would fail here with
        // ClassCastException.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void choicesReachTheScreensThatReadThem() {
        MainActivity main = openSettings();
        Screens.tap(main, R.id.tv_portrait_name);
        choose(1);
        // The -1 default makes a missing key fail the check rather than read as 0.
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("portrait_code", -1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // A freshly built GenericActivity asks for portrait too, so the setting reaches screens
        // opened after it was changed, not only the one already open.
        GenericActivity page = Robolectric.buildActivity(GenericActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        Screens.tap(main, R.id.tv_map_name);
        choose(1);
        assertFalse(MainApplication.isUseBaiduMap);
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("map_code", -1));

        Screens.tap(main, R.id.rb_set_hand_right);
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("rocker_code", -1));
        // With true as the default, this check only passes if the tap stored false.
        Screens.tap(main, R.id.sb_user_sound);
        assertFalse(PrefsUtil.getPrefs(main).getBoolean("sound_code", true));

        ListView languages = main.findViewById(R.id.rv_user_language_recyclerview);
        String english = main.getString(R.string.language_english_us);
        // Clicks each entry whose value equals the English label; if none matches, language_code
        // stays null and the next check fails.
        for (int i = 0; i < languages.getCount(); i++) {
            if (english.equals(((com.ixdafen.rxdrone.bean.SwitchItem) languages.getItemAtPosition(i)).getValue())) {
                languages.performItemClick(null, i, i);
            }
        }
        assertEquals("5", PrefsUtil.getPrefs(main).getString("language_code", null));
        // The label is read only after the main looper has run its queued tasks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(english, ((TextView) main.findViewById(R.id.tv_language_name)).getText().toString());
    }

    @Test
    public void clearingACacheEmptiesItsFolder() throws Exception {
        MainActivity main = openSettings();
        File photo = new File(StoragePaths.picturesPath, "p.jpg");
        // 5000 zero bytes, so the cache is non-empty before the tap and "0KB" shows it emptied.
        Files.write(photo.toPath(), new byte[5000]);
        Screens.tap(main, R.id.iv_clear_photo);
        assertFalse(photo.exists());
        assertTrue(((TextView) main.findViewById(R.id.tv_user_cache_photo)).getText().toString().contains("0KB"));
    }

    @Test
    public void cameraFirmwareIsUploadedToTheCard() throws Exception {
        CameraStandIn camera = CameraStandIn.start("127.0.0.2", CameraStandIn.DEFAULT_PORT);
        camera.setLog(null);
        try {
            // What the app does on the camera's Wi-Fi (MainActivity.connectToCamera).
            assertTrue(ConnectionManager.getInstance().createConnection(0, "127.0.0.2", "", 0, CameraStandIn.DEFAULT_PORT).open());
            MainActivity main = Screens.main();
            // Set before the settings open, so the screen reads its versions from the camera.
            MainApplication.getInstance().isPancam = true;
            Screens.tap(main, R.id.home_personal_center);
            Screens.tap(main, R.id.rb_user_setting);
            // CameraStandIn's VERSION answers "1.0.0 20240101" until a firmware image arrives.
            assertEquals("1.0.0", ((TextView) main.findViewById(R.id.tv_user_wifi_version)).getText().toString());
            assertEquals("2.0.0", ((TextView) main.findViewById(R.id.tv_user_wifi_version_lastest)).getText().toString());

            Screens.tap(main, R.id.tv_user_wifi_version_lastest);
            Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
            byte[] image = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.sphost));
            // The camera keys PUT files by the path given in the request, here a bare
            // "sphost.BRN"; orElseThrow fails the test if no file has that path.
            assertArrayEquals(image, camera.files().stream().filter(f -> f.path().equals("sphost.BRN"))
                    .findFirst().orElseThrow().data());
            // The settings opened again: the camera runs the new version.
            MainActivity again = openSettings();
            // After the upload, VERSION answers the text between the image's first space and its
            // "@".
            assertEquals("2.0.0", ((TextView) again.findViewById(R.id.tv_user_wifi_version)).getText().toString());
        } finally {
            // Closes the server socket and every open link, so the port is free for later tests.
            camera.stop();
        }
    }

    @Test
    public void wifiModuleFirmwareGoesToTheDeviceOverFtp() throws Exception {
        MainActivity main = Screens.main();
        DroneStandIn drone = Screens.linkStandIn(main);
        // The device's description names its chip and its older Wi-Fi module firmware.
        Screens.await(() -> MainApplication.getInstance().wifiUpdateAvailable);
        Screens.tap(main, R.id.home_personal_center);
        Screens.tap(main, R.id.rb_user_setting);
        // Read from the device's description, not from a file in the app.
        assertEquals("63.13.V82275T20.HFGPS", ((TextView) main.findViewById(R.id.tv_user_wifi_version)).getText().toString());

        Screens.tap(main, R.id.tv_user_wifi_version_lastest);
        Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        byte[] firmware = IOUtils.toByteArray(main.getAssets().open("JL_AC54.bfu"));
        // The module's firmware comes from the app's assets, and the copy written under the
        // drone's HTTP root must match it byte for byte.
        assertArrayEquals(firmware, Files.readAllBytes(new File(drone.http().root(), "JL_AC54.bfu").toPath()));
        // The description now carries T21 where it carried T20 before the upload.
        assertTrue(drone.http().deviceDesc().contains("\"firmware_version\":\"63.13.V82275T21.HFGPS\""));
    }
}
