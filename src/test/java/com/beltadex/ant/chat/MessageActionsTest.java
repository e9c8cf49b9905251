package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

/** J41: the long-press menu of a message: copy its text; start multi-select with a message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MessageActionsTest {

    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "hi Alice");
        awaitRow(list, bob, "hi Alice");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void copyAndMultiSelectFromTheMessageMenu() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "hello Bob");
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hello Bob"));
        awaitTimed("the message shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "hello Bob")));

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_copy));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi Alice", String.valueOf(clipboard.getText()));

        pick(longPress(chat, "hello Bob"), text(R.string.message_action_select));
        assertTrue("multi-select on", chat.getBinding().messageList.adapter.getMultiSelectMode());
    }
}
