/*
 * Tests the group creation screen reached from the home screen with Bob and Carol chosen. The
 * first test names the group, picks the public option and confirms, then checks the intent back to
 * the home screen and the group the server made: name, owner, members and privacy mode, plus the
 * app's copy and the chat thread the intent points to. The second test checks that the confirm
 * button follows the name and the member count. befriend makes the friendships on the server
 * before login.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.group.CreateGroupActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.HashSet;
import java.util.Set;

/**
 * A group is created from the chosen friends with a name and a privacy mode; the server
 * makes it (its owner and members, the mode's member limit), the app keeps it and opens its chat.
 * The confirm button stays off without a name or with fewer than two members.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void namedPublicGroupIsCreatedWithTheChosenFriendsAndItsChatOpens() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        befriend(alice, bob, carol);
        AntHomeActivity home = logInToHome(alice);
        CreateGroupActivity create = createGroupScreen(home, bob, carol);
        // The member list, which leaves Alice out, must show both chosen friends before the form
        // is filled.
        awaitTimed("both friends listed", () -> ((ListView) create.findViewById(R.id.member_list_view)).getCount() == 2);

        type(create, R.id.name_edittext, "Climbers");
        tap(create, R.id.group_privacy_l);
        pickInDialog(text(R.string.privacy_public_desc));
        // After public is picked the members count reads 2/100, the two listed friends against a
        // limit of 100.
        assertTrue(shows(create, text(R.string.GroupManageActivity_members_count, "2/100")));
        tap(create, R.id.confirm_button);

        Intent chat = nextScreen();
        assertEquals(AntHomeActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens through the home screen: an intent to it with home_action 101, the
        // group's address and its thread id.
        assertEquals(101, chat.getIntExtra("home_action", 0));
        Address address = chat.getParcelableExtra("address");
        Group group = onServer(address.serialize());
        assertEquals("Climbers", group.getName());
        assertEquals(alice.number, group.getOwner());
        assertEquals(Set.of(alice.number, bob.number, carol.number), new HashSet<>(group.getMembers()));
        // The public option is stored on the server as privacy mode 0.
        assertEquals(0, group.getPrivacyMode());
        assertTrue("the app keeps the group", appHasMember(address.serialize(), carol));
        // The thread id in the intent must equal the app's thread for the group's recipient,
        // looked up here.
        assertEquals(DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(
                com.beltadex.ant.recipients.Recipient.from(app(), address, false)), chat.getLongExtra("thread_id", -1));
    }

    @Test
    public void noNameOrTooFewMembersKeepsConfirmOff() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        befriend(alice, bob, carol);
        AntHomeActivity home = logInToHome(alice);
        CreateGroupActivity create = createGroupScreen(home, bob, carol);
        awaitTimed("both friends listed", () -> ((ListView) create.findViewById(R.id.member_list_view)).getCount() == 2);

        // A name made only of spaces counts as no name.
        type(create, R.id.name_edittext, "   ");
        assertFalse("no name", create.findViewById(R.id.confirm_button).isEnabled());
        type(create, R.id.name_edittext, "Climbers");
        assertTrue(create.findViewById(R.id.confirm_button).isEnabled());

        ListView members = create.findViewById(R.id.member_list_view);
        // getView builds a fresh row for the first member, apart from the list's own children; its
        // delete control removes that member, leaving one.
        tap(members.getAdapter().getView(0, null, members).findViewById(R.id.member_delete));
        assertFalse("one member left", create.findViewById(R.id.confirm_button).isEnabled());
    }

    private static void befriend(User user, User... friends) {
        for (User friend : friends) MessagingServer.get().addFriends(user.number, friend.number);
    }
}
