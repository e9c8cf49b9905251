/*
 * Robolectric test that a group message which fails for one member leads, through its status
 * icon's menu, to a screen listing that member. Carol's identity key on the MessagingServer is set
 * to a freshly generated public key twice: once before the group is made, and again after her
 * first message arrives. Only the second message is therefore affected. After Bob is confirmed to
 * have it, the test touches the row's status image, picks the failure-info item from the latest
 * popup menu and reads the list that MessageSendFailedActivity shows.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.group.GroupFlows.openNewGroupChat;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.chat.MessageSendFailedActivity;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.OutgoingMessageItemLayout;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * A group message that could not be sent to a member whose safety number changed: its status
 * opens the screen listing whom it failed for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class GroupSendFailureTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void theFailedMessageListsTheMembersItFailedFor() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        // Carol gets a generated identity key before the group exists, and the first message goes
        // out under this key and reaches her.
        MessagingServer.get().setIdentityKeyAs(carol.number, KeyHelper.generateIdentityKeyPair().getPublicKey().serialize());
        AntHomeActivity home = logInToHome(alice);
        ConversationFragment chat = openNewGroupChat(home, "Climbers", bob, carol);
        sendFromEditor(chat, "hello");
        // Waiting for Carol's copy ensures that the key change below comes after a successful send
        // to her.
        awaitTimed("Carol got the first message", () -> bodiesReceivedBy(carol).contains("hello"));

        // Carol's safety number changes: the next message reaches Bob only.
        MessagingServer.get().setIdentityKeyAs(carol.number, KeyHelper.generateIdentityKeyPair().getPublicKey().serialize());
        sendFromEditor(chat, "who got this?");
        awaitTimed("the failure shown", () -> {
            // statusImageView is checked for null before isShown, so the condition reads false
            // instead of throwing while the row has no status image.
            OutgoingMessageItemLayout row = find(rowShowing(chat, "who got this?"), OutgoingMessageItemLayout.class);
            return row.statusImageView != null && row.statusImageView.isShown();
        });
        // Bob still received the second message; the failure concerns Carol alone.
        assertTrue(bodiesReceivedBy(bob).contains("who got this?"));
        // The row is looked up afresh here rather than reused from the lambda above.
        touch(find(rowShowing(chat, "who got this?"), OutgoingMessageItemLayout.class).statusImageView);
        pick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu(), text(R.string.message_action_failure_info));

        MessageSendFailedActivity failed = next(MessageSendFailedActivity.class);
        settle();
        // The member list is taken as the first child of the activity's content view.
        ListView members = (ListView) ((android.view.ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one entry is expected, and the adapter item is the display name "Carol",
        // compared as a String.
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("Carol", members.getAdapter().getItem(0));
    }
}
