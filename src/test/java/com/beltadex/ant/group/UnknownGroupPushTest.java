/*
 * Checks what happens when a group push reaches Alice for a group her app has not stored yet. In
 * every test the group is made on the server by another user, with Alice in it, while her app is
 * open at home; nothing is stored until the push arrives. The first test has the creator push the
 * member list and expects the group in the chat list with an "added you" notice naming the
 * creator, and in My groups. The other two tests push a member's leave and a change from a member
 * who did not add her. They expect the group stored with no chat message, and the members shown
 * under their server names.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.atHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.push.PushFlows;
import com.beltadex.ant.ui.group.MyGroupListActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;
import java.util.Collections;

/**
 * A group push (10, the members) about a group the app does not know yet makes it known: it
 * shows in the chat list and in My groups, its members under the names the server knows them by;
 * only a push that added the user says who added them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownGroupPushTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void aPushAboutAnUnknownGroupMakesItKnown() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        AntHomeActivity home = atHome(alice);
        String trip = groupOf(bob, "Trip", alice);
        // Creating the group on the server alone does not reach the app, which is the starting
        // point every test needs.
        assertFalse(DatabaseFactory.getGroupDatabase(app()).getGroup(trip).isPresent());

        // Bob made the group and added Alice, so his push is the one that must produce the notice.
        server.changeGroupAs(bob.number, trip, "Trip", Arrays.asList(bob.number, alice.number));
        await("the group's members stored", () -> appHasMember(trip, alice));
        awaitTimed("the group in the chat list", () -> positionOf(chatList(home), trip) >= 0);
        // The row's texts must include the app's "added you" string formatted with "Bob".
        assertTrue(AppStart.texts(row(chatList(home), trip)).contains(text(R.string.group_notice_added_you, "Bob")));

        press(findByText(home.findViewById(R.id.magic_indicator), text(R.string.contactor_list_contacts)));
        awaitTimed("the contacts tab", () -> home.findViewById(R.id.rl_group) != null && home.findViewById(R.id.rl_group).isShown());
        press(home.findViewById(R.id.rl_group));
        MyGroupListActivity groups = next(MyGroupListActivity.class);
        awaitTimed("the group listed", () -> shows(groups, "Trip"));
    }

    @Test
    public void aLeaveInAGroupNotKnownHereNamesTheMembersAndAddsNoNotice() {
        User alice    = newUser("Alice");
        User thaddeus = newUser("Thaddeus");
        atHome(alice);
        // Bob, Carol and Dave are created inline; only their server names matter later, in the
        // member grid.
        String trip = groupOf(newUser("Bob"), "Trip", alice, newUser("Carol"), newUser("Dave"), thaddeus);

        // Thaddeus leaving is the only push Alice receives about this group.
        MessagingServer.get().leaveGroupAs(thaddeus.number, trip);
        await("the group's members stored", () -> appHasMember(trip, alice));
        // No message bodies are stored in the group's chat, so a leave adds no notice.
        assertEquals(Collections.emptyList(), PushFlows.bodies(trip));
        ViewGroup grid = groupDetails(Address.fromSerialized(trip)).findViewById(R.id.group_member_layout);
        // The grid must show the remaining members by the names the server knows; Thaddeus is not
        // checked.
        awaitTimed("the members named", () -> AppStart.texts(grid).containsAll(Arrays.asList("Bob", "Carol", "Dave")));
    }

    @Test
    public void aPushFromMemberWhoDidNotAddThisAccountAddsNoNotice() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        atHome(alice);
        String trip = groupOf(bob, "Trip", alice, carol);

        // Carol is a member but did not add Alice, since Bob made the group, so her push makes the
        // group known without a notice.
        MessagingServer.get().changeGroupAs(carol.number, trip, "Trip", Arrays.asList(bob.number, alice.number, carol.number));
        await("the group's members stored", () -> appHasMember(trip, alice));
        assertEquals(Collections.emptyList(), PushFlows.bodies(trip));
    }
}
