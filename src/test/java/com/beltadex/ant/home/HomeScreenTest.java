package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.List;

import lib.im.app.sms.OutgoingMessage;

/**
 * The home screen a logged-in user reaches, with its tabs, and the start-up it runs (the
 * friend list and friend requests fetched, the sync-mode job run, pending messages sent again).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The envelope type of a read receipt. */
    private static final int READ_RECEIPT = 9;

    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** After login the home screen shows Chats, Contacts and Me on the Chats page, and its start-up syncs with the server. */
    @Test
    public void homeOpensWithItsTabsAndRunsStartUp() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.requestFriend(carol.number, alice.number);

        AntHomeActivity home = logInToHome(alice);

        List<String> texts = AppStart.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(text(R.string.conversation_list_chats)));
        assertTrue(texts.toString(), texts.contains(text(R.string.contactor_list_contacts)));
        assertTrue(texts.toString(), texts.contains(text(R.string.me_title_me)));
        com.beltadex.ant.chat.ChatFlows.layOut(home);
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.magic_indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals("the tabs share the bar's width", tabs.getWidth() / tabs.getChildCount(), tabs.getChildAt(i).getWidth(), 1);
        }
        assertTrue("the Chats page is shown", chatList(home).isResumed() && chatList(home).getUserVisibleHint());
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        await("Carol's friend request badged", () -> PreferenceUtil.getNewFriendRedPoints(app()).contains(carol.number));
        await("the sync-mode job run", () -> PreferenceUtil.isSyncModeDone(app()));
    }

    // ---- Rules and branches

    /** A text left unsent (the app was closed while sending) goes out when the app starts again. */
    @Test
    public void pendingTextIsSentWhenTheAppStartsAgain() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        logInToHome(alice);
        Recipient toBob = Recipient.from(app(), Address.fromSerialized(bob.number), false);
        long threadId = DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(toBob);
        DatabaseFactory.getSmsDatabase(app()).insertMessageOutbox(threadId, new OutgoingMessage(toBob, "left unsent", 0, -1, 4));
        closeScreens();

        Activity start = AppStart.launch();

        assertTrue("start reached " + start, start instanceof AntHomeActivity);
        await("the pending text at Bob's", () -> received(bob, "left unsent"));
        await("nothing pending", () -> DatabaseFactory.getSmsDatabase(app()).getPendingMessages().isEmpty());
    }

    /** A conversation muted on the server (from another of the user's devices) shows muted once the home screen synced. */
    @Test
    public void conversationMutedElsewhereIsMutedAfterStartUp() throws Exception {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        logInToHome(alice);
        closeScreens();
        AccountManagerFactory.createAccountManager(app()).setMute(-1L, bob.number, 1L);

        AppStart.launch();

        await("Bob's conversation muted", () -> Recipient.from(app(), Address.fromSerialized(bob.number), false).isMuted());
    }

    /** The start-up marks the messages that came in read, and tells their sender (a read receipt at Bob's). */
    @Test
    public void startUpMarksMessagesReadAndTellsTheSender() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        sendText(bob, alice, "read me");
        awaitRow(chatList(home), bob, "read me");
        closeScreens();

        AppStart.launch();

        await("no unread message", () -> DatabaseFactory.getThreadDatabase(app()).getUnreadCount() == 0);
        await("a read receipt at Bob's", () -> {
            for (MessagingServer.Envelope envelope : server.envelopesFor(bob.number)) {
                if (envelope.getType() == READ_RECEIPT && alice.number.equals(envelope.getSource())) return true;
            }
            return false;
        });
    }

    private boolean received(User user, String body) {
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            if (message.getContent().contains(body)) return true;
        }
        return false;
    }
}
