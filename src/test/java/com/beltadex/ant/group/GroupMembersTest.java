/*
 * Alice creates a six-member group from five friends, opens the full member list from the grid's
 * last cell and, from long-press dialogs, makes one member a manager and removes another. She then
 * adds George through the member picker. Each change is awaited on MessagingServer, and the pushes
 * sent to the affected users' devices are counted with groupPushesFor. The list's rows are found
 * by the names they show, so which members are picked depends on the order the list lays them out.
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
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.ui.friends.GroupMemberSelectionActivity;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.group.GroupMembersActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The owner opens all of a group's members from its details; makes one a manager, removes
 * another, adds a friend; the other members see each change on the server, and their devices are told of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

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
    public void ownerChangesRolesRemovesAndAddsMembers() {
        User alice = newUser("Alice");
        // The five friends plus Alice make the six members counted below.
        User[] friends = {newUser("Bob"), newUser("Carol"), newUser("Dave"), newUser("Erin"), newUser("Frank")};
        User george = newUser("George");
        for (User friend : friends) MessagingServer.get().addFriends(alice.number, friend.number);
        // George is Alice's friend but stays out of the group until he is added at the end.
        MessagingServer.get().addFriends(alice.number, george.number);
        AntHomeActivity home = logInToHome(alice);
        // createGroupScreen waits only for the group's members to sync, so George's sync is
        // awaited here, before he is picked later.
        await("George synced", () -> com.beltadex.ant.database.DatabaseFactory.getRecipientDatabase(app()).isFriend(george.number));
        Address group = createGroupInApp(home, "Climbers", friends);
        GroupDetailActivity detail = groupDetails(group);
        awaitTimed("six members", () -> shows(detail, text(R.string.GroupDetailActivity_D_People, 6)));

        ViewGroup grid = detail.findViewById(R.id.group_member_layout);
        // The grid's last child is the more-members row, showing "All members" and the count 6.
        assertEquals("the more-members row", java.util.Arrays.asList("All members", "6"),
                com.beltadex.ant.AppStart.texts(grid.getChildAt(grid.getChildCount() - 1)));
        press(grid.getChildAt(grid.getChildCount() - 1));
        GroupMembersActivity members = next(GroupMembersActivity.class);
        RecyclerView list = members.findViewById(R.id.group_members_list);
        // Seven adapter items are the six members plus the add row at the top, and at least two
        // friends must be laid out before they are picked.
        awaitTimed("the members listed under the add row", () -> list.getAdapter().getItemCount() == 7 && shown(list, friends).size() >= 2);
        // The first two friends in row order are picked, and Alice is never one of them because
        // she is not in the friends array.
        User manager = shown(list, friends).get(0);
        User leaving = shown(list, friends).get(1);

        row(list, manager.name).performLongClick();
        pickInDialog(text(R.string.group_grant_manager));
        await(manager.name + " made a manager", () -> onServer(group.serialize()).getManagers().contains(manager.number));
        // The member who is about to be removed must already have been sent a type-13 push for
        // this group.
        assertTrue("the members told", groupPushesFor(leaving, group.serialize()).contains(13));

        row(list, leaving.name).performLongClick();
        pickInDialog(text(R.string.group_member_remove));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(leaving.name + " removed", () -> !onServer(group.serialize()).getMembers().contains(leaving.number));
        // The removed member is still sent a type-11 push for the group.
        assertTrue(leaving.name + " told", groupPushesFor(leaving, group.serialize()).contains(11));
        // Six items once the row is gone: five members plus the add row.
        awaitTimed(leaving.name + " off the list", () -> row(list, leaving.name) == null && list.getAdapter().getItemCount() == 6);

        // Child 0 is the add row, and the picker it starts is recorded rather than launched, so it
        // is opened from the recorded intent.
        press(list.getChildAt(0));
        ShadowActivity.IntentForResult request = shadowOf(members).getNextStartedActivityForResult();
        GroupMemberSelectionActivity picker = open(request.intent);
        ListView candidates = picker.findViewById(R.id.member_list_view);
        java.util.List<Object> offered = new java.util.ArrayList<>();
        // Adapter items are compared with names as strings below, so each item is expected to be a
        // name.
        for (int i = 0; i < candidates.getAdapter().getCount(); i++) offered.add(candidates.getAdapter().getItem(i));
        assertFalse("members are not offered", offered.contains(manager.name));
        // If George were not offered, indexOf would return -1 and the item click below would fail.
        int georgeAt = offered.indexOf("George");
        candidates.performItemClick(candidates.getAdapter().getView(georgeAt, null, candidates), georgeAt, georgeAt);
        tap(picker, R.id.confirm_button);
        await("George added", () -> onServer(group.serialize()).getMembers().contains(george.number));
        // George must get a type-10 push, and the manager exactly two, counted over every push for
        // this group the manager's devices were sent.
        assertTrue("George and the members told", groupPushesFor(george, group.serialize()).contains(10)
                && java.util.Collections.frequency(groupPushesFor(manager, group.serialize()), 10) == 2);
        await("the picker closed", picker::isFinishing);
        // No result data is passed back; the members screen only needs RESULT_OK to reload.
        shadowOf(members).receiveResult(request.intent, Activity.RESULT_OK, null);
        awaitTimed("George listed", () -> list.getAdapter().getItemCount() == 7);
        assertTrue(appHasMember(group.serialize(), george));
    }

    /** The users whose rows the list shows, top down. */
    private static java.util.List<User> shown(RecyclerView list, User... users) {
        // Each row is checked against every user, so a row showing two names adds both, and the
        // order follows the rows from top to bottom.
        java.util.List<User> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (User user : users) {
                if (com.beltadex.ant.AppStart.texts(list.getChildAt(i)).contains(user.name)) shown.add(user);
            }
        }
        return shown;
    }

    /** The member row showing the name, or null. */
    private static View row(RecyclerView list, String name) {
        // Returns the first laid-out row whose texts contain the name, or null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (com.beltadex.ant.AppStart.texts(child).contains(name)) return child;
        }
        return null;
    }
}
