/*
 * Runs the bind-phone and change-phone paths from the profile hub under Robolectric against the
 * in-process MessagingServer. Which path starts depends on the account: one registered with no
 * phone reaches the bind screens, while one from newUser reaches the change-phone reminder first.
 * Each path ends on its success screen, and the number is then checked both in local preferences
 * and on the server.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.BindPhoneCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.BindPhoneNumActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.BindPhoneSuccessActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.ChangePhoneCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.ChangePhoneNumActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.ChangePhoneRemindActivity;
import com.beltadex.ant.ui.setting.myinformation.phone.ChangePhoneSuccessActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * A phone number is bound with the code texted there (a wrong code is refused); it is
 * changed, naming the current number (another is refused) and the new one, with the code texted
 * to the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void phoneBoundWithTheTextedCode() {
        String email = newEmail("phone");
        // A null phone registers the account with an email only, which is why tapping the phone
        // row opens the bind screen rather than the change path.
        register("Mia", email, null);
        MyInformationActivity hub = openHub(logInToHomeByEmail(email));
        String phone = newPhone();

        tap(hub, R.id.row_phone_number);
        BindPhoneNumActivity number = next(BindPhoneNumActivity.class);
        type(number, R.id.editCountryCode, "86");
        type(number, R.id.editPhoneNumber, phone);
        tap(number, R.id.button_next);

        BindPhoneCodeActivity codeScreen = next(BindPhoneCodeActivity.class);
        await("the code texted", () -> MessagingServer.latestCode("+86" + phone) != null);
        String code = MessagingServer.latestCode("+86" + phone);
        // The bind screen reports a wrong code with the network-error toast, not an invalid-code
        // message, and the test expects exactly that.
        type(codeScreen, R.id.code_input, wrong(code));
        tap(codeScreen, R.id.submit_button);
        assertToast(R.string.network_error);

        type(codeScreen, R.id.code_input, code);
        tap(codeScreen, R.id.submit_button);
        next(BindPhoneSuccessActivity.class);
        // Both stores hold the number with its "+86" prefix; serverAddresses returns [email,
        // phone], hence index 1.
        assertEquals("+86" + phone, PreferenceUtil.getPhoneNumber(app()));
        assertEquals("+86" + phone, serverAddresses()[1]);
    }

    @Test
    public void phoneChangedWithTheCodeTextedToTheNewNumber() {
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));
        String newPhone = newPhone();

        tap(hub, R.id.row_phone_number);
        ChangePhoneRemindActivity remind = next(ChangePhoneRemindActivity.class);
        tap(remind, R.id.tv_submit);
        ChangePhoneNumActivity change = next(ChangePhoneNumActivity.class);
        type(change, R.id.et_country_code, "86");
        type(change, R.id.et_new_country_code, "86");
        // A fresh number from newPhone goes where the current number belongs, so submit must be
        // refused with the hint to enter the old number. Only then is the account's own phone
        // typed.
        type(change, R.id.et_phone_number, newPhone());
        type(change, R.id.et_confirm_phone_number, newPhone);
        tap(change, R.id.tv_submit);
        assertToast(R.string.str_input_old_number);

        type(change, R.id.et_phone_number, me.phone);
        tap(change, R.id.tv_submit);
        ChangePhoneCodeActivity codeScreen = next(ChangePhoneCodeActivity.class);
        // The code goes to the new number, not to the account's current one.
        await("the code texted", () -> MessagingServer.latestCode("+86" + newPhone) != null);
        type(codeScreen, R.id.verification_code_view, MessagingServer.latestCode("+86" + newPhone));
        tap(codeScreen, R.id.button_next);

        next(ChangePhoneSuccessActivity.class);
        assertEquals("+86" + newPhone, PreferenceUtil.getPhoneNumber(app()));
        assertEquals("+86" + newPhone, serverAddresses()[1]);
    }
}
