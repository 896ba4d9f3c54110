package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.fragment.RxSettingFragment;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The "me" tab's settings page (RxSettingFragment). */
@RunWith(RobolectricTestRunner.class)
public class RxSettingTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void orientationChosenHereIsTheOneTheOtherScreensApply() {
        MainActivity main = Screens.main();
        Screens.tap(main, R.id.tab_me);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RxSettingFragment);
        Screens.tap(main, R.id.tv_portrait_name);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks list position 1, the second entry, which must store portraitCode 1 and make the
        // activity request SCREEN_ORIENTATION_PORTRAIT.
        choices.performItemClick(null, 1, 1);
        assertEquals(1, MainApplication.getInstance().portraitCode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void gpsFirmwareGoesToTheReadyDrone() throws Exception {
        MainActivity main = Screens.main();
        Screens.linkStandIn(main);
        Screens.await(() -> MainApplication.getInstance().hwVersion == 258);
        Screens.tap(main, R.id.tab_me);

        Screens.tap(main, R.id.tv_user_gps_version_lastest);
        Screens.await(() -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        // The firmware file's full byte count must appear in the drone's "board update done" log
        // line, so a partial transfer fails the test.
        int size = IOUtils.toByteArray(main.getResources().openRawResource(R.raw.copter_lock)).length;
        assertTrue(Screens.droneLog.toString().contains("board update done: " + size + " bytes, version 7"));
        // The drone's camera type, chosen on the home screen, is left as it was.
        assertEquals(0, MainApplication.getInstance().deviceType);
    }
}
