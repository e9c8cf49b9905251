package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.OutgoingMessageItemLayout;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

/**
 * J44: Bob's safety number changes (he installed the app again); Alice's message to the old one is
 * not sent, and her next one waits for her to accept the change, then goes; the failed one is
 * sent again from its status menu (J41's resend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SafetyNumberChangeTest {

    private final MessagingServer server = MessagingServer.get();
    private User alice, bob;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        server.setIdentityKeyAs(bob.number, KeyHelper.generateIdentityKeyPair().getPublicKey().serialize());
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
    public void changedSafetyNumberIsAcceptedBeforeSending() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "first");
        awaitTimed("Bob got the first message", () -> bodiesReceivedBy(bob).contains("first"));

        server.setIdentityKeyAs(bob.number, KeyHelper.generateIdentityKeyPair().getPublicKey().serialize());
        sendFromEditor(chat, "second");
        awaitTimed("the second message failed", () -> chat.atHandler.isUnverified());
        settle();

        sendFromEditor(chat, "third");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the safety number dialog", dialog);
        assertTrue(dialog.isShowing());
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(text(R.string.safety_number_changed)));
        assertEquals("nothing sent before the answer", Arrays.asList("first"), bodiesReceivedBy(bob));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        awaitTimed("Bob got the third message", () -> bodiesReceivedBy(bob).contains("third"));
        assertEquals(Arrays.asList("first", "third"), bodiesReceivedBy(bob));

        // J41: the failed message is sent again from its status icon's menu.
        awaitTimed("the messages shown", () -> shownMessages(chat).contains("second"));
        OutgoingMessageItemLayout failed = find(rowShowing(chat, "second"), OutgoingMessageItemLayout.class);
        assertNotNull("the failed message's status", failed.statusImageView);
        assertTrue(failed.statusImageView.performClick());
        ShadowLooper.idleMainLooper();
        pick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu(), text(R.string.message_action_resend));
        awaitTimed("Bob got the second message", () -> bodiesReceivedBy(bob).contains("second"));
    }
}
