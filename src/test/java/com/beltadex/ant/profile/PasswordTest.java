/*
 * Walks the change-password path under Robolectric against the in-process MessagingServer. The
 * path runs from the profile hub through the authentication choice, then the phone or email code
 * screen and the new-password form, to the success screen. Codes are read back from the server by
 * the address they were sent to. The outcome is checked by asking the server whether the account's
 * login password matches an encoded value.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthEmailCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthPhoneCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthSetPasswordActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthSetPasswordSuccessActivity;
import com.beltadex.ant.ui.setting.myinformation.password.AuthenticationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import common.app.core.util.PasswordEncoder;

/**
 * The login password is changed after the user proves it is them with the code texted to
 * the account's phone (a wrong code is refused; two different passwords are refused), or with
 * the code mailed to the account's address.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void passwordChangedAfterThePhoneCode() {
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));

        tap(hub, R.id.row_password);
        AuthenticationActivity auth = next(AuthenticationActivity.class);
        tap(auth, R.id.phone_button);
        AuthPhoneCodeActivity codeScreen = next(AuthPhoneCodeActivity.class);
        // Phone codes are keyed by "+86" plus the national number, the same form that register and
        // the hub use.
        await("the code texted", () -> MessagingServer.latestCode("+86" + me.phone) != null);
        String code = MessagingServer.latestCode("+86" + me.phone);
        // A value built from the real code by wrong is typed first. The screen must answer with
        // the invalid-code toast and stay open, so the real code can then be typed on the same
        // screen.
        type(codeScreen, R.id.code_view, wrong(code));
        tap(codeScreen, R.id.confirm_button);
        assertToast(R.string.verification_code_invalid);

        type(codeScreen, R.id.code_view, code);
        tap(codeScreen, R.id.confirm_button);
        AuthSetPasswordActivity set = next(AuthSetPasswordActivity.class);
        // The two fields differ only in their last digit; this must be refused with the confirm
        // hint before the matching pair is sent.
        type(set, R.id.password_input, "newpass12");
        type(set, R.id.confirm_input, "newpass13");
        tap(set, R.id.submit_button);
        assertToast(R.string.password_confirm_hint);

        type(set, R.id.confirm_input, "newpass12");
        tap(set, R.id.submit_button);
        next(AuthSetPasswordSuccessActivity.class);
        // The server holds the encoded form, so both checks encode first: the new password must
        // match, and the starting HomeFlows.PASSWORD must no longer match.
        assertTrue(MessagingServer.get().hasLoginPassword(me.number, PasswordEncoder.encode("newpass12")));
        assertFalse(MessagingServer.get().hasLoginPassword(me.number, PasswordEncoder.encode(com.beltadex.ant.home.HomeFlows.PASSWORD)));
    }

    @Test
    public void passwordSetAfterTheEmailCode() {
        String phone = newPhone();
        String email = newEmail("password");
        // The account gets both an email address and a phone. It logs in by phone and proves
        // itself by email, and the number that register returns is what the server check uses.
        String number = register("Mia", email, phone);
        MyInformationActivity hub = openHub(logInToHomeByPhone(phone));

        tap(hub, R.id.row_password);
        AuthenticationActivity auth = next(AuthenticationActivity.class);
        tap(auth, R.id.email_button);
        AuthEmailCodeActivity codeScreen = next(AuthEmailCodeActivity.class);
        await("the code mailed", () -> MessagingServer.latestCode(email) != null);
        // Mail codes are keyed by the plain address.
        type(codeScreen, R.id.code_view, MessagingServer.latestCode(email));
        tap(codeScreen, R.id.confirm_button);
        AuthSetPasswordActivity set = next(AuthSetPasswordActivity.class);
        type(set, R.id.password_input, "mailpass12");
        type(set, R.id.confirm_input, "mailpass12");
        tap(set, R.id.submit_button);
        next(AuthSetPasswordSuccessActivity.class);
        assertTrue(MessagingServer.get().hasLoginPassword(number, PasswordEncoder.encode("mailpass12")));
    }
}
