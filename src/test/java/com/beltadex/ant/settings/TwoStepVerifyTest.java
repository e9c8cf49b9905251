/*
 * Robolectric tests of two-step verification reached through the hub's two-step row. They cover
 * turning it on with or without a recovery contact, the password gate, changing the password,
 * setting a recovery email or phone, turning it off, and resetting a forgotten password. Screens
 * are chained by tapping and then taking the started screen with next(Class), and codes are read
 * back from the in-process MessagingServer with codeSentTo. Tests that need two-step already on
 * seed it with twoStepOn instead of walking the screens. Results are checked on the server, in
 * PreferenceUtil and through toasts.
 */
package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.CancelTwoStepVerifyPasswordSuccessActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.OpenTwoStepVerifyActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.SetTwoStepVerifyEmailActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.SetTwoStepVerifyPasswordActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.SetTwoStepVerifyPhoneActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyEmailAndPhoneActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyEmailCodeActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyPhoneActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.VerifyTwoStepPasswordActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import common.app.core.util.PasswordEncoder;

/** Two-step verification from the privacy and security hub. */
@RunWith(RobolectricTestRunner.class)
public class TwoStepVerifyTest {

    /**
     * The server's value is compared against PasswordEncoder.encode of this string, so what it
     * holds is the encoded form, not the typed text.
     */
    private static final String PASSWORD = "twostep1";

    /**
     * JUnit builds a new instance for each test method, so this field is fetched again for every
     * test.
     */
    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The password entered to open the two-step settings. */
    private OpenTwoStepVerifyActivity openWithPassword(SecuritySettingsActivity hub, String password) {
        // Needs two-step already on, as after twoStepOn. With it off, the row goes straight to
        // OpenTwoStepVerifyActivity, as in turnOnWithRecoveryEmail, and next would not find the
        // password screen.
        tap(hub, R.id.two_step_row);
        VerifyTwoStepPasswordActivity verify = next(VerifyTwoStepPasswordActivity.class);
        type(verify, R.id.set_two_step_password, password);
        tap(verify, R.id.finish_button);
        return next(OpenTwoStepVerifyActivity.class);
    }

    private void enterNewPassword(SetTwoStepVerifyPasswordActivity screen, String password) {
        // The same text goes in both fields; differing entries are refused, as
        // turnOnWithRecoveryEmail checks.
        type(screen, R.id.first_password_input, password);
        type(screen, R.id.second_password_input, password);
        tap(screen, R.id.confirm_button);
    }

    private void enterEmailAndCode(String email) {
        SetTwoStepVerifyEmailActivity emailScreen = next(SetTwoStepVerifyEmailActivity.class);
        type(emailScreen, R.id.edit_email, email);
        // The tap waits until the screen enables next after the email is typed, so it is not made
        // on a disabled button.
        await("next enabled", () -> emailScreen.findViewById(R.id.next).isEnabled());
        tap(emailScreen, R.id.next);
        TwoStepVerifyEmailCodeActivity codeScreen = next(TwoStepVerifyEmailCodeActivity.class);
        // codeSentTo waits until the server holds a code for this address, so the code field is
        // filled only once that code exists.
        type(codeScreen, R.id.codeView, codeSentTo(email));
        tap(codeScreen, R.id.confirmButton);
    }

