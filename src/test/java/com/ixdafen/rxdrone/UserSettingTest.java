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
import com.ixdafen.rxdrone.util.UdpClient;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The settings of the personal centre (UserSettingFragment), reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    private static MainActivity openSettings() {
        MainActivity main = Screens.main();
        Screens.tap(main, R.id.home_personal_center);
        Screens.tap(main, R.id.rb_user_setting);
        return main;
    }

    @Test
    public void gpsFirmwareGoesToTheBoardFrameByFrame() throws Exception {
        try (DevicePeers.JieLi device = new DevicePeers.JieLi(r -> null);
             DevicePeers.Gps gps = new DevicePeers.Gps(0x0102, 3)) {
            MainActivity main = Screens.main();
            Screens.connect(device);
            UdpClient.getInstance().setRemotePort(gps.port());
            Screens.tap(main, R.id.home_personal_center);
            Screens.tap(main, R.id.rb_user_setting);
            TextView latest = main.findViewById(R.id.tv_user_gps_version_lastest);
            // The image's own type and version, read off its tail.
            Screens.await(() -> "258-7".equals(latest.getText().toString()));

            Screens.tap(main, R.id.tv_user_gps_version_lastest);
            Screens.await(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

            byte[] image = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.copter_lock));
            assertEquals(image.length, gps.size);
            assertArrayEquals(image, Arrays.copyOf(gps.image.toByteArray(), image.length));
            assertEquals(258, MainApplication.getInstance().hwVersion);
        }
    }

    /** Picks an entry of the single-choice dialog the app shows last. */
    private static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void choicesReachTheScreensThatReadThem() {
        MainActivity main = openSettings();
        Screens.tap(main, R.id.tv_portrait_name);
        choose(1);
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("portrait_code", -1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        GenericActivity page = Robolectric.buildActivity(GenericActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        Screens.tap(main, R.id.tv_map_name);
        choose(1);
        assertFalse(MainApplication.isUseBaiduMap);
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("map_code", -1));

        Screens.tap(main, R.id.rb_set_hand_right);
        assertEquals(1, PrefsUtil.getPrefs(main).getInt("rocker_code", -1));
        Screens.tap(main, R.id.sb_user_sound);
        assertFalse(PrefsUtil.getPrefs(main).getBoolean("sound_code", true));

        ListView languages = main.findViewById(R.id.rv_user_language_recyclerview);
        String english = main.getString(R.string.language_english_us);
        for (int i = 0; i < languages.getCount(); i++) {
            if (english.equals(((com.ixdafen.rxdrone.bean.SwitchItem) languages.getItemAtPosition(i)).getValue())) {
                languages.performItemClick(null, i, i);
            }
        }
        assertEquals("5", PrefsUtil.getPrefs(main).getString("language_code", null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(english, ((TextView) main.findViewById(R.id.tv_language_name)).getText().toString());
    }

    @Test
    public void clearingACacheEmptiesItsFolder() throws Exception {
        MainActivity main = openSettings();
        File photo = new File(StoragePaths.picturesPath, "p.jpg");
        Files.write(photo.toPath(), new byte[5000]);
        Screens.tap(main, R.id.iv_clear_photo);
        assertFalse(photo.exists());
        assertTrue(((TextView) main.findViewById(R.id.tv_user_cache_photo)).getText().toString().contains("0KB"));
    }

    @Test
    public void cameraFirmwareIsUploadedToTheCard() throws Exception {
        try (DevicePeers.Camera camera = new DevicePeers.Camera()) {
            // What the camera's live screen does on connecting.
            assertTrue(ConnectionManager.getInstance().createConnection(0, camera.server.getInetAddress().getHostAddress(),
                    "", 0, camera.server.getLocalPort()).open());
            MainActivity main = Screens.main();
            MainApplication.getInstance().isPancam = true;
            Screens.tap(main, R.id.home_personal_center);
            Screens.tap(main, R.id.rb_user_setting);
            assertEquals("1.0.0", ((TextView) main.findViewById(R.id.tv_user_wifi_version)).getText().toString());
            assertEquals("2.0.0", ((TextView) main.findViewById(R.id.tv_user_wifi_version_lastest)).getText().toString());

            Screens.tap(main, R.id.tv_user_wifi_version_lastest);
            Screens.await(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
            byte[] image = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.sphost));
            assertEquals("sphost.BRN", camera.uploadedName);
            assertArrayEquals(image, camera.uploaded.toByteArray());
        }
    }

    @Test
    public void wifiModuleFirmwareGoesToTheDeviceOverFtp() throws Exception {
        try (DevicePeers.JieLi device = new DevicePeers.JieLi(r -> null); DevicePeers.Ftp ftp = new DevicePeers.Ftp()) {
            MainActivity main = Screens.main();
            Screens.connect(device);
            // What the device link reports: a newer firmware exists for this chip.
            MainApplication.getInstance().wifiUpdateAvailable = true;
            MainApplication.getInstance().getDroneSettings().setSubtitle("AC5401");
            PrefsUtil.putInt(main, "ftp_port", ftp.server.getLocalPort());
            byte[] firmware = "firmware".getBytes();
            Files.write(new File(StoragePaths.rxDronePath, "JL_AC54.bfu").toPath(), firmware);
            Screens.tap(main, R.id.home_personal_center);
            Screens.tap(main, R.id.rb_user_setting);

            Screens.tap(main, R.id.tv_user_wifi_version_lastest);
            Screens.await(() -> main.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("JL_AC54.bfu", ftp.storedName);
            assertArrayEquals(firmware, ftp.stored.toByteArray());
        }
    }
}
