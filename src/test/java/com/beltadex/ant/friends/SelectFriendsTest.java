/*
 * Tests the multi-friend picker that adds members to a group Alice owns. Alice has three friends
 * on the server, Dave has blocked her, and a server group holds Alice and Bob, which is also
 * written into the app's group database. The picker is opened by intent with the group and its
 * current members; the test ticks Carol from the full list and Dave from a search, confirms, and
 * checks that the server adds Carol and not Dave, that a dialog names Dave, that the app's group
 * lists three members, and that dismissing the dialog finishes the picker. row, names and layOut
 * read the ListView's children after a forced layout.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.SelectMoreFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Several friends picked to join a group the user runs: members already in it show ticked,
 * the search narrows the list, the server adds those it may and refuses the others, which the
 * screen names before it closes. Nothing in the app opens this picker, so an intent opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFriendsTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void friendsAddedToTheGroupAndRefusalsNamed() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        User dave = newUser("Dave");
        for (User friend : Arrays.asList(bob, carol, dave)) server.addFriends(alice.number, friend.number);
        // Dave's block on Alice is the only setup that sets him apart from Carol, and he is the
        // one the server refuses.
        server.block(dave.number, alice.number);
        String group = "group-" + unique();
        server.makeGroup(group, alice.number, bob.number);
        logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).getFriends().size() == 3);
        // The app's group record is written directly with the same two members, so the app matches
        // the server before the picker opens.
        DatabaseFactory.getGroupDatabase(app()).updateGroupInfo(group,
                Arrays.asList(Address.fromSerialized(alice.number), Address.fromSerialized(bob.number)), "", alice.number);

        // The current members go in as one comma-separated string, with their count, 2, in a
        // separate extra.
        SelectMoreFriendActivity picker = open(new Intent(app(), SelectMoreFriendActivity.class)
                .putExtra("EXTRA_GROUP_ID", group)
                .putExtra("EXTRA_EXCLUDE_USER", alice.number + "," + bob.number)
                .putExtra("EXTRA_EXCLUDE_USER_NUM", 2)
                .putExtra("EXTRA_COME_FROM_MEMBER_ADD", true));
        ListView list = picker.findViewById(R.id.listview);
        awaitTimed("the friends listed", () -> list.getAdapter().getCount() == 5);
        assertTrue("Bob ticked as a member", ((CheckBox) row(list, "Bob").findViewById(R.id.friend_selection_check)).isChecked());
        assertFalse(row(list, "Bob").findViewById(R.id.friend_selection_row).isClickable());
        assertFalse("nothing picked yet", picker.findViewById(R.id.confirm_clear).isEnabled());

        press(row(list, "Carol").findViewById(R.id.friend_selection_row));
        type(picker, R.id.search, "Da");
        awaitTimed("only Dave found", () -> names(list).equals(Arrays.asList("Dave")));
        press(row(list, "Dave").findViewById(R.id.friend_selection_row));
        // The label reads 4/100: Alice and Bob already in the group plus Carol and Dave just
        // picked.
        assertEquals(text(R.string.selected_member_count, "4/100"), ((TextView) picker.findViewById(R.id.count_text)).getText().toString());

        tap(picker, R.id.confirm_clear);
        await("Carol in the group", () -> server.groupMembers(group).contains(carol.number));
        assertFalse("Dave refused", server.groupMembers(group).contains(dave.number));
        await("the refusal named", () -> latestDialog().isShowing());
        // The dialog's texts are gathered from its decor view and must include the deny label with
        // Dave's name filled in.
        assertTrue(AppStart.texts(latestDialog().getWindow().getDecorView()).contains(text(R.string.invite_2_group_privacy_setting_deny_label, "Dave")));
        // Compared as sets so order does not count; Dave is missing from the app's record as from
        // the server's.
        assertEquals(new LinkedHashSet<>(Arrays.asList(alice.number, bob.number, carol.number)),
                new LinkedHashSet<>(DatabaseFactory.getGroupDatabase(app()).getGroup(group).get().getMembers()));

        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling the main looper runs the work queued by the button press before the picker's
        // finishing state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
    }

    /**
     * Returns the first child whose texts contain the name; only laid-out children exist to be
     * searched, hence the layout first.
     */
    private static View row(ListView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Starts after the header views so only friend rows are read; a child without the name view
     * would throw here.
     */
    private static List<String> names(ListView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.friend_selection_name)).getText().toString());
        }
        return names;
    }

    /**
     * A ListView makes child views only during layout; measuring and laying it out at a fixed 1080
     * by 1920 gives it room to build its rows without a window.
     */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
