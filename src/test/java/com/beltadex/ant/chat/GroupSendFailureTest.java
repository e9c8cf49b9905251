package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.group.GroupFlows.openNewGroupChat;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.chat.MessageSendFailedActivity;
import com.beltadex.ant.database.DatabaseFactory;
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
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/** J42: a group message that could not be sent: its status opens the screen listing whom it failed for. */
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
        AntHomeActivity home = logInToHome(alice);
        ConversationFragment chat = openNewGroupChat(home, "Climbers", bob, carol);
        sendFromEditor(chat, "who got this?");
        awaitTimed("the message shown", () -> shownMessages(chat).contains("who got this?"));

        // The send did not go through.
        long messageId = DatabaseFactory.getMmsSmsDatabase(app()).getLastMessage(chat.getThreadId()).getId();
        DatabaseFactory.getMmsDatabase(app()).markAsSentFailed(messageId);
        awaitTimed("the failure shown", () -> {
            OutgoingMessageItemLayout row = find(rowShowing(chat, "who got this?"), OutgoingMessageItemLayout.class);
            return row.statusImageView != null && row.statusImageView.isShown();
        });
        touch(find(rowShowing(chat, "who got this?"), OutgoingMessageItemLayout.class).statusImageView);
        pick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu(), text(R.string.message_action_failure_info));

        MessageSendFailedActivity failed = next(MessageSendFailedActivity.class);
        settle();
        ListView members = (ListView) ((android.view.ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) names.add(String.valueOf(members.getAdapter().getItem(i)));
        assertEquals(List.of("Bob", "Carol"), names.stream().sorted().toList());
    }
}
