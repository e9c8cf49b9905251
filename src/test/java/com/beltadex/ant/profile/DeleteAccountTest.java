/*
 * Deletes an account through the destroy screens reached from the my-information hub, once for a
 * phone account and once for an account registered with a null phone. Each path submits a wrong
 * value first to get the error toast, then the right one, then confirms on
 * SecondDestroyAccountActivity. Success is read from the login home opening and the server's
 * addressesOf returning null; the phone case also checks that the local number preference is
 * empty.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.logout.DestroyAccountEmailActivity;
import com.beltadex.ant.login.logout.DestroyAccountPhoneActivity;
import com.beltadex.ant.login.logout.SecondDestroyAccountActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The account is deleted after the user names its phone number (another number is refused),
 * or, without a phone, its email address (another address is refused), and confirms; the app is
 * back at the login home, with nothing of the account left.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void accountDeletedAfterNamingItsPhone() {
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));

        tap(hub, R.id.bt_destroy_account);
        DestroyAccountPhoneActivity phone = next(DestroyAccountPhoneActivity.class);
        // A fresh newPhone() number under code 86 is not the account's, so submitting it is
        // refused with account_destroy_enter_phone.
        type(phone, R.id.activity_destroy_account_phone_country_code, "86");
        type(phone, R.id.activity_destroy_account_phone_phone_input, newPhone());
        tap(phone, R.id.activity_destroy_account_phone_submit);
        assertToast(R.string.account_destroy_enter_phone);

        // Only the phone field is retyped; the 86 typed before stays in the country code field.
        type(phone, R.id.activity_destroy_account_phone_phone_input, me.phone);
        tap(phone, R.id.activity_destroy_account_phone_submit);
        SecondDestroyAccountActivity confirm = next(SecondDestroyAccountActivity.class);
        tap(confirm, R.id.activity_destroy_account_confirm_delete);

        // Deletion ends at the login home; after it the server holds no addresses for the number
        // and the local number is empty.
        next(LoginHomeActivity.class);
        assertNull(MessagingServer.get().addressesOf(me.number));
        assertEquals("", PreferenceUtil.getLocalNumber(app()));
    }

    @Test
    public void accountWithoutPhoneDeletedAfterNamingItsEmail() {
        String email = newEmail("delete");
        // Registering with a null phone gives an email-only account, so the destroy button leads
        // to the email screen and not the phone one.
        String number = register("Mia", email, null);
        MyInformationActivity hub = openHub(logInToHomeByEmail(email));

        tap(hub, R.id.bt_destroy_account);
        DestroyAccountEmailActivity byEmail = next(DestroyAccountEmailActivity.class);
        // A different fresh address is refused with account_destroy_enter_email before the
        // account's own is typed.
        type(byEmail, R.id.activity_destroy_account_email_input, newEmail("someone.else"));
        tap(byEmail, R.id.activity_destroy_account_email_next);
        assertToast(R.string.account_destroy_enter_email);

        type(byEmail, R.id.activity_destroy_account_email_input, email);
        tap(byEmail, R.id.activity_destroy_account_email_next);
        SecondDestroyAccountActivity confirm = next(SecondDestroyAccountActivity.class);
        tap(confirm, R.id.activity_destroy_account_confirm_delete);

        next(LoginHomeActivity.class);
        assertNull(MessagingServer.get().addressesOf(number));
    }
}
