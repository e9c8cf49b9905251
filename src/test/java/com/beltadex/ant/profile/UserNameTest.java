/*
 * Checks the username editor reached from the profile hub. A name already tied to another account
 * keeps save disabled with the not-legal tip, and a free one is saved after confirming the warning
 * dialog; the hub's row then starts no screen. The saved name is checked both in local preferences
 * and in the profile fetched through AccountManagerFactory.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.ui.setting.myinformation.EditMyUserNameActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A username is chosen once: one another account has is refused, a free one is taken after
 * the "can't be changed" warning, and the hub no longer offers the change.
 */
@RunWith(RobolectricTestRunner.class)
public class UserNameTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void usernameChosenOnceAndATakenOneRefused() throws Exception {
        User other = newUser("Olga");
        User me = newUser("Mia");
        MyInformationActivity hub = openHub(logInToHome(me));

        tap(hub, R.id.rl_person_username);
        EditMyUserNameActivity edit = next(EditMyUserNameActivity.class);
        // The name "ant" plus the other account's number is expected to count as taken, so the
        // status line must show the not-legal tip.
        type(edit, R.id.edittext_username, "ant" + other.number);
        await("the taken name refused", () -> text(R.string.activity_edit_username_tip_tip_notlegal).equals(textOf(edit, R.id.statusText)));
        assertTrue(!edit.findViewById(R.id.tv_save).isEnabled());

        // Building the name from this account's own number keeps it apart from the other
        // account's.
        String name = "mia_" + me.number;
        type(edit, R.id.edittext_username, name);
        await("the name available", () -> edit.findViewById(R.id.tv_save).isEnabled());
        tap(edit, R.id.tv_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper after the confirm click lets the save run before the test waits
        // for the editor to finish.
        ShadowLooper.idleMainLooper();
        await("the name saved", edit::isFinishing);

        assertEquals(name, PreferenceUtil.getUserName(app()));
        assertEquals(name, AccountManagerFactory.createAccountManager(app()).getProfile(me.number).getUserName());
        tap(hub, R.id.rl_person_username);
        // Once a username is set, tapping the row again must start no activity.
        assertNoScreenOpened();
    }
}
