/*
 * Drives the app's account screens in Robolectric the way a user would. Each test starts
 * MainActivity and taps into the personal centre. From there it either follows the started intent
 * into the login screen hosted by GenericActivity, or seeds a user, logs it in and opens
 * PersonalInfoEditFragment. Steps type into fields, tap views and answer dialogs found by fragment
 * tag. They then wait for a toast or a view's text through await, which advances the main looper
 * while account calls answer on other threads. SMS codes and account state are read and changed
 * directly through BmobSMS and BmobUser, outside the UI.
 */
package com.ixdafen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.GenericActivity;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.dialog.PdfDialog;
import com.ixdafen.rxdrone.ui.fragment.PersonalInfoEditFragment;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The account jobs from the app's start: home → personal centre → login (GenericActivity 19) or,
 * when logged in, the account editor; against the local Bmob stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String EMAIL = "pilot@example.com";
    private static final String PHONE = "13800138000";
    /**
     * Used both by the form's sign-up and by seedUser; NEW_PASSWORD is what the change-password
     * flows set, so a later login with PASSWORD is expected to fail.
     */
    private static final String PASSWORD = "first-pass1";
    private static final String NEW_PASSWORD = "second-pass2";

    /**
     * main is kept so centreNameAfterLogin can resume it once the login screen closes; screen is
     * always the activity whose views view() searches.
     */
    private ActivityController<MainActivity> main;
    private FragmentActivity screen;

    @Before
    public void forgetLastClick() throws Exception {
        // The fast-click guard keeps its time across tests, while the test clock starts anew.
        Field last = LanguageUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A negative last-click time puts the previous click well in the past, so the first tap of
        // a test is not taken as a repeat.
        last.setLong(null, -1000L);
    }

    @Test
    public void emailAccountSignsUpVerifiesItsMailAndLogsIn() {
        openLogin();
        tap(R.id.rb_user_email);
        signUp(EMAIL, PASSWORD);

        // A wrong password is refused with msg_0 before verification matters; the right one is
        // refused with verified_error while the login screen stays open.
        login(EMAIL, "wrong-pass1");
        awaitToast(string(R.string.login_user_msg_0));
        login(EMAIL, PASSWORD);
        awaitToast(string(R.string.login_user_verified_error));
        assertFalse(screen.isFinishing());
        // Agreeing in the verify dialog sends the mail again, shown by the toast that names the
        // address.
        tapIn(dialog("verified_email"), R.id.tv_agree);
        awaitToast(String.format(string(R.string.login_user_email_verified_msg2), EMAIL));

        // confirmEmail marks the address verified directly, so this third login succeeds and the
        // centre shows the email as the name.
        assertTrue(BmobUser.confirmEmail(EMAIL));
        login(EMAIL, PASSWORD);
        assertEquals(EMAIL, centreNameAfterLogin());
    }

    @Test
    public void phoneSignsUpWithAnSmsCode() {
        openLogin();
        String code = requestCode(PHONE);
        // With the register toggle on in phone mode, the password field takes the SMS code instead
        // of a password.
        tap(R.id.user_login_register);
        type(R.id.user_password_et, code);
        tap(R.id.user_login_btn);
        awaitToast(string(R.string.login_register_success));
        // After registering, the button reads login_comfirm again, so the form has returned to
        // login mode.
        assertEquals(string(R.string.login_comfirm), text(R.id.user_login_btn));

        tap(R.id.toolbar_navigation);
        assertEquals(PHONE, centreNameAfterLogin());
    }

    @Test
    public void accountByPhoneLogsInWithAnSmsCode() {
        openLogin();
        tap(R.id.rb_user_email);
        // The account is made in email mode with the phone number as its name; phone mode then
        // logs into it with codes.
        signUp(PHONE, PASSWORD);
        tap(R.id.rb_user_phone);
        // Appending a digit makes the code wrong, which gives msg_8.
        login(PHONE, requestCode(PHONE) + "1");
        awaitToast(string(R.string.login_user_msg_8));
        // The code button unlocks 100 s after a code was sent.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        // A fresh code is asked for and used, so the login succeeds.
        login(PHONE, requestCode(PHONE));
        assertEquals(PHONE, centreNameAfterLogin());
    }

    @Test
    public void forgottenPasswordOfAPhoneAccountIsResetBySms() {
        openLogin();
        tap(R.id.rb_user_email);
        signUp(PHONE, PASSWORD);
        tap(R.id.user_login_forget);
        // Giving a phone number to the forgot dialog switches the form to phone mode, fills the
        // number and turns the button into change-password.
        answer("input_content_dialog", PHONE, null);
        assertTrue(((RadioButton) view(R.id.rb_user_phone)).isChecked());
        assertEquals(PHONE, text(R.id.user_id_et));
        assertEquals(string(R.string.login_user_change_pwd), text(R.id.user_login_btn));

        type(R.id.user_password_et, requestCode(PHONE));
        tap(R.id.user_login_btn);
        // The code in the password field unlocks a second dialog, which takes the new password.
        answer("input_content_dialog", NEW_PASSWORD, null);
        awaitToast(string(R.string.login_user_change_pwd_success));

        tap(R.id.toolbar_navigation);
        tap(R.id.rb_user_email);
        login(PHONE, PASSWORD);
        awaitToast(string(R.string.login_user_msg_0));
        login(PHONE, NEW_PASSWORD);
        // The password is taken; an account by phone has not verified anything yet.
        awaitToast(string(R.string.login_user_verified_error));
    }

    @Test
    public void forgottenPasswordOfAnEmailAccountSendsTheResetMail() {
        openLogin();
        tap(R.id.rb_user_email);
        signUp(EMAIL, PASSWORD);
        tap(R.id.user_login_forget);
        // An email account's reset goes by mail; the toast names the address it went to.
        answer("input_content_dialog", EMAIL, null);
        awaitToast(String.format(string(R.string.login_user_email_verified_msg2), EMAIL));
    }

    @Test
    public void loginFormRefusesEmptyFieldsBadPhonesAndBadAccounts() {
        openLogin();
        tap(R.id.user_login_btn);
        // Empty fields give login_id_msg before anything else is checked.
        awaitToast(string(R.string.login_id_msg));
        type(R.id.user_id_et, "12345");
        tap(R.id.user_get_code);
        awaitToast(string(R.string.login_user_input_phone_msg));
        // "12345" is refused as a phone number, so no code is sent and the code button stays
        // enabled.
        assertTrue(view(R.id.user_get_code).isEnabled());
        login("12345", "000000");
        awaitToast(string(R.string.login_user_input_phone_msg));

        tap(R.id.rb_user_email);
        tap(R.id.user_login_register);
        login("not-an-account", PASSWORD);
        // In email mode, an account that is neither email nor phone gives input_error.
        awaitToast(string(R.string.login_user_input_error));
    }

    @Test
    public void agreementTickGatesLoginAndItsLinksOpenThePages() {
        openLogin();
        tap(R.id.agreement_checkbox);
        tap(R.id.agreement_checkbox);
        // The default is true, so this only passes when the agreement is actually stored as false;
        // the default of false below likewise needs a stored true.
        assertFalse(PrefsUtil.getPrefs(MainApplication.getInstance()).getBoolean("has_agreed_with_agreement", true));
        login(PHONE, "123456");
        // Unticked, both login and the code button answer with read_policy.
        awaitToast(string(R.string.read_policy));
        tap(R.id.user_get_code);
        awaitToast(string(R.string.read_policy));
        tap(R.id.agreement_checkbox);
        assertTrue(PrefsUtil.getPrefs(MainApplication.getInstance()).getBoolean("has_agreed_with_agreement", false));

        TextView text = (TextView) view(R.id.user_agreement_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second clickable span in the agreement text opens the user policy as a PdfDialog
        // under the tag user_policy.
        links[1].onClick(text);
        ShadowLooper.idleMainLooper();
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("user_policy");
        assertTrue(page instanceof PdfDialog);
        assertEquals("user_policy_en.html", page.getArguments().getString("file_name"));
    }

    @Test
    public void editorRenamesTheUserAndTheCentreFollows() {
        openEditor();
        // A second user named "taken" makes the first rename collide, so the name stays "pilot".
        seedUser("taken", null);
        tap(R.id.tv_user_name);
        answer("input_content_dialog", "taken", null);
        awaitToast(String.format(string(R.string.login_user_msg_2), "taken"));
        assertEquals("pilot", text(R.id.tv_user_name));

        tap(R.id.tv_user_name);
        answer("input_content_dialog", "ace", null);
        awaitToast(string(R.string.setting_successed));
        // The rename answers on another thread, so the text is awaited; going back to the centre
        // shows the new name there too.
        await(() -> "ace".equals(text(R.id.tv_user_name)));
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("ace", text(R.id.tv_user_name));
    }

    @Test
    public void editorChangesThePasswordOnlyWithTheOldOne() {
        openEditor();
        tap(R.id.tv_user_change_pwd);
        // The dialog's first field takes the old password and the second the new one; a wrong old
        // password gives msg_0.
        answer("input_content_dialog", "wrong-pass1", NEW_PASSWORD);
        awaitToast(string(R.string.login_user_msg_0));
        tap(R.id.tv_user_change_pwd);
        answer("input_content_dialog", PASSWORD, NEW_PASSWORD);
        awaitToast(string(R.string.login_user_change_pwd_success));
        // Both logins go straight to BmobUser, so they check the stored password, not the screen.
        assertFalse(logsIn("pilot", PASSWORD));
        assertTrue(logsIn("pilot", NEW_PASSWORD));
    }

    @Test
    public void editorBindsAPhoneWithAnSmsCode() {
        openEditor();
        tap(R.id.rb_user_phone_num);
        Fragment dialog = dialog("input_content_dialog");
        ((EditText) dialog.requireView().findViewById(R.id.dialog_edit_text)).setText("12345");
        tapIn(dialog, R.id.dialog_tv_get_code);
        // Five digits are refused before any code is sent.
        awaitToast(string(R.string.login_user_input_error));
        ((EditText) dialog.requireView().findViewById(R.id.dialog_edit_text)).setText(PHONE);
        tapIn(dialog, R.id.dialog_tv_get_code);
        awaitToast(string(R.string.login_vcode_get));

        // Confirming with the number and the last code sent to it binds and verifies the phone.
        answer("input_content_dialog", PHONE, BmobSMS.getLastCode(PHONE));
        awaitToast(string(R.string.login_user_verified_phone));
        await(() -> PHONE.equals(text(R.id.rb_user_phone_num)));
        assertTrue(BmobUser.getCurrentUser().getMobilePhoneNumberVerified());
    }

    @Test
    public void editorChangesTheEmailAndSendsItsVerifyMail() {
        openEditor();
        tap(R.id.tv_user_email);
        // An address without the mail form goes in first; the test only needs the valid address
        // after it to go through.
        answer("input_content_dialog", "not-an-email", null);
        tap(R.id.tv_user_email);
        answer("input_content_dialog", "new@example.com", null);
        awaitToast(String.format(string(R.string.login_user_email_verified_msg2), "new@example.com"));
        assertEquals("new@example.com", text(R.id.tv_user_email));
        assertTrue(BmobUser.confirmEmail("new@example.com"));
        // The verify mail went to the new address only; the old one can no longer be confirmed.
        assertFalse(BmobUser.confirmEmail(EMAIL));
    }

    @Test
    public void editorLogsOutAndTheCentreOffersLogin() {
        openEditor();
        tap(R.id.tv_user_out);
        assertFalse(BmobUser.isLogin());
        assertEquals(string(R.string.login_comfirm), text(R.id.tv_user_name));
        // Logging out leaves the account in place, so its password still works.
        assertTrue(logsIn("pilot", PASSWORD));
    }

    @Test
    public void editorDeletesTheAccount() {
        openEditor();
        tap(R.id.tv_user_zhuxiao);
        tapIn(dialog("zhuxiao"), R.id.tv_agree);
        await(() -> string(R.string.login_comfirm).equals(text(R.id.tv_user_name)));
        assertFalse(BmobUser.isLogin());
        // Agreeing in the zhuxiao dialog removes the account, so even the direct login fails.
        assertFalse(logsIn("pilot", PASSWORD));
    }

    // ------------------------------------------------------------------ steps

    /** The app's start, then the home screen's personal-centre entry. */
    private void openCentre() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screen = main.get();
        // setup runs the activity to resumed; idling lets its posted work run before the first
        // tap.
        ShadowLooper.idleMainLooper();
        tap(R.id.home_personal_center);
    }

    /** Nobody logged in: the centre's user name opens GenericActivity 19, the login screen. */
    private void openLogin() {
        openCentre();
        tap(R.id.tv_user_name);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The default of 0 makes a missing fragment extra fail here.
        assertEquals(19, next.getIntExtra("key_fragment_tag", 0));
        // Pausing main copies what the system does when another activity covers it;
        // centreNameAfterLogin resumes it.
        main.pause();
        screen = Robolectric.buildActivity(GenericActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** A logged-in user "pilot" with EMAIL; the centre shows the name, which opens the editor. */
    private void openEditor() {
        openCentre();
        seedUser("pilot", EMAIL);
        // The direct login makes "pilot" the current user; the pause and resume let the centre
        // show the name.
        assertTrue(logsIn("pilot", PASSWORD));
        main.pause().resume();
        assertEquals("pilot", text(R.id.tv_user_name));
        tap(R.id.tv_user_name);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof PersonalInfoEditFragment);
    }

    /** The login screen has closed; back on the centre, the name it shows. */
    private String centreNameAfterLogin() {
        // The login screen finishing is the sign that the login went through; resuming main
        // refreshes the centre's name.
        await(() -> screen.isFinishing());
        screen = main.get();
        main.resume();
        return text(R.id.tv_user_name);
    }

    private void signUp(String account, String password) {
        tap(R.id.user_login_register);
        login(account, password);
        awaitToast(string(R.string.login_register_success));
    }

    private void login(String account, String password) {
        type(R.id.user_id_et, account);
        type(R.id.user_password_et, password);
        tap(R.id.user_login_btn);
    }

    /** Phone mode: asks a code for phone and reads it from the stand-in's outbox. */
    private String requestCode(String phone) {
        type(R.id.user_id_et, phone);
        tap(R.id.user_get_code);
        awaitToast(string(R.string.login_vcode_get));
        assertFalse(view(R.id.user_get_code).isEnabled());
        // The code button is disabled once a code is out; getLastCode reads the code just sent to
        // this number.
        return BmobSMS.getLastCode(phone);
    }

    /** Fills the open InputContentDialog (second field when not null) and confirms. */
    private void answer(String tag, String first, String second) {
        // dialog() fails the test when no fragment has this tag.
        Fragment dialog = dialog(tag);
        ((EditText) dialog.requireView().findViewById(R.id.dialog_edit_text)).setText(first);
        if (second != null) {
            ((EditText) dialog.requireView().findViewById(R.id.dialog_edit_code)).setText(second);
        }
        tapIn(dialog, R.id.dialog_input_confirm_btn);
    }

    /** Made through the stand-in's own calls, not through the app. */
    private static void seedUser(String name, String email) {
        BmobUser user = new BmobUser();
        user.setUsername(name);
        user.setPassword(PASSWORD);
        user.setEmail(email);
        // The result is ignored; a failed seed only shows in later asserts, once idling has let
        // the callback run.
        user.signUp(new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private static boolean logsIn(String account, String password) {
        // A one-element array lets the anonymous listener hand back its result; it stays false
        // unless done runs without an error during the idle.
        boolean[] ok = new boolean[1];
        BmobUser.loginByAccount(account, password, new LogInListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
                ok[0] = e == null;
            }
        });
        ShadowLooper.idleMainLooper();
        return ok[0];
    }

    // ------------------------------------------------------------------ screen

    /** A view of the screen on top: the container's top fragment, else the activity's own. */
    private View view(int id) {
        int container = screen instanceof MainActivity ? R.id.container : R.id.generic_fragment_layout;
        // The top fragment's view is searched first, then the activity's own views, for ids such
        // as the toolbar's.
        View found = screen.getSupportFragmentManager().findFragmentById(container).requireView().findViewById(id);
        return found != null ? found : screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps past the 500 ms fast-click guard and lets the taps' posts run. */
    private void tap(int id) {
        // 600 ms of looper time is past the 500 ms guard, so each tap counts as a new click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View target = view(id);
        assertNotNull(target);
        target.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tapIn(Fragment dialog, int id) {
        // Dialog views are searched in the dialog's own view, which view() would not reach.
        dialog.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Fragment dialog(String tag) {
        // Idling first lets a dialog shown by the last tap be attached; the tag becomes the
        // failure message.
        ShadowLooper.idleMainLooper();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private String string(int id) {
        return screen.getString(id);
    }

    private static void awaitToast(String text) {
        // Only the newest toast is compared, so an earlier matching toast does not satisfy a later
        // wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper (and its clock) while the account calls' threads answer. */
    private static void await(BooleanSupplier done) {
        // At most 300 rounds: 6 s of looper time and about 1.5 s of real sleep in which the other
        // threads can post their answers.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the interruption is not lost; the loop keeps
                // polling.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