    /**
     * Turned on from the hub: the password twice (two that differ are refused), then a
     * recovery email proved by the code mailed there.
     */
    @Test
    public void turnOnWithRecoveryEmail() {
        User alice = newUser("Alice");
        SecuritySettingsActivity hub = hub(alice);
        String email = newEmail("twostep");

        tap(hub, R.id.two_step_row);
        OpenTwoStepVerifyActivity open = next(OpenTwoStepVerifyActivity.class);
        // With two-step off, the screen offers its turn-on button.
        assertEquals(View.VISIBLE, open.findViewById(R.id.open_button).getVisibility());
        tap(open, R.id.open_button);
        SetTwoStepVerifyPasswordActivity passwordScreen = next(SetTwoStepVerifyPasswordActivity.class);
        type(passwordScreen, R.id.first_password_input, PASSWORD);
        // A different second entry: the toast shows it is refused, and the same screen stays open,
        // so the passwords are typed again there.
        type(passwordScreen, R.id.second_password_input, "twostep2");
        tap(passwordScreen, R.id.confirm_button);
        assertToast(R.string.two_step_passwords_differ);
        enterNewPassword(passwordScreen, PASSWORD);

        // Setting the password leads to the recovery-contact choice, where the email row is taken.
        TwoStepVerifyEmailAndPhoneActivity recovery = next(TwoStepVerifyEmailAndPhoneActivity.class);
        tap(recovery, R.id.set_email_row);
        enterEmailAndCode(email);

        assertToast(R.string.text_two_step_verify_set_register);
        // Checked on the server as the encoded password plus the proved email, and in the
        // preferences as on; the recovery screen has also finished.
        assertEquals(PasswordEncoder.encode(PASSWORD), server.twoStepPasswordOf(alice.number));
        assertEquals(email, server.twoStepEmailOf(alice.number));
        assertTrue(PreferenceUtil.isStepVerificationEnabled(app()));
        assertTrue(recovery.isFinishing());
    }

    /** A password without a recovery contact: confirmed in a dialog, the password alone is set. */
    @Test
    public void turnOnWithoutRecoveryContact() {
        User bob = newUser("Bob");
        SecuritySettingsActivity hub = hub(bob);

        tap(hub, R.id.two_step_row);
        tap(next(OpenTwoStepVerifyActivity.class), R.id.open_button);
        enterNewPassword(next(SetTwoStepVerifyPasswordActivity.class), PASSWORD);
        // secureEmailRemove skips the recovery contact, which brings up a dialog that
        // confirmDialog accepts.
        tap(next(TwoStepVerifyEmailAndPhoneActivity.class), R.id.secureEmailRemove);
        confirmDialog();

        // Awaited rather than asserted, since the save may finish after the dialog tap returns; no
        // email is stored on the server.
        await("the password on the server", () -> PasswordEncoder.encode(PASSWORD).equals(server.twoStepPasswordOf(bob.number)));
        assertNull(server.twoStepEmailOf(bob.number));
        await("two-step on", () -> PreferenceUtil.isStepVerificationEnabled(app()));
    }

