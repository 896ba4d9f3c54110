/*
 * Drives the home screen's personal centre under Robolectric, one entry per test. Each test opens
 * the centre through openCentre, taps an entry, and checks what follows: the settings fragment
 * filling the container, feedback text appended to the newest crash log and then shared, and the
 * agreement dialog whose second link opens a policy page.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixdafen.rxdrone.bean.FlightRecord;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.ui.fragment.UserSettingFragment;
import com.ixdafen.rxdrone.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The personal centre, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    /**
     * Besides opening the centre, checks that the user name label reads the login_comfirm string,
     * so every test starts from that signed-out view.
     */
    private static MainActivity openCentre() {
        MainActivity main = Screens.main();
        Screens.tap(main, R.id.home_personal_center);
        assertEquals(main.getString(R.string.login_comfirm),
                ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        return main;
    }

    @Test
    public void settingsOpenOverTheCentre() {
        MainActivity main = openCentre();
        Screens.tap(main, R.id.rb_user_setting);
        // The settings screen replaces whatever fragment sat in R.id.container, so the lookup by
        // container id finds it.
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(settings instanceof UserSettingFragment);
        TextView title = settings.getView().findViewById(R.id.tv_user_title);
        assertEquals(main.getString(R.string.setting), title.getText().toString());
    }

    @Test
    public void feedbackIsAddedToTheNewestCrashLogAndShared() throws Exception {
        MediaStoreFake.install();
        MainActivity main = openCentre();
        File older = new File(StoragePaths.crashPath, "a.txt");
        File newest = new File(StoragePaths.crashPath, "b.txt");
        Files.write(older.toPath(), "old\n".getBytes());
        Files.write(newest.toPath(), "crash\n".getBytes());
        // Modification times, not write order, choose the newest log: 2000 is later than 1000, so
        // b.txt must gain the feedback while a.txt keeps exactly "old\n".
        older.setLastModified(1000);
        newest.setLastModified(2000);

        Screens.tap(main, R.id.tv_user_feedback);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("input_content_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("stick drifts");
        dialog.findViewById(R.id.dialog_input_confirm_btn).performClick();
        // Runs the main-thread work posted by the confirm click before the log file and the
        // started activity are read.
        ShadowLooper.idleMainLooper();

        String log = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("crash\n") && log.contains("stick drifts"));
        assertEquals("old\n", new String(Files.readAllBytes(older.toPath()), StandardCharsets.UTF_8));
        // The app starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT extra
        // rather than from the started intent itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void privacyOpensTheAgreementAndItsPages() {
        MainActivity main = openCentre();
        Screens.tap(main, R.id.tv_user_debug);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        TextView text = agreement.findViewById(R.id.user_agreement_text);
        Spanned spanned = (Spanned) text.getText();
        // Clicks the second clickable span of the agreement text; the assertions below expect it
        // to show the page tagged user_policy.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[1].onClick(text);
        ShadowLooper.idleMainLooper();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("user_policy");
        assertTrue(page instanceof PdfDialog);
        // The page learns which file to show from its file_name argument.
        assertEquals("user_policy_en.html", page.getArguments().getString("file_name"));
    }
}
