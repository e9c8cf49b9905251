/*
 * Checks quoted replies and the double-tap reply gesture in a conversation. setUp has Bob send
 * "lunch at noon?" and waits for its row, so each test opens a conversation that already holds
 * that message. The first test replies through the long-press menu and finds Bob's copy among the
 * server's messages through received. It checks the quote there, then has Bob answer quoting
 * Alice's reply and looks for that quote in Alice's bubble. The second test feeds raw touch events
 * to the bubble and reads the conversation's replying flag.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;

/** A reply picked from the message menu carries its quote to the other account and empties the composer; a reply from there shows the message it quotes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ReplyQuoteTest {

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
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "lunch at noon?");
        awaitRow(list, bob, "lunch at noon?");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void replyCarriesItsQuoteBothWays() throws Exception {
        ConversationFragment chat = openConversationWith(home, list, bob);
        pick(longPress(chat, "lunch at noon?"), text(R.string.message_action_reply));
        sendFromEditor(chat, "yes, see you");
        assertEquals("the composer emptied", "", chat.getBinding().editorView.getEditText().getText().toString());

        // received returns null until the server holds Bob's copy, so the wait polls it; the copy
        // is read again once the wait ends.
        awaitTimed("Bob got the reply", () -> received(bob, "yes, see you") != null);
        JsonObject reply = received(bob, "yes, see you");
        assertTrue("the reply quotes: " + reply, reply.has("quote") && reply.get("quote").isJsonObject());
        JsonObject quote = reply.getAsJsonObject("quote");
        assertEquals("lunch at noon?", quote.get("text").getAsString());
        // The quote's author is Bob, since the quoted message was his.
        assertEquals(bob.number, quote.getAsJsonObject("author").get("number").getAsString());

        // Bob answers Alice's reply, quoting it: Alice sees the quote above his answer.
        sendAs(bob, alice, message -> message.withBody("great")
                .withQuote(new SignalServiceDataMessage.Quote(reply.get("timestamp").getAsLong(), new SignalServiceAddress(alice.number),
                        "yes, see you", new ArrayList<>())));
        // The three conditions are joined with &&, so find runs only once the row exists, and
        // getVisibility only once the quote view exists.
        awaitTimed("Bob's answer shown with its quote", () -> rowWith(chat, "great") != null
                && find(rowWith(chat, "great"), BaseBubbleView.class).quoteView != null
                && find(rowWith(chat, "great"), BaseBubbleView.class).quoteView.getVisibility() == View.VISIBLE);
        BaseBubbleView bubble = find(rowWith(chat, "great"), BaseBubbleView.class);
        assertTrue(AppStart.texts(bubble.quoteView).toString(), AppStart.texts(bubble.quoteView).contains("yes, see you"));
        // The quoted reply was Alice's own, sent with her number as author, and the check expects
        // it to be labelled "You".
        assertTrue(AppStart.texts(bubble.quoteView).contains("You"));
    }

    /** A double tap replies to the message, also when the second tap is held a little longer than the first. */
    @Test
    public void aDoubleTapWithASlowerSecondTapReplies() throws InterruptedException {
        ConversationFragment chat = openConversationWith(home, list, bob);
        // The chat reloads its rows in the background after it opens, and a reload lays the bubble
        // out again, which forgets a first tap; the taps wait until the rows have stayed put twice.
        int[] reloads = {0};
        // Only onChanged is counted, the callback for a whole data set change; the observer's
        // other callbacks stay no-ops.
        chat.getBinding().messageList.getAdapter().registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { reloads[0]++; }
        });
        // Each pass samples the count, waits 200 ms and settles; a pass with no new onChanged
        // raises still, and any reload sets it back to 0. The loop ends after two quiet passes in
        // a row: a reload during the first pass gives still 0, then 1, then 2.
        int still = 0;
        while (still < 2) {
            int seen = reloads[0];
            Thread.sleep(200);
            settle();
            still = seen == reloads[0] ? still + 1 : 0;
        }
        View bubble = find(rowShowing(chat, "lunch at noon?"), BaseBubbleView.class);
        long t = android.os.SystemClock.uptimeMillis();
        // First tap: down at t and up 80 ms later, both at (10, 10) in the bubble's own
        // coordinates.
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Advances the main looper 100 ms, so the second down at t + 180 comes 100 ms after the
        // first up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 180, t + 180, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The second tap is held 250 ms, from t + 180 to t + 430, against the first tap's 80 ms;
        // the looper runs through that hold, so timed callbacks due within it fire before the up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 180, t + 430, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets callbacks scheduled after the second up run before the flag is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue("replying", chat.getConversationState().replying.get());
    }

    /** The message with the body the server took for the user, as JSON, or null. */
    private JsonObject received(User user, String body) {
        // Messages are scanned in the order the server lists them, and the first matching body
        // wins.
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            JsonObject json = JsonParser.parseString(message.getContent()).getAsJsonObject();
            // A missing body or a JSON null body is skipped; calling getAsString on a JsonNull
            // would throw.
            if (json.has("body") && !json.get("body").isJsonNull() && body.equals(json.get("body").getAsString())) return json;
        }
        return null;
    }

    /** The row on screen that shows the text, or null. */
    private static View rowWith(ConversationFragment chat, String text) {
        for (View row : rows(chat)) {
            // Any row whose collected texts include the text matches; the first such row in rows
            // order is returned.
            if (AppStart.texts(row).contains(text)) return row;
        }
        return null;
    }
}
