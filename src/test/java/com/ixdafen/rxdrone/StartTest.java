/*
 * Checks the launch flow from FlashActivity. On a first launch it shows an agreement panel, needs
 * a tick before Agree works, and records the choice in prefs. Agree and Refuse both lead on to
 * MainActivity. A later launch skips the panel and starts MainActivity after about two seconds.
 * MainActivity's bottom tabs swap the fragment in its container between home, gallery and
 * settings.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.FlashActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.ui.fragment.HomeFragment;
import com.ixdafen.rxdrone.ui.fragment.RxSettingFragment;
import com.ixdafen.rxdrone.ui.fragment.browse.ContainerFragment;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's start: the agreement on a first launch, then the home screen and its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs FlashActivity through create, start and resume with no intent.
     */
    private static FlashActivity launch() {
        return Robolectric.buildActivity(FlashActivity.class).setup().get();
    }

    /**
     * Advances the main looper by millis, then takes the next activity the flash screen started,
     * or null if it started none.
     */
    private static Intent after(FlashActivity flash, long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return shadowOf(flash).getNextStartedActivity();
    }

    /**
     * Because the default is true, a false result proves that false was stored, while true also
     * holds when the key was never written.
     */
    private static boolean pref(String key) {
        return PrefsUtil.getPrefs(MainApplication.getInstance()).getBoolean(key, true);
    }

    @Test
    public void firstLaunchShowsAgreementAndAgreeingOpensHome() {
        FlashActivity flash = launch();
        // Without first_install stored as false, the agreement panel is visible.
        assertEquals(View.VISIBLE, flash.findViewById(R.id.agreement_layout).getVisibility());

        ((CheckBox) flash.findViewById(R.id.agreement_checkbox)).setChecked(true);
        flash.findViewById(R.id.tv_agree).performClick();
        // 200 ms is enough for agreeing to start the home screen.
        Intent next = after(flash, 200);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref("has_agreed_with_agreement"));

        // Built from the intent the flash screen sent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void agreeNeedsTheTickAndRefusingStillGoesOn() {
        FlashActivity flash = launch();
        flash.findViewById(R.id.tv_agree).performClick();
        // Without the tick, 3000 ms pass with no activity started, longer than the two-second
        // delay of a later launch; a toast asks the user to read the policy instead.
        assertNull(after(flash, 3000));
        assertEquals(flash.getString(R.string.read_policy), ShadowToast.getTextOfLatestToast());

        flash.findViewById(R.id.tv_refuse).performClick();
        // Refusing still moves on to MainActivity, and stores first_install as false so the
        // agreement is not shown again.
        assertEquals(MainActivity.class.getName(), after(flash, 200).getComponent().getClassName());
        assertFalse(pref("has_agreed_with_agreement"));
        assertFalse(pref("first_install"));
    }

    @Test
    public void laterLaunchSkipsTheAgreementAndWaitsTwoSeconds() {
        // Marks the app as launched before, which makes the flash screen hide the agreement panel.
        PrefsUtil.putBoolean(MainApplication.getInstance(), "first_install", false);
        FlashActivity flash = launch();
        assertEquals(View.GONE, flash.findViewById(R.id.agreement_layout).getVisibility());
        // Nothing starts by 1900 ms, and MainActivity has started by 2100 ms, which pins the delay
        // to about two seconds.
        assertNull(after(flash, 1900));
        assertEquals(MainActivity.class.getName(), after(flash, 200).getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensThePageInPdfDialog() {
        FlashActivity flash = launch();
        TextView text = flash.findViewById(R.id.user_agreement_text);
        Spanned spanned = (Spanned) text.getText();
        // Calls the first clickable span in the agreement text directly, as tapping the link
        // would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        ShadowLooper.idleMainLooper();
        Fragment shown = flash.getSupportFragmentManager().findFragmentByTag("user_agreement");
        assertTrue(shown instanceof PdfDialog);
        // The dialog gets the page to load through its file_name argument.
        assertEquals("user_agreement_en.html", shown.getArguments().getString("file_name"));
    }

    @Test
    public void bottomBarSwitchesBetweenHomeGalleryAndSettings() {
        // Built straight, without passing through FlashActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_gallery).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContainerFragment);
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RxSettingFragment);
        // Going back to the device tab puts HomeFragment in the container again.
        main.findViewById(R.id.tab_device).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
