package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.myinformation.EditMyNameActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity_1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J72: the profile hub shows the account (name, id, phone, email, account age); J73: the name
 * is edited there, cut to 20 units.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileHubTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void hubShowsTheAccount() {
        User me = newUser("Mia");
        MyInformationActivity_1 hub = openHub(logInToHome(me));

        assertEquals("Mia", textOf(hub, R.id.tv_nickname));
        assertEquals(me.number, textOf(hub, R.id.tv_account_id));
        assertEquals("+86 " + me.phone, textOf(hub, R.id.tv_phone_num_des));
        assertEquals(text(R.string.person_info_not_bind_email), textOf(hub, R.id.tv_email_status));
        assertEquals(text(R.string.account_age_months, 6L), textOf(hub, R.id.tv_re_register));
    }

    @Test
    public void nameIsEditedAndCutAtTwentyUnits() throws Exception {
        MyInformationActivity_1 hub = openHub(logInToHome(newUser("Mia")));

        tap(hub, R.id.row_nickname);
        EditMyNameActivity edit = next(EditMyNameActivity.class);
        assertEquals("Mia", textOf(edit, R.id.nicknameEditText));
        type(edit, R.id.nicknameEditText, "Mia Sophie Charlotte Andersen");
        String cut = textOf(edit, R.id.nicknameEditText);
        assertEquals("Mia Sophie Charlotte", cut);
        tap(edit, R.id.tv_save);
        await("the name saved", edit::isFinishing);

        assertEquals(cut, serverProfileName());
        hub.onResume();
        assertEquals(cut, textOf(hub, R.id.tv_nickname));
    }
}
