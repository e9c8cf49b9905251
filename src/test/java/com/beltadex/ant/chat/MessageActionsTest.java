/*
 * Robolectric tests of a message's long-press menu, selection mode, deletion sync and the friend
 * request, all in Alice's chat with Bob except one group test. setUp creates Alice, Bob and Carol,
 * makes Alice friends with the other two, logs her in and waits until Bob's "hi Alice" shows in
 * her list. Menu items are picked by their localized titles. The selection bar is found as the
 * parent of forwardCheck, and a forward is checked by resolving the share intent's handler code to
 * its ContactShareUtils session. The deletion tests sign in a phone for Alice and read the updates
 * addressed to her own account.
 */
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

/**
 * The long-press menu of a message: copy its text; its details; edit one's own text; start
 * multi-select with a message, taps add more; the
 * selection bar deletes or forwards the selection, Back leaves it. Adding a sender as a friend asks first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MessageActionsTest {

    /**
     * Set by setUp before each test; home and list are Alice's logged-in screens.
     */
    private User alice, bob, carol;
    private AntHomeActivity home;
    private ConversationListFragment list;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        home = logInToHome(alice);
        list = chatList(home);
        // Every test starts with Bob's "hi Alice" already shown, which is why each expected
        // message list begins with it.
        sendText(bob, alice, "hi Alice");
        awaitRow(list, bob, "hi Alice");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void copyDetailsAndMultiSelectFromTheMessageMenu() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "hello Bob");
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hello Bob"));
        // Equality rather than contains, so the order is checked too: Bob's message first, then
        // Alice's reply.
        awaitTimed("the message shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "hello Bob")));

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_copy));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns a missing clip into the string "null", so a failed copy shows as a
        // readable mismatch.
        assertEquals("hi Alice", String.valueOf(clipboard.getText()));

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_details));
        android.app.Dialog details = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's texts are joined by newlines so that each check searches all of them.
        String shown = String.join("\n", com.beltadex.ant.AppStart.texts(details.getWindow().getDecorView()));
        assertTrue(shown, shown.contains(text(R.string.message_detail_from, "Bob")));
        // The received line is matched by its label alone: the format with an empty argument,
        // trimmed, because the actual time is not known.
        assertTrue(shown, shown.contains(text(R.string.message_detail_received, "").trim()));
        details.dismiss();

        // Edit must be missing from the menu of Bob's message and offered only on Alice's own.
        assertTrue("only one's own text is edited", !menuTitles(longPress(chat, "hi Alice")).contains(text(R.string.message_action_edit)));
        pick(longPress(chat, "hello Bob"), text(R.string.message_action_edit));
        assertEquals("hello Bob", chat.getBinding().editorView.getEditText().getText().toString());
        assertTrue("editing", chat.getConversationState().editing.get());

        pick(longPress(chat, "hello Bob"), text(R.string.message_action_select));
        assertTrue("multi-select on", chat.getBinding().messageList.adapter.getMultiSelectMode());
    }

    /**
     * Collects the titles of every item in the popup menu, in menu order, then dismisses the menu
     * before returning them.
     */
    private static java.util.List<String> menuTitles(android.widget.PopupMenu menu) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) titles.add(String.valueOf(menu.getMenu().getItem(i).getTitle()));
        menu.dismiss();
        return titles;
    }

    @Test
    public void theSelectionIsDeletedOrForwardedAndBackLeavesIt() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendFromEditor(chat, "hello Bob");
        awaitTimed("the message shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "hello Bob")));
        // The selection bar is taken as forwardCheck's parent, so its visibility follows selection
        // mode.
        android.view.View bar = (android.view.View) chat.getBinding().forwardCheck.getParent();

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_select));
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        // Back on the home activity must end selection mode while leaving the chat open, as the
        // checks below show.
        home.onBackPressed();
        settle();
        assertTrue("multi-select off", !chat.getBinding().messageList.adapter.getMultiSelectMode());
        assertEquals(android.view.View.GONE, bar.getVisibility());
        assertEquals(android.view.View.GONE, chat.getBinding().counterText.getVisibility());
        assertTrue("the conversation stays open", conversation(home) == chat && chat.getView().isShown());

        pick(longPress(chat, "hello Bob"), text(R.string.message_action_select));
        // blockCheck on the bar starts deletion, and the confirm dialog offers "delete for me".
        touch(chat.getBinding().blockCheck);
        pickInDialog(text(R.string.message_delete_for_me));
        awaitTimed("the message deleted", () -> shownMessages(chat).equals(Arrays.asList("hi Alice")));
        // Deleting ends selection mode and hides the bar.
        assertEquals(android.view.View.GONE, bar.getVisibility());

        // A new incoming message must still show after the deletion.
        sendText(bob, alice, "still here");
        awaitTimed("a new message shows", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "still here")));

        // Cleared so that the next started activity read is the share screen opened by
        // forwardCheck.
        org.robolectric.Shadows.shadowOf(app()).clearNextStartedActivities();
        pick(longPress(chat, "still here"), text(R.string.message_action_select));
        touch(chat.getBinding().forwardCheck);
        android.content.Intent share = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("com.beltadex.ant.ui.share.ShareActivity", share.getComponent().getClassName());
        // One selected message yields exactly one forwarded message in the session.
        assertEquals(1, com.beltadex.ant.contactshare.ContactShareUtils.getByHandlerCode(share.getIntExtra("_handler_code", -1))
                .getContents().get(0).forwardMessages.size());
        // Forwarding also hides the bar straight away.
        assertEquals(android.view.View.GONE, bar.getVisibility());

        // The user comes back without forwarding: the conversation still shows what arrives.
        org.robolectric.Shadows.shadowOf(home).receiveResult(share, android.app.Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with no data stands for leaving the share screen without picking a chat.
        sendText(bob, alice, "one more");
        awaitTimed("a new message shows", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "still here", "one more")));
    }

    /** A message deleted for oneself is deleted on the account's other devices, in its conversation. */
    @Test
    public void aMessageDeletedForMeNamesItsConversationToTheOtherDevices() throws Exception {
        // signInPhone gives Alice a second device; updatesFor(alice, alice) then holds what her
        // account sends to itself.
        signInPhone(alice);
        ConversationFragment chat = openConversationWith(home, list, bob);
        pick(longPress(chat, "hi Alice"), text(R.string.message_action_select));
        touch(chat.getBinding().blockCheck);
        pickInDialog(text(R.string.message_delete_for_me));
        awaitTimed("the deletion sent to Alice's phone", () -> updatesFor(alice, alice).size() == 1);
        MessagingServer.Envelope deletion = updatesFor(alice, alice).get(0);
        // For a one-to-one chat, the conversation id must be Bob's number and the groupId field
        // must be present but empty.
        assertEquals(deletion.getContent(), bob.number, deletion.getConvId());
        assertTrue(deletion.getContent(), deletion.getContent().contains("\"groupId\":\"\""));
    }

    /** One's own message deleted for everyone in a group names the group, not a conversation. */
    @Test
    public void aMessageDeletedForEveryoneInAGroupNamesTheGroup() throws Exception {
        signInPhone(alice);
        ConversationFragment chat = com.beltadex.ant.group.GroupFlows.openNewGroupChat(home, "Climbers", bob, carol);
        sendFromEditor(chat, "hello all");
        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hello all"));
        pick(longPress(chat, "hello all"), text(R.string.message_action_select));
        touch(chat.getBinding().blockCheck);
        pickInDialog(text(R.string.message_delete_for_everyone));
        awaitTimed("the deletion sent to Alice's phone", () -> deletionFor(alice) != null);
        String deletion = deletionFor(alice).getContent();
        String group = chat.getConversationState().recipient.getAddress().getId();
        // The group's address id must appear as groupId while conversationId is empty, the reverse
        // of the one-to-one case.
        assertTrue(deletion, deletion.contains("\"groupId\":\"" + group + "\"") && deletion.contains("\"conversationId\":\"\""));
    }

    @Test
    public void tapsInSelectionModeSelectMoreMessages() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendText(bob, alice, "two");
        awaitTimed("two shown", () -> shownMessages(chat).contains("two"));
        sendText(bob, alice, "three");
        awaitTimed("three shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "two", "three")));

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_select));
        // The long press already selected "hi Alice", and these two taps add "two" and "three", so
        // the counter reads 3.
        touch(rowShowing(chat, "two"));
        touch(rowShowing(chat, "three"));
        assertEquals("3", chat.getBinding().counterText.getText().toString());
        org.robolectric.Shadows.shadowOf(app()).clearNextStartedActivities();
        touch(chat.getBinding().forwardCheck);
        android.content.Intent share = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        // All three selected messages go into the single content entry of the forward.
        assertEquals(3, com.beltadex.ant.contactshare.ContactShareUtils.getByHandlerCode(share.getIntExtra("_handler_code", -1))
                .getContents().get(0).forwardMessages.size());

        // Cancelling the share returns to the chat with its messages left as they were.
        org.robolectric.Shadows.shadowOf(home).receiveResult(share, android.app.Activity.RESULT_CANCELED, null);
        // A new selection starts from "two"; adding "three" and deleting both leaves only "hi
        // Alice".
        pick(longPress(chat, "two"), text(R.string.message_action_select));
        touch(rowShowing(chat, "three"));
        touch(chat.getBinding().blockCheck);
        pickInDialog(text(R.string.message_delete_for_me));
        awaitTimed("two and three deleted", () -> shownMessages(chat).equals(Arrays.asList("hi Alice")));
    }

    /** In selection mode a finger held on a row selects it; a later tap on that row still counts. */
    @Test
    public void aTapAfterAHeldFingerStillCountsInSelectionMode() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        sendText(bob, alice, "two");
        awaitTimed("two shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "two")));

        pick(longPress(chat, "hi Alice"), text(R.string.message_action_select));
        android.view.View two = rowShowing(chat, "two");
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time t and are 700 ms apart in event time. The looper is also
        // run 700 ms between them, so the finger counts as held on the row.
        two.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        two.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The held row is selected, so the count is 2 with "hi Alice".
        assertEquals("2", chat.getBinding().counterText.getText().toString());
        touch(rowShowing(chat, "two"));
        // A later plain tap on the same row deselects it, dropping the count to 1.
        assertEquals("1", chat.getBinding().counterText.getText().toString());
    }

    /** A request to add a message's sender as a friend asks first; OK opens the sender's profile. */
    @Test
    public void addingTheSenderAsAFriendAsksFirst() {
        ConversationFragment chat = openConversationWith(home, list, bob);
        android.view.View row = rowShowing(chat, "hi Alice");
        // The MessageRecord is taken from the row's view holder, so the event carries the exact
        // record that is shown.
        com.beltadex.ant.database.model.MessageRecord record = ((com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder)
                chat.getBinding().messageList.getChildViewHolder(row)).messageRecord;
        org.robolectric.Shadows.shadowOf(app()).clearNextStartedActivities();

        // The request goes out on the event bus with code 1033 and the record, not through a menu.
        com.beltadex.ant.util.event.EventBusUtils.post(new com.beltadex.ant.util.event.EventMessage(1033, record));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirm dialog must name Bob through the localized add-friend text.
        assertTrue(com.beltadex.ant.AppStart.texts(ask.getWindow().getDecorView()).contains(text(R.string.add_friend_confirm, "Bob")));
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        // Only after OK does the profile open, and its EXTRA_TARGET_USERID must be Bob's number.
        assertEquals(bob.number, profile.getStringExtra("EXTRA_TARGET_USERID"));
    }
}
