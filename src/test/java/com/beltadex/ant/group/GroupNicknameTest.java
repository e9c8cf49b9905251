/*
 * Alice creates a group and opens its details, which show her profile name until she sets a
 * nickname. The nickname screen is opened from the recorded result intent, and its finishing is
 * taken as the sign that saving is done. The nickname is then checked on MessagingServer and in
 * the group member table, and the result is handed back so the details show it.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.group.EditGroupNickNameActivity;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * A member sets the nickname it goes by in the group; the other members see it on the
 * server, the app keeps it and the details show it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNicknameTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, so the test starts from setUpDevice's state.
        setUpDevice();
    }

    @After
    public void tearDown() {
        // Runs after the test even when it fails.
        closeScreens();
    }

    @Test
    public void memberSetsItsNicknameInTheGroup() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);
        // With no nickname set, the details fall back to Alice's profile name.
        assertTrue("the profile name until a nickname is set", shows(detail, "Alice"));

        tap(detail, R.id.chat_detail_my_nickname_layout);
        // Robolectric records the nickname screen started for a result instead of launching it, so
        // it is opened from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        EditGroupNickNameActivity edit = open(request.intent);
        type(edit, R.id.edit_text, "Captain");
        tap(edit, R.id.confirm_button);
        // The screen finishes only after confirming, so the server and table checks below come
        // after this wait.
        await("the nickname saved", edit::isFinishing);

        assertEquals("Captain", MessagingServer.get().groupNickname(group.serialize(), alice.number));
        assertEquals("Captain", DatabaseFactory.getGroupMemberDatabase(app()).getMemberNickname(alice.number, group.serialize()));
        // The details screen changes only after the edit screen's result is passed back to it.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(shows(detail, "Captain"));
    }
}
