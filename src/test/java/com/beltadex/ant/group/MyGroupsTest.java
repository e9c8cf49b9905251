/*
 * Checks the "groups" row on the contacts tab from Alice's side. She has one group she created in
 * the app and one she joined by link. The joined group, Hikers, is made on the server by Olga with
 * Bob, and Alice is added only when the invite link is taken up on coming back home. The list, its
 * search, opening a result's chat and the create-group entry above the list are then checked in
 * turn on the same screen.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.friends.NewGroupMemberSelectionActivity;
import com.beltadex.ant.ui.group.MyGroupListActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The contacts tab's "groups" row lists the user's groups (one made here, one joined by a
 * link); a search finds one and opens its chat; the row above the list starts a new group.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void groupsListedSearchedOpenedAndCreated() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        User olga  = newUser("Olga");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        // Hikers exists only on the server at this point; Alice is not a member until the link is
        // used.
        String hikers = groupOf(olga, "Hikers", bob);
        AntHomeActivity home = logInToHome(alice);
        Address climbers = createGroupInApp(home, "Climbers", bob, carol);
        PreferenceUtil.setInviteLink(app(), inviteLink(hikers));
        comeBackTo(home);
        // The groups list must not be opened until the join is recorded locally, so the test waits
        // for Alice in Hikers' stored members.
        await("Hikers joined", () -> appHasMember(hikers, alice));

        // The contacts tab is found by its label inside the tab indicator.
        press(findByText(home.findViewById(R.id.magic_indicator), text(R.string.contactor_list_contacts)));
        awaitTimed("the contacts tab", () -> home.findViewById(R.id.rl_group) != null && home.findViewById(R.id.rl_group).isShown());
        press(home.findViewById(R.id.rl_group));
        MyGroupListActivity groups = next(MyGroupListActivity.class);
        awaitTimed("both groups listed", () -> shows(groups, "Climbers") && shows(groups, "Hikers"));

        tap(groups, R.id.search_bar);
        // The lower-case query "hik" must match "Hikers" and not "Climbers", so exactly one result
        // is expected.
        type(groups, R.id.search_input, "hik");
        ListView results = groups.findViewById(R.id.search_results);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Hikers", results.getAdapter().getItem(0));
        // The click is given a row view built by the adapter itself, as a tap on the first result
        // would be.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // The thread id is looked up for the group's recipient, so the chat opened on the home
        // screen must be Hikers' own thread and not just some chat.
        long hikersThread = DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(
                Recipient.from(app(), Address.fromSerialized(hikers), false));
        awaitTimed("Hikers' chat open", () -> conversation(home) != null && conversation(home).getThreadId() == hikersThread);

        // The create entry is found by its label text inside the content layout.
        press(findByText(groups.findViewById(R.id.layout_content), text(R.string.MyGroupListActivity_ClickHereToCreateANewGroup)));
        pickInDialog(text(R.string.group_type_normal));
        assertNotNull(next(NewGroupMemberSelectionActivity.class));
        // Climbers must still be in the local store after the join, the search and the
        // create-group entry.
        assertTrue(DatabaseFactory.getGroupDatabase(app()).getGroup(climbers.serialize()).isPresent());
    }
}