    /** A wrong password is refused; the right one opens the two-step settings, expanded. */
    @Test
    public void passwordOpensTheSettings() {
        User carol = newUser("Carol");
        SecuritySettingsActivity hub = hub(carol);
        // Two-step is seeded after the hub is already open, yet the row still leads to the
        // password screen, so that choice is made at the tap.
        twoStepOn(carol, PASSWORD, null);

        tap(hub, R.id.two_step_row);
        VerifyTwoStepPasswordActivity verify = next(VerifyTwoStepPasswordActivity.class);
        type(verify, R.id.set_two_step_password, "wrong123");
        tap(verify, R.id.finish_button);
        assertToast(R.string.two_step_password_wrong);
        // noNewScreen confirms that the wrong password starts nothing, and the same verify screen
        // takes the next attempt.
        assertTrue(noNewScreen());

        type(verify, R.id.set_two_step_password, PASSWORD);
        tap(verify, R.id.finish_button);
        OpenTwoStepVerifyActivity open = next(OpenTwoStepVerifyActivity.class);
        assertEquals(View.VISIBLE, open.findViewById(R.id.expanded_group).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.collapsed_group).getVisibility());
        // Counts every text under the window's views; exactly 1 match of the on-state string means
        // it is shown once, neither missing nor repeated.
        assertEquals("the state shown once", 1, java.util.Collections.frequency(
                com.beltadex.ant.AppStart.texts(open.getWindow().getDecorView()), text(R.string.two_step_on)));
    }

    /** A new password, twice, replaces the old one. */
    @Test
    public void changePassword() {
        User dave = newUser("Dave");
        SecuritySettingsActivity hub = hub(dave);
        twoStepOn(dave, PASSWORD, null);

        OpenTwoStepVerifyActivity open = openWithPassword(hub, PASSWORD);
        tap(open, R.id.change_password_row);
        // The change row reuses the password screen; entering the new password twice saves it.
        enterNewPassword(next(SetTwoStepVerifyPasswordActivity.class), "newpass99");

        assertToast(R.string.two_step_password_changed);
        assertEquals(PasswordEncoder.encode("newpass99"), server.twoStepPasswordOf(dave.number));
    }

    /** A recovery email, proved by the code mailed there, is set with the password. */
    @Test
    public void setRecoveryEmail() {
        User erin = newUser("Erin");
        SecuritySettingsActivity hub = hub(erin);
        twoStepOn(erin, PASSWORD, null);
        String email = newEmail("recovery");

        OpenTwoStepVerifyActivity open = openWithPassword(hub, PASSWORD);
        tap(open, R.id.email_row);
        enterEmailAndCode(email);

        assertToast(R.string.text_two_step_verify_change_email_success);
        // The email is kept in two places, the server and the preferences, and both are checked.
        assertEquals(email, server.twoStepEmailOf(erin.number));
        assertEquals(email, PreferenceUtil.getStepVerificationEmail(app()));
    }

    /** A recovery phone, proved by the code texted there. */
    @Test
    public void setRecoveryPhone() {
        User frank = newUser("Frank");
        SecuritySettingsActivity hub = hub(frank);
        twoStepOn(frank, PASSWORD, null);
        String phone = newPhone();

        OpenTwoStepVerifyActivity open = openWithPassword(hub, PASSWORD);
        tap(open, R.id.phone_row);
        SetTwoStepVerifyPhoneActivity phoneScreen = next(SetTwoStepVerifyPhoneActivity.class);
        // Country code and number are typed separately. The code goes to "+86" joined with the
        // number, and that joined form is what the server and the preferences store.
        type(phoneScreen, R.id.country_code_input, "86");
        type(phoneScreen, R.id.phone_input, phone);
        tap(phoneScreen, R.id.confirm_button);
        TwoStepVerifyPhoneActivity codeScreen = next(TwoStepVerifyPhoneActivity.class);
        type(codeScreen, R.id.code_view, codeSentTo("+86" + phone));
        tap(codeScreen, R.id.next);

        assertToast(R.string.setting_succeed);
        assertEquals("+86" + phone, server.twoStepMobileOf(frank.number));
        assertEquals("+86" + phone, PreferenceUtil.getStepVerificationMobile(app()));
    }

    /** Turned off from the two-step settings; the server and the app forget it. */
    @Test
    public void turnOff() {
        User gina = newUser("Gina");
        SecuritySettingsActivity hub = hub(gina);
        // Seeded with an email, so the check below shows that turning off also clears it, to "" in
        // the preferences.
        twoStepOn(gina, PASSWORD, newEmail("gina"));

        OpenTwoStepVerifyActivity open = openWithPassword(hub, PASSWORD);
        tap(open, R.id.cancel_row);
        CancelTwoStepVerifyPasswordSuccessActivity done = next(CancelTwoStepVerifyPasswordSuccessActivity.class);

        // Off on the server means no password at all: null, not an empty string.
        assertNull(server.twoStepPasswordOf(gina.number));
        assertFalse(PreferenceUtil.isStepVerificationEnabled(app()));
        assertEquals("", PreferenceUtil.getStepVerificationEmail(app()));
        // The success screen finishes when its confirm row is tapped.
        tap(done, R.id.confirm_row);
        assertTrue(done.isFinishing());
    }

    /** A forgotten password is reset with the code mailed to the recovery email. */
    @Test
    public void forgottenPasswordResetByEmailCode() {
        User hank = newUser("Hank");
        SecuritySettingsActivity hub = hub(hank);
        String email = newEmail("hank");
        twoStepOn(hank, PASSWORD, email);

        tap(hub, R.id.two_step_row);
        VerifyTwoStepPasswordActivity verify = next(VerifyTwoStepPasswordActivity.class);
        // With a recovery email seeded by twoStepOn, the forgot-password link goes straight to the
        // email-code screen, and the code is read for that same address.
        tap(verify, R.id.find_password);
        TwoStepVerifyEmailCodeActivity codeScreen = next(TwoStepVerifyEmailCodeActivity.class);
        type(codeScreen, R.id.codeView, codeSentTo(email));
        tap(codeScreen, R.id.confirmButton);
        enterNewPassword(next(SetTwoStepVerifyPasswordActivity.class), "again123");

        assertToast(R.string.two_step_password_reset);
        assertEquals(PasswordEncoder.encode("again123"), server.twoStepPasswordOf(hank.number));
    }
}
