package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.StickerLoadObserver;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The chat list on the home screen's Chats page: its rows, and what a tap, the swipe menus
 * (right: mark read/unread, mute, delete; left: pin) and the delete dialog do.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    private static final boolean RIGHT = true;
    private static final boolean LEFT  = false;
    private static final int MARK = 0, MUTE = 1, DELETE = 2, PIN = 0;

    private final MessagingServer server = MessagingServer.get();

    private User alice, bob, carol, dave;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        carol = newUser("Carol");
        dave  = newUser("Dave");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        server.addFriends(alice.number, dave.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Conversations show with their last message; mark, mute, pin, clear and delete work from the swipe menus; a tap opens one. */
    @Test
    public void chatListShowsAndManagesConversations() {
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "first from Bob");
        sendText(bob, alice, "hello from Bob");
        awaitRow(list, bob, "hello from Bob");
        assertTrue(rowTexts(list, bob).contains("Bob"));
        sendText(carol, alice, "hi from Carol");
        sendText(dave, alice, "hi from Dave");
        awaitRow(list, carol, "hi from Carol");
        awaitRow(list, dave, "hi from Dave");
        assertEquals("the latest first", 2, positionOf(list, bob));

        // Mark read, then mark unread (the right menu's first item)
        tapSwipeMenu(list, bob, RIGHT, MARK);
        awaitTimed("Bob's conversation read", () -> conversationWith(list, bob).getUnreadCount() == 0);
        assertEquals(text(R.string.conversation_list_mark_unread), swipeMenuLabel(list, bob, RIGHT, MARK));
        tapSwipeMenu(list, bob, RIGHT, MARK);
        awaitTimed("Bob's conversation marked unread", () -> conversationWith(list, bob).isMarkedUnread());

        // Mute
        tapSwipeMenu(list, bob, RIGHT, MUTE);
        awaitTimed("Bob muted", () -> recipient(bob).isMuted());
        assertEquals(text(R.string.conversation_list_unmute), swipeMenuLabel(list, bob, RIGHT, MUTE));

        // Pin (the left menu) puts Bob above the later conversations
        tapSwipeMenu(list, bob, LEFT, PIN);
        awaitTimed("Bob pinned at the top", () -> conversationWith(list, bob).isPinned() && positionOf(list, bob) == 0);

        // Clear Carol's history, delete Dave's conversation (the right menu's last item, then the dialog)
        long carolThread = threadOf(carol);
        tapSwipeMenu(list, carol, RIGHT, DELETE);
        pickInDialog(text(R.string.delete_clear_messages));
        awaitTimed("Carol's history cleared", () -> DatabaseFactory.getMmsSmsDatabase(app()).getLastMessage(carolThread) == null
                && conversationWith(list, carol) == null);
        long daveThread = threadOf(dave);
        tapSwipeMenu(list, dave, RIGHT, DELETE);
        pickInDialog(text(R.string.delete_chat_message));
        awaitTimed("Dave's conversation gone", () -> conversationWith(list, dave) == null);
        assertNull(DatabaseFactory.getThreadDatabase(app()).getThreadRecord(daveThread));

        // Open Bob's conversation: it opens over the list, and the unread mark goes
        long bobThread = conversationWith(list, bob).getThreadId();
        tapRow(list, bob);
        awaitTimed("Bob's conversation open", () -> conversation(home) != null && conversation(home).getThreadId() == bobThread);
        assertFalse(DatabaseFactory.getThreadDatabase(app()).isMarkedUnread(bob.number));
    }

    /** A friend's status sticker that can't be loaded is asked for again every 5 s until the home screen closes. */
    @Test
    public void stickerRetriesEndWithTheHomeScreen() throws Exception {
        home = logInToHome(alice);
        list = chatList(home);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        assertStickerRetriesEndWithScreen(bob, StickerLoadObserver.class, () -> {
            sendText(bob, alice, "hello from Bob");
            awaitRow(list, bob, "hello from Bob");
            return home;
        });
    }

    private Recipient recipient(User user) {
        return Recipient.from(app(), Address.fromSerialized(user.number), false);
    }

    private long threadOf(User user) {
        return DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(recipient(user));
    }
}
