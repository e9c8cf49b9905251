package com.beltadex.ant.chat;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;
import com.beltadex.ant.ui.view.ChatSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The conversation screen as a user reaches it from the app's start (log in, the
 * home screen, tap the chat-list row) and uses it (type into the editor, tap send, go back); the
 * other user is played through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ConversationTest {

    /** The send button's mode when a tap sends (ChatSender: 5; 1 is the voice record button). */
    private static final int SEND_MODE = 5;
    /** The envelope type of a read receipt. */
    private static final int READ_RECEIPT = 9;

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
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The conversation opens from its row with the messages oldest to newest, their times and the day, and they are read. */
    @Test
    public void openingAConversationShowsItsMessagesInOrderWithDatesAndReadState() {
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "first");
        sendText(bob, alice, "second");
        sendText(bob, alice, "third");
        awaitRow(list, bob, "third");
        long thread = conversationWith(list, bob).getThreadId();
        assertEquals("unread before opening", 3, DatabaseFactory.getThreadDatabase(app()).getThreadRecord(thread).getUnreadCount());

        ConversationFragment chat = openConversationWith(bob);

        assertEquals(Arrays.asList("first", "second", "third"), shownMessages(chat));
        for (List<String> bubble : bubbles(chat)) {
            assertTrue("a time in " + bubble, bubble.stream().anyMatch(t -> t.matches("\\d{1,2}:\\d{2}( [AP]M)?")));
        }
        String today = new SimpleDateFormat("MMM d", Locale.getDefault()).format(new Date());
        assertTrue("a date header for " + today + " in " + dateHeaders(chat),
                dateHeaders(chat).stream().anyMatch(t -> t.contains(today)));
        awaitTimed("the messages read", () -> DatabaseFactory.getThreadDatabase(app()).getThreadRecord(thread).getUnreadCount() == 0);
        awaitTimed("Bob sent a read receipt", () -> readReceiptsFor(bob, alice) > 0);
    }

    /** A typed text goes out from the send button, shows in the conversation, reaches Bob; Bob's reply shows under it. */
    @Test
    public void typedTextIsSentAndTheReplyShows() {
        ConversationFragment chat = openChatAfterBobsHi();

        typeMessage(chat, "hello Bob");
        tapSend(chat);

        awaitTimed("Bob got the message", () -> bodiesReceivedBy(bob).contains("hello Bob"));
        assertEquals("", chat.getBinding().editorView.getEditText().getText().toString());
        awaitTimed("the message shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "hello Bob")));

        sendText(bob, alice, "hello to you");
        awaitTimed("the reply shown", () -> shownMessages(chat).equals(Arrays.asList("hi Alice", "hello Bob", "hello to you")));
    }

    /** A text longer than one message goes out in pieces, in either order; an emoji where it is cut stays whole, in the second piece. */
    @Test
    public void longTextIsSentInPiecesWithoutCuttingAnEmoji() {
        ConversationFragment chat = openChatAfterBobsHi();
        String first = new String(new char[1999]).replace('\0', 'a');

        typeMessage(chat, first + "\uD83D\uDE00 and the rest");
        tapSend(chat);

        awaitTimed("Bob got both pieces", () -> bodiesReceivedBy(bob).size() == 2);
        assertTrue(bodiesReceivedBy(bob).containsAll(Arrays.asList(first, "\uD83D\uDE00 and the rest")));
    }

    /**
     * The send rules: the send button sends nothing for a blank message (it stays the record button);
     * a typed draft is kept for its conversation when the conversation is closed, and comes back
     * when it is reopened (another conversation opened meanwhile doesn't show it).
     */
    @Test
    public void emptyMessageIsNotSentAndDraftIsKept() {
        User carol = newUser("Carol");
        server.addFriends(alice.number, carol.number);
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "hi Alice");
        sendText(carol, alice, "hi from Carol");
        awaitRow(list, bob, "hi Alice");
        awaitRow(list, carol, "hi from Carol");
        ConversationFragment chat = openConversationWith(bob);

        typeMessage(chat, "   ");
        assertFalse("the send button offered for a blank message", chat.getBinding().sender.mode == SEND_MODE);
        tapSend(chat);
        settle();
        assertTrue("nothing reached Bob", bodiesReceivedBy(bob).isEmpty());
        assertEquals(Arrays.asList("hi Alice"), shownMessages(chat));

        typeMessage(chat, "half a thought");
        closeConversation();
        ConversationFragment other = openConversationWith(carol);
        assertEquals("Carol's editor", "", other.getBinding().editorView.getEditText().getText().toString());
        closeConversation();
        ConversationFragment reopened = openConversationWith(bob);
        awaitTimed("the draft back in Bob's editor",
                () -> "half a thought".equals(reopened.getBinding().editorView.getEditText().getText().toString()));
        assertTrue("the draft was not sent", bodiesReceivedBy(bob).isEmpty());
    }

    /**
     * In a chat with a clear time, one's own message goes once the time has passed since it was
     * sent, and Bob's, which came while the chat was open, once it has passed since it was read.
     */
    @Test
    public void messagesGoOnceTheClearTimeHasPassed() throws InterruptedException {
        home = logInToHome(alice);
        list = chatList(home);
        server.setExpireTimeAs(bob.number, alice.number, 5);
        awaitRow(list, bob, text(R.string.set_burn_notice, "Bob", "5 seconds"));
        ConversationFragment chat = openConversationWith(bob);
        typeMessage(chat, "Paddles at dawn");
        tapSend(chat);
        long sent = System.currentTimeMillis();
        Thread.sleep(3000);
        sendAs(bob, alice, message -> message.withBody("Pier 3").withExpiration(5));
        awaitTimed("Bob's message shown", () -> shownMessages(chat).contains("Pier 3"));
        long read = System.currentTimeMillis();

        // The app counts in the host's time, its timers in the looper's: the host's time passes first.
        Thread.sleep(Math.max(0, sent + 5300 - System.currentTimeMillis()));
        awaitTimed("the own message gone", () -> !shownMessages(chat).contains("Paddles at dawn"));
        assertTrue("Bob's message kept until its time", shownMessages(chat).contains("Pier 3"));
        Thread.sleep(Math.max(0, read + 5300 - System.currentTimeMillis()));
        awaitTimed("Bob's message gone", () -> !shownMessages(chat).contains("Pier 3"));
    }

    // ---- Driving the conversation screen

    /** Logs Alice in, has Bob send "hi Alice" and opens the conversation with him. */
    private ConversationFragment openChatAfterBobsHi() {
        home = logInToHome(alice);
        list = chatList(home);
        sendText(bob, alice, "hi Alice");
        awaitRow(list, bob, "hi Alice");
        return openConversationWith(bob);
    }

    /** Taps the chat-list row of the user and waits for the conversation with them to show. */
    private ConversationFragment openConversationWith(User user) {
        long thread = conversationWith(list, user).getThreadId();
        tapRow(list, user);
        awaitTimed(user.name + "'s conversation open", () -> conversation(home) != null
                && conversation(home).getThreadId() == thread && conversation(home).getView() != null
                && conversation(home).getView().isShown());
        settle();
        return conversation(home);
    }

    /** The system back button, as a user leaves the conversation for the chat list. */
    private void closeConversation() {
        home.onBackPressed();
        awaitTimed("the conversation closed", () -> !home.findViewById(R.id.message_list).isShown());
        settle();
    }

    /**
     * Lays the window out at the screen's size (a phone's, from the class's qualifiers), as Android
     * does before a user sees it: the send button takes a tap only inside its visible bounds.
     */
    private static void layOut(ConversationFragment chat) {
        View root = chat.requireActivity().getWindow().getDecorView();
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The message bubbles on screen, top to bottom, each as the texts it shows. */
    private static List<List<String>> bubbles(ConversationFragment chat) {
        layOut(chat);
        ViewGroup messages = chat.getBinding().messageList;
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) rows.add(messages.getChildAt(i));
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<List<String>> out = new ArrayList<>();
        for (View row : rows) {
            List<String> texts = AppStart.texts(row);
            if (!texts.isEmpty()) out.add(texts);
        }
        return out;
    }

    /** The message texts on screen, top to bottom (a bubble's first text; its time follows it). */
    private static List<String> shownMessages(ConversationFragment chat) {
        List<String> out = new ArrayList<>();
        for (List<String> bubble : bubbles(chat)) out.add(bubble.get(0));
        return out;
    }

    /** The headers the list draws over its items (the day, the loading line). */
    private static List<String> dateHeaders(ConversationFragment chat) {
        layOut(chat);
        List<String> out = new ArrayList<>();
        for (LinearLayout header : chat.getBinding().messageList.decoration.headerCache.values()) {
            out.addAll(AppStart.texts(header));
        }
        return out;
    }

    private static void typeMessage(ConversationFragment chat, String text) {
        chat.getBinding().editorView.getEditText().setText(text);
        settle();
    }

    /** A finger's tap on the send button (it reacts to touches, not clicks). */
    private static void tapSend(ConversationFragment chat) {
        layOut(chat);
        ChatSender sender = chat.getBinding().sender;
        assertTrue(sender.isShown());
        float x = sender.getWidth() / 2f, y = sender.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        sender.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sender.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** How many read receipts from the account from wait for the user's devices. */
    private int readReceiptsFor(User user, User from) {
        int receipts = 0;
        for (MessagingServer.Envelope envelope : server.envelopesFor(user.number)) {
            if (envelope.getType() == READ_RECEIPT && envelope.getSource().equals(from.number)) receipts++;
        }
        return receipts;
    }

    /** The bodies of the messages the server took for the user. */
    private List<String> bodiesReceivedBy(User user) {
        List<String> bodies = new ArrayList<>();
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            String content = message.getContent();
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(content).getAsJsonObject();
            if (json.has("body") && !json.get("body").isJsonNull()) bodies.add(json.get("body").getAsString());
        }
        return bodies;
    }
}
