/*
 * Robolectric tests of the privacy and security hub. Each test makes a user, opens the hub with
 * hub, and taps rows by view id. It then checks the outcome in PreferenceUtil, in the hub window's
 * flags, in the MessagingServer singleton, or in the screen that nextScreen reports as started.
 * setUpDevice and closeScreens bracket every test.
 */
package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.settings.friend_verify.FriendVerifyActivity;
import com.beltadex.ant.ui.setting.settings.privacy.BlockListActivity;
import com.beltadex.ant.ui.setting.settings.privacy.LastOnlineActivity;
import com.beltadex.ant.ui.setting.settings.privacy.PersonalStatusSetActivity;
import com.beltadex.ant.ui.pswlock.PswLockSettingActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.OpenTwoStepVerifyActivity;
import com.beltadex.ant.ui.setting.settings.twostepverify.VerifyTwoStepPasswordActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/** The privacy and security hub (SecuritySettingsActivity), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so closeScreens is still called before the next
        // test.
        closeScreens();
    }

    /**
     * The toggles are kept (screenshot blocking also secures the window), the message-client
     * switch reaches the server, and "restore defaults" opens every way of adding the user again.
     */
    @Test
    public void togglesAreKeptAndResetOpensEveryFriendWay() {
        User alice = newUser("Alice");
        SecuritySettingsActivity hub = hub(alice);
        // Setting 0 first means the later wait for 127 can only pass if the reset wrote that
        // value, not because the account already held it.
        MessagingServer.get().setFriendSettingOf(alice.number, 0);

        tap(hub, R.id.screenshots_row);
        assertTrue(PreferenceUtil.isScreenSecurityEnabled(app()));
        assertTrue((hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        tap(hub, R.id.relay_call_row);
        assertTrue(PreferenceUtil.isRelayCallEnabled(app()));

        tap(hub, R.id.message_client_row);
        // await waits on the condition instead of asserting at once, since the server's state need
        // not have changed by the time tap returns.
        await("the icon switch on the server", () -> MessagingServer.get().isDeviceIconShown(alice.number));
        await("the switch kept", () -> PreferenceUtil.isMessageClientShown(app()));

        tap(hub, R.id.reset_row);
        // The reset row opens a confirmation dialog; confirmDialog fails unless a dialog is
        // showing, then taps its positive button.
        confirmDialog();
        await("every way opened", () -> MessagingServer.get().friendSettingOf(alice.number) == 127);
        await("screenshots allowed again", () -> !PreferenceUtil.isScreenSecurityEnabled(app()));
        // Asserted directly because both awaits above have already seen the reset take effect.
        assertFalse(PreferenceUtil.isRelayCallEnabled(app()));
        assertTrue(PreferenceUtil.isIncognitoKeyboardEnabled(app()));
        // Equality with 0 means the FLAG_SECURE bit is cleared on the live window, not only in the
        // preference.
        assertEquals(0, hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** Each row opens its screen; two-step verification goes by its state (off: turn it on; on: the password first). */
    @Test
    public void rowsOpenTheirScreens() {
        User bob = newUser("Bob");
        SecuritySettingsActivity hub = hub(bob);

        // Each tap is followed at once by nextScreen, which reads the intent that tap started;
        // only its component's class name is compared.
        tap(hub, R.id.block_list_row);
        assertEquals(BlockListActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(hub, R.id.add_way_row);
        assertEquals(FriendVerifyActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(hub, R.id.personal_status_row);
        assertEquals(PersonalStatusSetActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(hub, R.id.last_online_row);
        assertEquals(LastOnlineActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(hub, R.id.passcode_row);
        assertEquals(PswLockSettingActivity.class.getName(), nextScreen().getComponent().getClassName());
        tap(hub, R.id.two_step_row);
        assertEquals(OpenTwoStepVerifyActivity.class.getName(), nextScreen().getComponent().getClassName());

        // twoStepOn stores the encoded password on the server and marks two-step on in the
        // preferences, with "" as the email for null. The same row then leads to password entry
        // instead.
        twoStepOn(bob, "twostep1", null);
        tap(hub, R.id.two_step_row);
        android.content.Intent verify = nextScreen();
        assertEquals(VerifyTwoStepPasswordActivity.class.getName(), verify.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, so 124 has to be put in the intent
        // explicitly.
        assertEquals(124, verify.getIntExtra("two_step_verify_type", 0));

        com.beltadex.ant.chat.ChatFlows.layOut(hub);
        android.view.View summary = hub.findViewById(R.id.file_destroy_summary);
        // Equal tops with the first child of the same parent mean the summary sits on that child's
        // row rather than below it. Views report a top of 0 until laid out, which is why layOut
        // runs first.
        assertEquals("the summary on its row", ((android.view.ViewGroup) summary.getParent()).getChildAt(0).getTop(), summary.getTop());
    }
}
