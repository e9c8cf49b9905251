/*
 * Checks that tapping a link in a received message starts the expected activity or shows the
 * expected toast. setUp makes two accounts, makes them friends on the messaging server and logs
 * the first in to the home screen. The test has the second account send texts, opens the
 * conversation and taps each message's link through tapLink. tapLink requires exactly one URLSpan
 * in the message, clicks it and runs the main looper before the assertions read what was started.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/** Taps on the links inside messages open what the conversation opens for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MessageContentTapTest {

    /**
     * Set again by setUp before each test; alice is the account logged in on the device, and bob
     * only sends to her.
     */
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
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** A web link opens in the browser; a group join link without its group says the link is invalid. */
    @Test
    public void linksInMessagesOpenWhatTheyPointTo() throws Exception {
        sendText(bob, alice, "news at https://example.org/news today");
        sendText(bob, alice, "join https://g.groups.example/g/join/");
        awaitRow(list, bob, "join https://g.groups.example/g/join/");
        ConversationFragment chat = openConversationWith(home, list, bob);
        // Forgets the activities started so far, so the next started activity read below is the
        // one the first tap starts.
        shadowOf(app()).clearNextStartedActivities();

        tapLink(chat, "news at https://example.org/news today");
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the link opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The data is the URL alone, without the words around it, so the span covers just the
        // link.
        assertEquals("https://example.org/news", browser.getDataString());

        Thread.sleep(1600); // taps on links closer than 1.5 s count once
        // Cleared so the check below sees only toasts shown by the second tap.
        ShadowToast.reset();
        tapLink(chat, "join https://g.groups.example/g/join/");
        assertTrue(ShadowToast.showedToast(text(R.string.join_group_link_invalid)));
        assertTrue("nothing else opened", noNewScreen());
    }

    /** A tap on the (only) link of the message showing the text. */
    private static void tapLink(ConversationFragment chat, String message) {
        ConversationTextView body = find(rowShowing(chat, message), ConversationTextView.class);
        assertNotNull("the message's text", body);
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), URLSpan.class);
        // Exactly one span is required so that links[0] is the message's link; a message with two
        // links fails here.
        assertEquals("one link in " + message, 1, links.length);
        links[0].onClick(body);
        // Runs the work the click posted to the main thread, so callers can assert right after
        // tapLink returns.
        ShadowLooper.idleMainLooper();
    }
}
