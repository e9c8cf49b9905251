package com.beltadex.ant.login;

import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.beltadex.ant.R;
import com.beltadex.ant.login.login.EditProfileActivity;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.login.LoginSwitchActivity;
import com.beltadex.ant.login.login.login.LoginUserEmailActivity;
import com.beltadex.ant.login.login.password.PswPhoneCodeActivity;
import com.beltadex.ant.login.login.password.PswSetPasswordActivity;
import com.beltadex.ant.login.login.password.PswSetPasswordSuccessActivity;
import com.beltadex.ant.login.login.password.PswSwitchActivity;
import com.beltadex.ant.login.login.password.TwoStepVerifyActivity;
import com.beltadex.ant.login.login.register.RegisterSwitchActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.TwoStepVerifyPhoneActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.push.PushServiceSocket;

import common.app.core.util.PasswordEncoder;
import lib.app.main.ui.widget.UpdateDialog;

/**
 * Logging in, from the login home's Log in: the chain before it, password login, two-step
 * password, confirming a new device, resetting a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Log in runs the domain lookup, update check and key exchange, then opens the login screen over the new session. */
    @Test
    public void loginHomeOpensTheLoginScreenOverAFreshSession() {
        Activity next = startFromLoginHome(loginHome(), R.id.login);

        assertTrue(next instanceof LoginSwitchActivity);
        String sid = PreferenceUtil.getSessionId(app());
        assertFalse(sid.isEmpty());
        assertEquals(sid, PushServiceSocket.sid);
    }

    /** The chain checks for an update; a client of the release the server offers goes on without a prompt. */
    @Test
    public void currentClientPassesTheUpdateCheck() {
        LoginHomeActivity home = loginHome();

        Activity next = startFromLoginHome(home, R.id.register);

        assertEquals(0, home.updateInfo.getUpdateStatus());
        assertEquals("1.4.27", home.updateInfo.getVersion());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(next instanceof RegisterSwitchActivity);
    }

    /** An account logs in by phone number and password; with no profile name yet it goes on to the profile editor. */
    @Test
    public void logsInWithPhoneAndPassword() {
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");

        LoginUserEmailActivity screen = passwordScreenForPhone("86", phone);
        logIn(screen, "secret123");

        next(EditProfileActivity.class);
        assertEquals(number, PreferenceUtil.getLocalNumber(app()));
        assertTrue(PreferenceUtil.isRegistrationComplete(app()));
    }

    /** An account that already has a profile name logs in straight to the home screen. */
    @Test
    public void namedAccountLogsInToHome() {
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setProfileName(number, "Dora");

        logIn(passwordScreenForPhone("86", phone), "secret123");

        homeScreen();
        assertEquals(number, PreferenceUtil.getLocalNumber(app()));
    }

    /**
     * An account with a two-step password is asked for it after the login password, then signs
     * in; named, it goes home. The security hub's two-step row then asks for that password.
     */
    @Test
    public void completesLoginWithTwoStepPassword() {
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setProfileName(number, "Erin");
        server.setTwoStepPassword(number, PasswordEncoder.encode("second456"), null, null);

        logIn(passwordScreenForPhone("86", phone), "secret123");
        TwoStepVerifyActivity twoStep = next(TwoStepVerifyActivity.class);
        type(twoStep, R.id.edit_text, "second456");
        tap(twoStep, R.id.vw_devices__login_button_login);

        Activity home = homeScreen();
        assertEquals(number, PreferenceUtil.getLocalNumber(app()));
        Activity hub = open(new android.content.Intent(home, com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity.class));
        tap(hub, R.id.two_step_row);
        next(com.beltadex.ant.ui.setting.settings.twostepverify.VerifyTwoStepPasswordActivity.class);
    }

    /** A login from a device the account has not used is confirmed with the code mailed to the account; named, it goes home. */
    @Test
    public void confirmsNewDeviceWithEmailedCode() {
        String email  = newEmail("newdevice");
        String number = server.registerAccount(email, null, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setProfileName(number, "Finn");

        logIn(passwordScreenForEmail(email), "secret123");
        Activity newDevice = next(NewDeviceVerifyActivity.class);
        tap(newDevice, R.id.verify_by_email);
        Activity codeScreen = next(NewDeviceVerifyEmailCodeActivity.class);
        await("the mailed code", () -> MessagingServer.latestCode(email) != null);
        type(codeScreen, R.id.verifyCodeEdittext, MessagingServer.latestCode(email));
        tap(codeScreen, R.id.nextBtn);

        homeScreen();
        assertEquals(number, PreferenceUtil.getLocalNumber(app()));
    }

    /** A new device's login that asks for the two-step password leaves two-step on, so the hub's row asks for it. */
    @Test
    public void newDeviceLoginKeepsTwoStepOn() {
        String email  = newEmail("newdevice");
        String number = server.registerAccount(email, null, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setProfileName(number, "Gus");
        server.setTwoStepPassword(number, PasswordEncoder.encode("second456"), null, null);

        logIn(passwordScreenForEmail(email), "secret123");
        tap(next(NewDeviceVerifyActivity.class), R.id.verify_by_email);
        Activity codeScreen = next(NewDeviceVerifyEmailCodeActivity.class);
        await("the mailed code", () -> MessagingServer.latestCode(email) != null);
        type(codeScreen, R.id.verifyCodeEdittext, MessagingServer.latestCode(email));
        tap(codeScreen, R.id.nextBtn);
        TwoStepVerifyActivity twoStep = next(TwoStepVerifyActivity.class);
        type(twoStep, R.id.edit_text, "second456");
        tap(twoStep, R.id.vw_devices__login_button_login);

        Activity hub = open(new android.content.Intent(homeScreen(), com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity.class));
        tap(hub, R.id.two_step_row);
        next(com.beltadex.ant.ui.setting.settings.twostepverify.VerifyTwoStepPasswordActivity.class);
    }

    /** A forgotten password is reset with the code texted to the account's phone; the new one then opens the account. */
    @Test
    public void resetsForgottenPasswordByPhone() throws Exception {
        String phone = newPhone();
        server.registerAccount(newEmail("reset"), "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");

        LoginUserEmailActivity login = passwordScreenForPhone("86", phone);
        tap(login, R.id.psw_switch);
        Activity reset = next(PswSwitchActivity.class);
        type(reset, R.id.edCountryCode, "86");
        type(reset, R.id.editRegisterPhoneNum, phone);
        tap(reset, R.id.psw_switch_next_btn);
        Activity codeScreen = next(PswPhoneCodeActivity.class);
        await("the texted code", () -> MessagingServer.latestCode("+86" + phone) != null);
        type(codeScreen, R.id.vc_verify_code, MessagingServer.latestCode("+86" + phone));
        tap(codeScreen, R.id.btn_next);
        Activity newPassword = next(PswSetPasswordActivity.class);
        type(newPassword, R.id.psw_set_password_edit, "newpass789");
        type(newPassword, R.id.psw_confirm_password_edit, "newpass789");
        tap(newPassword, R.id.psw_set_password_submit);

        Activity success = next(PswSetPasswordSuccessActivity.class);
        assertTrue(shows(success, text(R.string.find_password_successed)));
        assertTrue(passwordOpens("+86" + phone, "newpass789"));
        assertFalse(passwordOpens("+86" + phone, "secret123"));
    }

    // ---- Rules and error paths

    /** Without a network the chain stops after the domain lookup, with the app's message, and opens nothing. */
    @Test
    public void withoutNetworkTheChainStops() {
        LoginHomeActivity home = loginHome();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        tap(home, R.id.login);

        assertToast(R.string.no_enable_network_connection_toast);
        assertTrue(noNewScreen());
        assertTrue(PreferenceUtil.getSessionId(app()).isEmpty());
    }

    /** A wrong password and a banned account are refused, each with its own message, on the same screen. */
    @Test
    public void passwordLoginRefusalsHaveTheirOwnMessages() {
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        LoginUserEmailActivity screen = passwordScreenForPhone("86", phone);

        logIn(screen, "wrong123");
        assertToast(R.string.account_not_registered);

        server.setBanned(number, true);
        logIn(screen, "secret123");
        assertToast(R.string.login_failed_user_banned);
        assertTrue(noNewScreen());
        assertTrue(PreferenceUtil.getLocalNumber(app()).isEmpty());
    }

    /** A wrong two-step password is refused with its message; "forgot" goes to the recovery phone the account set. */
    @Test
    public void wrongTwoStepPasswordAndRecovery() {
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        server.setTwoStepPassword(number, PasswordEncoder.encode("second456"), null, "+86" + newPhone());
        logIn(passwordScreenForPhone("86", phone), "secret123");
        TwoStepVerifyActivity twoStep = next(TwoStepVerifyActivity.class);

        type(twoStep, R.id.edit_text, "second457");
        tap(twoStep, R.id.vw_devices__login_button_login);
        assertToast(R.string.TwoStepVerifyPasswordWrongException);
        assertTrue(noNewScreen());

        tap(twoStep, R.id.two_step_verify_forget_password);
        assertEquals(TwoStepVerifyPhoneActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** A wrong mailed code does not confirm the new device. */
    @Test
    public void wrongNewDeviceCodeIsRefused() {
        String email = newEmail("newdevice");
        server.registerAccount(email, null, PasswordEncoder.encode("secret123"), "owner's phone");
        logIn(passwordScreenForEmail(email), "secret123");
        tap(next(NewDeviceVerifyActivity.class), R.id.verify_by_email);
        Activity codeScreen = next(NewDeviceVerifyEmailCodeActivity.class);
        await("the mailed code", () -> MessagingServer.latestCode(email) != null);

        type(codeScreen, R.id.verifyCodeEdittext, wrong(MessagingServer.latestCode(email)));
        tap(codeScreen, R.id.nextBtn);

        assertToast(R.string.email_login_error_cannot_log_in);
        assertTrue(noNewScreen());
    }

    /** A number with no account can't reset a password; a wrong texted code is refused. */
    @Test
    public void passwordResetRefusals() {
        String phone = newPhone();
        server.registerAccount(null, "+86" + phone, PasswordEncoder.encode("secret123"), "owner's phone");
        tap(passwordScreenForPhone("86", phone), R.id.psw_switch);
        Activity reset = next(PswSwitchActivity.class);
        type(reset, R.id.edCountryCode, "86");

        type(reset, R.id.editRegisterPhoneNum, newPhone());
        tap(reset, R.id.psw_switch_next_btn);
        assertToast(R.string.t_is_not_registered);
        assertTrue(noNewScreen());

        type(reset, R.id.editRegisterPhoneNum, phone);
        tap(reset, R.id.psw_switch_next_btn);
        Activity codeScreen = next(PswPhoneCodeActivity.class);
        await("the texted code", () -> MessagingServer.latestCode("+86" + phone) != null);
        type(codeScreen, R.id.vc_verify_code, wrong(MessagingServer.latestCode("+86" + phone)));
        tap(codeScreen, R.id.btn_next);
        assertToast(R.string.code_wrong);
        assertTrue(noNewScreen());
    }
}
