/*
 * Robolectric tests of forwarding a message from Alice's conversation with Bob. setUp builds the
 * device and three accounts, and tearDown closes the screens after every test. The first test
 * follows the share intent's handler code back to its ContactShareUtils session and checks the
 * single forwarded message, its sender and its stored body. The second picks Carol's row on the
 * share screen and waits until Carol has the text and her chat is open. The third captures
 * System.err while the app returns to the home screen during a send animation and checks that the
 * Looper-thread animator error is not printed.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltadex.ant.R;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;
import com.beltadex.ant.ui.share.ForwardMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * "Forward" in a message's menu opens the share screen with the message to forward; the chat
 * picked there opens and the message goes to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ForwardMessageTest {

    /**
     * Set afresh by setUp before each test: every test logs in as alice, and bob and carol are her
     * two friends.
     */
    private User alice, bob, carol;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        carol = newUser("Carol");
        // Alice is paired with each of the other two; Bob and Carol are never made friends of each
        // other.
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so screens left open do not carry
        // into the next test.
        closeScreens();
    }

    @Test
    public void forwardOpensTheShareScreenWithTheMessage() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, "pass this on");
        awaitRow(list, bob, "pass this on");
        ConversationFragment chat = openConversationWith(home, list, bob);
        // Cleared right before the long press, so the getNextStartedActivity call below returns
        // the share screen and not an activity started while the chat was opening.
        shadowOf(app()).clearNextStartedActivities();

        // longPress yields the message's popup menu, and pick chooses the item whose title is the
        // localized Forward string.
        pick(longPress(chat, "pass this on"), text(R.string.message_action_forward));

        Intent share = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the share screen opened", share);
        assertEquals("com.beltadex.ant.ui.share.ShareActivity", share.getComponent().getClassName());
        // The intent carries only an int handler code, which getByHandlerCode maps back to the
        // forward's session; -1 is the fallback when the extra is absent.
        ContactShareUtils forward = ContactShareUtils.getByHandlerCode(share.getIntExtra("_handler_code", -1));
        assertNotNull("the forward's session", forward);
        // The first content entry must name Bob's number as sender, because the forwarded message
        // came from Bob and not from Alice.
        assertEquals(bob.number, forward.getContents().get(0).fromAddress);
        ForwardMessage message = forward.getContents().get(0).forwardMessages.get(0);
        assertEquals(1, forward.getContents().get(0).forwardMessages.size());
        // A ForwardMessage holds a message id, not text, so the body is read back through the SMS
        // database to prove the id points at the long-pressed message.
        assertEquals("pass this on", DatabaseFactory.getSmsDatabase(app()).getSmsMessage(message.getMessageId()).getBody());
    }

    @Test
    public void theForwardedMessageReachesThePickedChat() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        // Carol writes first so that her chat already exists in Alice's list and can be picked on
        // the share screen; Bob's message follows.
        sendText(carol, alice, "hello Alice");
        awaitRow(list, carol, "hello Alice");
        sendText(bob, alice, "pass this on");
        awaitRow(list, bob, "pass this on");
        ConversationFragment chat = openConversationWith(home, list, bob);

        pick(longPress(chat, "pass this on"), text(R.string.message_action_forward));
        // next returns the ShareActivity that the Forward choice started.
        com.beltadex.ant.ui.share.ShareActivity share = next(com.beltadex.ant.ui.share.ShareActivity.class);
        tap(share, R.id.share_chat_list_row);
        android.view.ViewGroup root = share.getContentRootLayout();
        // The share list is searched only in the root's last child, not in the whole content root.
        androidx.recyclerview.widget.RecyclerView chats = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.share_list);
        // The loop has no upper bound. It stops at the first row whose texts contain Carol and
        // presses that row.
        for (int i = 0; ; i++) {
            android.view.View item = com.beltadex.ant.misc.MiscFlows.itemOf(chats, i);
            if (com.beltadex.ant.AppStart.texts(item).contains("Carol")) {
                com.beltadex.ant.misc.MiscFlows.press(item);
                break;
            }
        }

        awaitTimed("Carol got the forwarded message", () -> bodiesReceivedBy(carol).contains("pass this on"));
        // conversation(home) is checked for null before its thread id is read. The open chat must
        // then match Alice's chat with Carol by thread id.
        awaitTimed("the chat with Carol open", () -> conversation(home) != null
                && conversation(home).getThreadId() == conversationWith(list, carol).getThreadId());
        // Exact list equality: Carol received the forwarded text once and nothing else. Her own
        // earlier message to Alice is not among what she received.
        assertEquals(java.util.List.of("pass this on"), bodiesReceivedBy(carol));
        // The conversation state's quote holder must read null once the forward has been sent.
        org.junit.Assert.assertNull("the forward is over", conversation(home).getConversationState().quote.get());
    }

    /**
     * Back in the chat (as after the share screen of a forward) while a sent message still slides
     * in: the conversation reads itself again without a stack trace.
     */
    @Test
    public void comingBackWhileAMessageSlidesInPrintsNoStackTrace() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendText(bob, alice, "hi");
        awaitRow(list, bob, "hi");
        ConversationFragment chat = openConversationWith(home, list, bob);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames wait for the clock: the slide takes its time
        // The text is typed, the chat is laid out and the send button is touched. With frames
        // paused, the new row's slide stays in progress.
        chat.getBinding().editorView.getEditText().setText("sent");
        layOut(chat);
        touch(chat.getBinding().sender);
        // A non-zero translationY on the first row shows that the slide is still running.
        awaitTimed("the message slides in", () -> rows(chat).get(0).getTranslationY() != 0);

        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        // stderr is swapped for an autoflushing buffer so that anything printed during the return
        // is captured. The finally block restores the original stream even if comeBackTo throws.
        System.setErr(new java.io.PrintStream(err, true));
        try {
            com.beltadex.ant.group.GroupFlows.comeBackTo(home);
            Thread.sleep(300); // the conversation reads itself again in the background
            // Idling the main looper runs whatever the background reload posted back to it.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } finally {
            System.setErr(stderr);
        }
        // The captured text doubles as the failure message, so a failing run shows what was
        // printed.
        org.junit.Assert.assertFalse(err.toString(), err.toString().contains("Animators may only be run on Looper threads"));
    }
}
