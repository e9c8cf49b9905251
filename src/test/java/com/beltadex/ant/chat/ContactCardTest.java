/*
 * Drives Alice's app under Robolectric to send a friend's contact card to Bob, then checks both
 * ends. The setup makes Bob and Carol Alice's friends, logs her in and waits for Bob's text to
 * give her a chat-list row to open. The test goes through the attachment panel, the friend picker
 * and a confirmation dialog. It reads what the server stored for Bob through cardFor, then taps
 * the card in Alice's own conversation to check the page that starts. After most clicks the main
 * looper is idled so that posted work runs before the next assertion.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;
import com.beltadex.ant.ui.friends.UserDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/** A friend's contact card, picked from the attachment menu and confirmed, reaches the other account; a tap on it opens the friend's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ContactCardTest {

    /**
     * Taken from MessagingServer.get(); cardFor reads from this same instance what was stored for
     * Bob.
     */
    private final MessagingServer server = MessagingServer.get();
    private User alice, bob, carol;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        carol = newUser("Carol");
        // Both friendships are Alice's; Carol is never made Bob's friend, she only has to show in
        // Alice's picker.
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        home = logInToHome(alice);
        list = chatList(home);
        // Bob's text gives Alice a row to open, and awaitRow holds the setup until that row shows
        // it.
        sendText(bob, alice, "who can fix my bike?");
        awaitRow(list, bob, "who can fix my bike?");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void pickedFriendsCardReachesTheOtherAccount() {
        ConversationFragment chat = openConversationWith(home, list, bob);

        // The emoji button opens the attachment panel, where the contact choice is found by its
        // localized text rather than by id.
        tap(chat.getBinding().emojiButton);
        View item = clickableShowing(chat.getBinding().attachmentPanel, text(R.string.attachment_menu_contact));
        assertNotNull("the contact card choice", item);
        assertTrue(item.performClick());
        ShadowLooper.idleMainLooper();
        SelectSingleFriendActivity picker = next(SelectSingleFriendActivity.class);
        // The picker's window is measured and laid out by hand at 1080 by 1920 pixels so its rows
        // have size and position before clickableShowing searches them.
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
        View row = clickableShowing(root, "Carol");
        // On failure the message lists every text in the picker, to show what was there instead of
        // Carol.
        assertNotNull("Carol in the friend list: " + AppStart.texts(root), row);
        assertTrue(row.performClick());
        ShadowLooper.idleMainLooper();

        // Picking Carol raises a confirmation dialog; it is cast to the AppCompat AlertDialog so
        // its positive button can be pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(confirm.getWindow().getDecorView()).contains(text(R.string.conversation_send_friend_card_to, "Carol")));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The card arrives asynchronously, so cardFor is polled until it returns one, then read
        // again for the display name and the first phone entry's value.
        awaitTimed("Bob got the card", () -> cardFor(bob) != null);
        JsonObject card = cardFor(bob);
        assertEquals("Carol", card.getAsJsonObject("name").get("display").getAsString());
        assertEquals(carol.number, card.getAsJsonArray("phone").get(0).getAsJsonObject().get("value").getAsString());

        // The card shows in Alice's conversation; a tap opens Carol's page.
        shadowOf(app()).clearNextStartedActivities();
        // The wait holds until a second row exists and shows Carol's name, with Bob's text in the
        // first row.
        awaitTimed("the card shown", () -> rows(chat).size() == 2 && AppStart.texts(rows(chat).get(1)).contains("Carol"));
        List<String> shown = AppStart.texts(rows(chat).get(1));
        // Any text still containing % fails the check, catching a label whose format argument was
        // left unfilled.
        assertTrue("the card's label, no placeholder: " + shown, shown.contains(text(R.string.contact_card_originator_label))
                && shown.stream().noneMatch(t -> t.contains("%")));
        // The looper is idled for a second of its time after the tap, so work the tap posts with a
        // delay also runs.
        tapOnScreen(find(rows(chat).get(1), BaseBubbleView.class));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.content.Intent page = shadowOf(app()).getNextStartedActivity();
        assertNotNull("a page opened", page);
        assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
        // Carol's page is told apart by her number in the EXTRA_TARGET_USERID extra.
        assertEquals(carol.number, page.getStringExtra("EXTRA_TARGET_USERID"));
    }

    /** The first contact card among the messages the server took for the user, or null. */
    private JsonObject cardFor(User user) {
        // Messages are scanned in the order the server returns them and each content is parsed as
        // a JSON object; the first non-empty contacts array wins and only its first card is
        // returned.
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            JsonObject json = JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("contacts") && json.get("contacts").isJsonArray()) {
                JsonArray cards = json.getAsJsonArray("contacts");
                if (cards.size() > 0) return cards.get(0).getAsJsonObject();
            }
        }
        // Null tells the waiting loop in the test that no card has arrived yet.
        return null;
    }
}
