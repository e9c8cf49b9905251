/*
 * Alice logs in, creates a group with two friends through the creation screen and opens its
 * details from the chat title. She then mutes the group, sets its disappearing timer and leaves
 * it, and each step is checked on the screen, against MessagingServer's group, against the pushes
 * members were sent and against the app's group table. The steps run in this order because each
 * later one acts on the group as the earlier ones left it. The second test opens the details
 * directly with groupDetails and taps a member to reach the friend-detail screen.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

import lib.im.app.util.ExpireTimeFormatter;

/**
 * A group's details: its name and member count; mute it for a while; set its messages to
 * disappear; the owner leaving dissolves it for every member; a friend among its members opens
 * the friend's details.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailTest {

    /**
     * JUnit runs this before each test method, so each test starts from the state setUpDevice
     * leaves.
     */
    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test even when the test fails, so its screens are closed
        // before the next test runs.
        closeScreens();
    }

    @Test
    public void detailsShowTheGroupAndItsSettingsReachTheServer() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        // Both friendships must exist on the server before login, because createGroupScreen waits
        // until each member is a friend in the recipient database.
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        // The new group's chat opens on the home screen; its title opens the group's details.
        ConversationFragment chat = openNewGroupChat(home, "Climbers", bob, carol);
        // The same address serves local lookups and, once serialized, is the group id that
        // MessagingServer and the group table are keyed by.
        Address group = chat.getConversationState().recipient.getAddress();
        tap(chat.requireView().findViewById(R.id.title_layout));
        // next takes the activity the title tap started, so the cast fails if a different screen
        // opened.
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        settle();
        assertTrue(shows(detail, "Climbers"));
        // The count loads after the screen does, so this is awaited; 3 is Alice plus Bob and
        // Carol.
        awaitTimed("the members counted", () -> shows(detail, text(R.string.GroupDetailActivity_D_People, 3)));

        TextView notifications = detail.findViewById(R.id.mute_time);
        // Before muting, the notifications row's parent shows only its label.
        assertEquals(Arrays.asList(text(R.string.mundle_ui_settings_notifications_label)),
                AppStart.texts((View) notifications.getParent()));
        tap(detail, R.id.personl_chat_no_disturb_layout);
        pickInDialog("1 hour");
        await("muted", () -> Recipient.from(app(), group, false).isMuted());
        awaitTimed("shown as muted", () -> shows(detail, text(R.string.nodisturb_state_open)));
        // After muting, the parent holds a single text, the mute time, so the label is replaced
        // and not shown beside it.
        assertEquals(1, AppStart.texts((View) notifications.getParent()).size());
        assertTrue(notifications.getText().toString().startsWith("Muted until"));

        tap(detail, R.id.expire_section);
        // The same formatted label for 30 is used to pick the dialog entry and to check the
        // screen, so both follow ExpireTimeFormatter.
        pickInDialog(ExpireTimeFormatter.format(app(), 30));
        await("the timer on the server", () -> onServer(group.serialize()).getExpireTimer() == 30);
        awaitTimed("the timer shown", () -> shows(detail, ExpireTimeFormatter.format(app(), 30)));
        // groupPushesFor keeps only type-11 envelopes whose change names this group, and Bob's
        // must include type 40 after the timer change.
        assertTrue("Bob told", groupPushesFor(bob, group.serialize()).contains(40));
        awaitMessage(group.serialize(), ExpireTimeFormatter.format(app(), 30));
        // A second details screen built from the stored thread must show the timer too, not only
        // the screen that set it.
        GroupDetailActivity again = groupDetails(group);
        awaitTimed("the timer shown again", () -> shows(again, ExpireTimeFormatter.format(app(), 30)));

        tap(detail, R.id.exit_group);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AntHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The owner leaving removes the group on the server, so the lookup returns null for every
        // member.
        assertNull("dissolved for Bob and Carol too", onServer(group.serialize()));
        assertFalse(DatabaseFactory.getGroupDatabase(app()).getGroup(group.serialize()).isPresent());
    }

    /** Tapping a friend among the group's members opens the friend's details. */
    @Test
    public void aFriendAmongTheMembersOpensTheirDetails() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        // createGroupInApp returns the address without opening the chat, and groupDetails starts
        // the screen with the group's thread id.
        GroupDetailActivity detail = groupDetails(createGroupInApp(home, "Climbers", bob, carol));
        // findByText returns only a visible, clickable view, so this also waits for Bob's row to
        // become tappable.
        awaitTimed("Bob shown", () -> findByText(detail.findViewById(R.id.group_member_layout), "Bob") != null);
        press(findByText(detail.findViewById(R.id.group_member_layout), "Bob"));
        Intent opened = nextScreen();
        assertEquals(FriendDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The friend screen must be started with Bob's own address under recipient_address.
        assertEquals(bob.number, ((Address) opened.getParcelableExtra("recipient_address")).serialize());
    }
}
