/*
 * Drives the app under Robolectric against the in-process messaging server to check two group
 * rules from Alice's side. In the first test Carol blocks Alice on the server before Alice creates
 * a group with Bob and Carol, so confirming creation ends in a dialog that names Carol. Accepting
 * that dialog starts the next screen, whose "address" extra names the new group; the group is then
 * checked on the server and in the app's store. In the second test a group is created and the
 * rename screen is opened from its details, where a name of spaces must be refused and the server
 * must keep the old name.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.ui.group.CreateGroupActivity;
import com.beltadex.ant.ui.group.EditGroupNameActivity;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules groups rest on: a member who refuses to be added (has blocked the owner) is named
 * before the group is kept without them; a name of blanks is refused when renaming.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void refusingMemberIsNamedAndLeftOut() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        // Carol, acting on the server, blocks Alice. This is done before Alice logs in, so the
        // block is already in place when the group is created and Carol's refusal comes back at
        // confirm time.
        MessagingServer.get().blockAs(carol.number, alice.number);
        AntHomeActivity home = logInToHome(alice);
        CreateGroupActivity create = createGroupScreen(home, bob, carol);
        // Confirming before both picked friends are listed could race the list's loading, so the
        // test waits for a count of exactly 2.
        awaitTimed("both friends listed", () -> ((ListView) create.findViewById(R.id.member_list_view)).getCount() == 2);
        type(create, R.id.name_edittext, "Climbers");
        tap(create, R.id.confirm_button);

        // The dialog can only appear after the server answers. The wait therefore checks both that
        // a dialog exists and that it has a message view, and the next line reads that view.
        awaitTimed("the refusal named", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected text is the app's own string formatted with "Carol", so only the refusing
        // member is named.
        assertEquals(text(R.string.msg_join_group_confirmation, "Carol"), message.getText().toString());
        // The positive button keeps the group without Carol; the screen that opens after it is the
        // one read next.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        Address group = nextScreen().getParcelableExtra("address");
        // Members are compared as sets, so their order on the server does not matter. Only Alice,
        // as owner, and Bob are expected.
        assertEquals(Set.of(alice.number, bob.number), new HashSet<>(onServer(group.serialize()).getMembers()));
        assertTrue(appHasMember(group.serialize(), bob));
        assertFalse(appHasMember(group.serialize(), carol));
    }

    @Test
    public void blankNameIsRefusedWhenRenaming() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);

        tap(detail, R.id.group_member_section);
        // Tapping the row with this id starts the rename screen for a result; open() builds that
        // activity from the recorded intent.
        EditGroupNameActivity edit = open(shadowOf(detail).getNextStartedActivityForResult().intent);
        // Three spaces are not empty text but trim to nothing, which is the blank case this rule
        // covers.
        type(edit, R.id.edit_text, "   ");
        tap(edit, R.id.confirm_button);
        assertToast(R.string.group_name_empty);
        // The screen must stay open and the server must keep "Climbers", so a refused name is
        // neither saved nor sent.
        assertFalse(edit.isFinishing());
        assertEquals("Climbers", onServer(group.serialize()).getName());
    }
}
