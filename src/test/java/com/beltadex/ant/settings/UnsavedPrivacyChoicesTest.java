package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.settings.privacy.AllowOthersInviteMeActivity;
import com.beltadex.ant.ui.setting.settings.privacy.BlockListActivity;
import com.beltadex.ant.ui.setting.settings.privacy.ShowLastTimeOnlineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two old privacy screens, which nothing in the app opens; they are opened over
 * the privacy and security hub. Their choices are only shown, never saved.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsavedPrivacyChoicesTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** One row is ticked at a time; back closes the screen. */
    @Test
    public void whoCanInviteMeTicksOneRow() {
        SecuritySettingsActivity hub = hub(newUser("Gina"));
        AllowOthersInviteMeActivity invite = open(new Intent(hub, AllowOthersInviteMeActivity.class));

        tap(invite, R.id.contacts_layout);
        tap(invite, R.id.nobody_layout);
        assertTrue(((RadioButton) invite.findViewById(R.id.nobody_radio)).isChecked());
        assertFalse(((RadioButton) invite.findViewById(R.id.contacts_radio)).isChecked());
        assertFalse(((RadioButton) invite.findViewById(R.id.everyone_radio)).isChecked());

        tap(invite, R.id.back_button);
        assertTrue(invite.isFinishing());
    }

    /** One row is ticked at a time; the blocked-contacts row opens the block list. */
    @Test
    public void showLastOnlineTicksOneRowAndOpensBlockList() {
        SecuritySettingsActivity hub = hub(newUser("Hank"));
        ShowLastTimeOnlineActivity lastOnline = open(new Intent(hub, ShowLastTimeOnlineActivity.class));

        tap(lastOnline, R.id.contacts_rl);
        assertTrue(((RadioButton) lastOnline.findViewById(R.id.contacts_selected_ib)).isChecked());
        assertFalse(((RadioButton) lastOnline.findViewById(R.id.everyone_selected_ib)).isChecked());
        assertFalse(((RadioButton) lastOnline.findViewById(R.id.nobody_selected_ib)).isChecked());

        tap(lastOnline, R.id.blocking_conntacts_rl);
        next(BlockListActivity.class);
    }
}
