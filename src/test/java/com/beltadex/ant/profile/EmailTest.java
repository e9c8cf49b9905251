/*
 * Binds and changes the account's email through the my-information hub, reading verification codes
 * with MessagingServer.latestCode for the address they were mailed to. Each flow submits a wrong
 * value first for its error toast, then the right one. Success is checked in the local email
 * preference and the server's first address, and when binding also in the success screen's text.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.email.BindEmailActivity;
import com.beltadex.ant.ui.setting.myinformation.email.BindEmailCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.email.BindEmailSuccessActivity;
import com.beltadex.ant.ui.setting.myinformation.email.ChangeEmailActivity;
import com.beltadex.ant.ui.setting.myinformation.email.ChangeEmailCodeActivtiy;
import com.beltadex.ant.ui.setting.myinformation.email.ChangeEmailRemindActivity;
import com.beltadex.ant.ui.setting.myinformation.email.ChangeEmailSuccessActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * An email address is bound with the code mailed there (a wrong code is refused); it
 * is changed with the code mailed to the current address (a current address that is not the
 * account's is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void emailBoundWithTheMailedCode() {
        MyInformationActivity hub = openHub(logInToHome(newUser("Mia")));
        String email = newEmail("bind");

        tap(hub, R.id.row_email);
        BindEmailActivity bind = next(BindEmailActivity.class);
        type(bind, R.id.email_input, email);
        // Next stays disabled until the input is accepted, so the test waits before tapping it.
        await("next enabled", () -> bind.findViewById(R.id.update_number_next_step).isEnabled());
        tap(bind, R.id.update_number_next_step);

        BindEmailCodeActivity codeScreen = next(BindEmailCodeActivity.class);
        // The code is mailed asynchronously; latestCode stays null until it arrives.
        await("the code mailed", () -> MessagingServer.latestCode(email) != null);
        String code = MessagingServer.latestCode(email);
        // wrong(code) gives a value other than the mailed code, which is refused with
        // bind_email_error.
        type(codeScreen, R.id.code_input, wrong(code));
        tap(codeScreen, R.id.update_number_next_step);
        assertToast(R.string.bind_email_error);

        type(codeScreen, R.id.code_input, code);
        tap(codeScreen, R.id.update_number_next_step);
        BindEmailSuccessActivity done = next(BindEmailSuccessActivity.class);
        // Success finishes both earlier bind screens, so they are gone from the back stack.
        assertTrue("the bind screens closed", bind.isFinishing() && codeScreen.isFinishing());
        assertEquals(email, textOf(done, R.id.email_text));
        assertEquals(email, PreferenceUtil.getEmail(app()));
        // The bound email must be the first address the server holds for the account.
        assertEquals(email, serverAddresses()[0]);
    }

    @Test
    public void emailChangedWithTheCodeMailedToTheCurrentAddress() {
        String phone = newPhone();
        String oldEmail = newEmail("old");
        String newEmail = newEmail("new");
        // Registered with both an email and a phone, so the email row opens the change reminder
        // and not the bind screen.
        register("Mia", oldEmail, phone);
        MyInformationActivity hub = openHub(logInToHomeByPhone(phone));

        tap(hub, R.id.row_email);
        ChangeEmailRemindActivity remind = next(ChangeEmailRemindActivity.class);
        tap(remind, R.id.conform_change_email);
        ChangeEmailActivity change = next(ChangeEmailActivity.class);
        // The current-address field gets a different address while the new address is right, and
        // the step is refused with prompt_guns_flag_email.
        type(change, R.id.email_input, newEmail("someone.else"));
        type(change, R.id.confirm_email_input, newEmail);
        await("next enabled", () -> change.findViewById(R.id.update_number_next_step).isEnabled());
        tap(change, R.id.update_number_next_step);
        assertToast(R.string.prompt_guns_flag_email);

        // Only the current-address field is corrected; confirm_email_input still holds the new
        // address.
        type(change, R.id.email_input, oldEmail);
        tap(change, R.id.update_number_next_step);
        ChangeEmailCodeActivtiy codeScreen = next(ChangeEmailCodeActivtiy.class);
        await("the code mailed to the current address", () -> MessagingServer.latestCode(oldEmail) != null);
        // The code comes from oldEmail, the current address, not from the new one.
        type(codeScreen, R.id.userPofile_change_code_view, MessagingServer.latestCode(oldEmail));
        tap(codeScreen, R.id.conform_change_email);

        next(ChangeEmailSuccessActivity.class);
        assertEquals(newEmail, PreferenceUtil.getEmail(app()));
        assertEquals(newEmail, serverAddresses()[0]);
    }
}
