/*
 * Walks the secondary-password flow opened over the hub: the password and its confirmation, an
 * email address, then the code the test server sent to that address. It checks that a wrong code
 * leaves the server with no password. The right code must store the encoded password and the
 * lower-cased address and turn the local flag on. Closing the success screen must finish every
 * screen of the flow. The address comes from newEmail and the code from codeSentTo, both read on
 * the test side rather than from the app.
 */
package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.settings.privacy.password.InputEmailActivity;
import com.beltadex.ant.ui.setting.settings.privacy.password.InputEmailVerifyCodeActivity;
import com.beltadex.ant.ui.setting.settings.privacy.password.SetSecondaryPasswordActivity;
import com.beltadex.ant.ui.setting.settings.privacy.password.SetSecondaryPasswordSuccessActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import common.app.core.util.PasswordEncoder;

/** The secondary password, set with an email address proved by the code mailed there. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryPasswordTest {

    /**
     * Read after each code entry to see what the flow stored for the user.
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

    /**
     * The password twice, then an email address and the code mailed there: a wrong code is
     * refused; the right one sets the password on the server; closing the success page closes
     * the set-password pages. (Nothing in the app opens the first page; it is opened over the hub.)
     */
    @Test
    public void setWithEmailCodeAfterWrongCodeRefused() {
        User ivy = newUser("Ivy");
        SecuritySettingsActivity hub = hub(ivy);
        SetSecondaryPasswordActivity passwords = open(new Intent(hub, SetSecondaryPasswordActivity.class));
        type(passwords, R.id.edit_password, "second1");
        type(passwords, R.id.edit_confirm, "second1");
        tap(passwords, R.id.next);

        InputEmailActivity emailScreen = next(InputEmailActivity.class);
        String email = newEmail("secondary");
        type(emailScreen, R.id.email_edit, email);
        // Next is enabled only once the typed address is accepted, so the tap waits for it.
        await("next enabled", () -> emailScreen.findViewById(R.id.next_button).isEnabled());
        tap(emailScreen, R.id.next_button);

        InputEmailVerifyCodeActivity codeScreen = next(InputEmailVerifyCodeActivity.class);
        String code = codeSentTo(email);
        // wrong(code) gives a code other than the one sent; the toast and a still-null password
        // together show it was refused.
        type(codeScreen, R.id.code_view, wrong(code));
        tap(codeScreen, R.id.next);
        assertToast(R.string.AccountLockActivity_exception_unlock_code_wrong);
        assertNull(server.secondaryPasswordOf(ivy.number));

        type(codeScreen, R.id.code_view, code);
        tap(codeScreen, R.id.next);
        SetSecondaryPasswordSuccessActivity success = next(SetSecondaryPasswordSuccessActivity.class);
        // The server holds PasswordEncoder's output rather than the plain text, and the address
        // lower-cased, so both are compared in that form.
        assertEquals(PasswordEncoder.encodeSecondaryPassword("second1"), server.secondaryPasswordOf(ivy.number));
        assertEquals(email.toLowerCase(), server.secondaryPasswordEmailOf(ivy.number));
        assertTrue(PreferenceUtil.isSecondaryPasswordEnabled(app()));

        tap(success, R.id.close);
        // All four screens must be finishing: closing the success page ends the whole chain, not
        // only itself.
        assertTrue(success.isFinishing() && codeScreen.isFinishing() && emailScreen.isFinishing() && passwords.isFinishing());
    }
}
