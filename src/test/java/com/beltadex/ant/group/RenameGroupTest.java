/*
 * Has the owner rename a group from its details screen and follows the new name to each place it
 * should reach: the server, Bob's group pushes, the local group store, the details screen and My
 * groups. The details screen starts the rename screen for a result, and that result is handed back
 * by hand before the details are checked. My groups must show the new name and no longer show the
 * old one.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.ui.group.EditGroupNameActivity;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.group.MyGroupListActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The owner renames the group from its details; every member sees the new name on the
 * server, the app keeps it, and the details and My groups show it.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameGroupTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void ownerRenamesTheGroup() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);

        tap(detail, R.id.group_member_section);
        // The request is kept because its result is later delivered to the details screen with
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        EditGroupNameActivity edit = open(request.intent);
        // The rename field opens prefilled with the current name.
        assertEquals("Climbers", ((android.widget.TextView) edit.findViewById(R.id.edit_text)).getText().toString());
        type(edit, R.id.edit_text, "Summit team");
        tap(edit, R.id.confirm_button);
        // The screen finishing marks the save as done; only then are the result code and the
        // stored names read.
        await("the name saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        assertEquals("Summit team", onServer(group.serialize()).getName());
        // The list must be equal, so Bob must get exactly these two group pushes in this order.
        assertEquals("Bob's devices told of the new group (10) and its new name (13)",
                java.util.Arrays.asList(10, 13), groupPushesFor(bob, group.serialize()));
        assertEquals("Summit team", com.beltadex.ant.database.DatabaseFactory.getGroupDatabase(app())
                .getGroup(group.serialize()).get().getGroupName());
        // The result intent from the rename screen is passed to the details screen, which must
        // then show the new name.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(shows(detail, "Summit team"));

        press(findByText(home.findViewById(R.id.magic_indicator), text(R.string.contactor_list_contacts)));
        awaitTimed("the contacts tab", () -> home.findViewById(R.id.rl_group) != null && home.findViewById(R.id.rl_group).isShown());
        press(home.findViewById(R.id.rl_group));
        MyGroupListActivity groups = next(MyGroupListActivity.class);
        awaitTimed("My groups lists the new name", () -> shows(groups, "Summit team"));
        // The old name must be gone as well, so the list's row was updated rather than a second
        // one added.
        assertFalse(shows(groups, "Climbers"));
    }
}
