/*
 * Robolectric test of @-mentions in a group that Alice creates with Bob and Carol. Typing @ shows
 * the AtRecyclerView with the other two members, and pressing Bob's row writes "@Bob " into the
 * composer and records one mention range. The message is sent, and both members must receive it
 * along with its mention data. An incoming message from Bob mentioning Carol is then built by hand
 * with an AtRecord. mentionTapOpens clicks the first clickable span of a shown message and returns
 * the user id of the profile it starts, which is checked for each of the two mentions.
 */
package com.beltadex.ant.chat;

import static com.beltadex.ant.chat.ChatFlows.*;
import static com.beltadex.ant.group.GroupFlows.openNewGroupChat;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.chat.at.ui.AtRecyclerView;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.misc.MiscFlows;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.google.gson.Gson;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * "@" in a group's composer lists the other members; the picked one is mentioned in the
 * message, which reaches the group's members. A tap on a mention opens that member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MentionTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void atListsTheMembersAndThePickedOneIsMentioned() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        ConversationFragment chat = openNewGroupChat(home, "Climbers", bob, carol);

        // The @ is appended at the end of the editor's text; settle then lets the member list
        // appear.
        chat.getBinding().editorView.getEditText().getText().append("@");
        settle();
        AtRecyclerView members = chat.getAtRecyclerView();
        assertTrue("the member list shows", members.isShown());
        List<String> names = new ArrayList<>();
        View bobRow = null;
        // Rows are read in adapter order but the names are sorted before comparing, so the list's
        // order is not tested. Bob's row is kept for the press.
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View row = MiscFlows.itemOf(members, i);
            names.add(AppStart.texts(row).get(0));
            if (AppStart.texts(row).contains("Bob")) bobRow = row;
        }
        assertEquals(List.of("Bob", "Carol"), names.stream().sorted().toList());
        MiscFlows.press(bobRow);
        // Picking a member hides the list.
        assertEquals(View.GONE, members.getVisibility());
        assertEquals("@Bob ", chat.getBinding().editorView.getEditText().getText().toString());
        com.beltadex.ant.beans.AtRecord mention = chat.getBinding().editorView.getEditText().getAtMentionData();
        assertEquals(1, mention.getAtRanges().size());
        assertEquals(bob.number, mention.getAtUnits().get(0).getUserId());
        // The range runs from 0 to 4, the length of "@Bob". The space after it lies outside the
        // range.
        assertEquals(0, mention.getAtRanges().get(0).from);
        assertEquals(4, mention.getAtRanges().get(0).to);

        // Text is added after the mention, so the body sent is the whole string "@Bob see this".
        chat.getBinding().editorView.getEditText().getText().append("see this");
        settle();
        layOut(chat);
        touch(chat.getBinding().sender);
        settle();
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("@Bob see this"));
        awaitTimed("and Carol", () -> bodiesReceivedBy(carol).contains("@Bob see this"));
        // Carol's raw envelopes are searched for an atJson field, which carries the mention
        // alongside the plain body.
        assertTrue("the mention went along", MessagingServer.get().messagesReceivedBy(carol.number).stream()
                .anyMatch(m -> m.getContent().contains("atJson")));
        assertEquals(bob.number, mentionTapOpens(chat, "@Bob see this"));

        AtRecord.AtUnit unit = new AtRecord.AtUnit(AtRecord.AtUnit.Type.ONE, "@Carol", "Carol", carol.number);
        // Bob's message is built by hand with one AtUnit for Carol and a range from 0 to 6 over
        // "@Carol", six characters long. Its group id is the group's serialized address, so it
        // lands in this chat.
        sendAs(bob, alice, message -> message.withBody("@Carol climb at six")
                .withGroupId(chat.getConversationState().recipient.getAddress().serialize())
                .withAtJson(new Gson().toJson(new AtRecord(List.of(unit), List.of(new AtRange(0, 6, "@Carol", unit))))));
        assertEquals(carol.number, mentionTapOpens(chat, "@Carol climb at six"));
    }

    /** Taps the mention in the message showing the text; the member whose profile opens. */
    private static String mentionTapOpens(ConversationFragment chat, String message) {
        // The span exists only once the message is displayed, so the helper waits for it first.
        awaitTimed(message + " shown", () -> shownMessages(chat).contains(message));
        ConversationTextView body = find(rowShowing(chat, message), ConversationTextView.class);
        Spanned text = (Spanned) body.getText();
        // Cleared just before the click, so the activity read afterwards is the one the mention
        // started.
        shadowOf(app()).clearNextStartedActivities();
        // Index 0 takes the first mention only. A message with no clickable span would fail here
        // with an index error.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
        ShadowLooper.idleMainLooper();
        // The profile is identified by its EXTRA_TARGET_USERID string, which is compared with the
        // member's number.
        return shadowOf(app()).getNextStartedActivity().getStringExtra("EXTRA_TARGET_USERID");
    }
}
