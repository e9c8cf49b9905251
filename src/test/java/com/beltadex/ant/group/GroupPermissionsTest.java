/*
 * Alice creates a group and opens its permissions screen from the details, where three switches
 * start at their defaults. Each switch is flipped by tapping its row rather than the switch
 * itself. The new state is awaited on the switch and then checked on MessagingServer's group, and
 * for the mute switch also in the app's group table.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.group.GroupPermissionsActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The owner opens the group's permissions from its details and mutes all members, stops
 * members adding each other as friends and hides their plain text; each change is on the server
 * for every member, and kept here.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPermissionsTest {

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
    public void ownerSetsTheGroupsPermissions() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);

        tap(detail, R.id.group_transfer_section);
        GroupPermissionsActivity permissions = next(GroupPermissionsActivity.class);
        Switch banned = permissions.findViewById(R.id.banned_switch);
        Switch addFriend = permissions.findViewById(R.id.add_friend_switch);
        Switch mosaic = permissions.findViewById(R.id.mosaic_switch);
        assertFalse(banned.isChecked());
        // A new group starts with members unmuted and allowed to add each other as friends; the
        // mosaic switch's default is not checked.
        assertTrue(addFriend.isChecked());

        tap(permissions, R.id.banned_row);
        awaitTimed("all muted", () -> banned.isChecked());
        assertTrue(onServer(group.serialize()).isBanned());
        // The group table keeps the mute flag as an int, so 1 means on.
        assertTrue(DatabaseFactory.getGroupDatabase(app()).getGroup(group.serialize()).get().getBanned() == 1);

        tap(permissions, R.id.add_friend_row);
        // This row turns the switch off, the reverse of the other two rows.
        awaitTimed("adding friends off", () -> !addFriend.isChecked());
        assertFalse(onServer(group.serialize()).isCanAddFriend());

        tap(permissions, R.id.mosaic_row);
        awaitTimed("plain text hidden", () -> mosaic.isChecked());
        assertTrue(onServer(group.serialize()).isMosaic());
    }
}
