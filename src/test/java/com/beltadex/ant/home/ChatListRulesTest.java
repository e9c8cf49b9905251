package com.beltadex.ant.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.sms.IncomingTextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.im.app.sms.OutgoingMessage;

/**
 * The rules of the message database the chat list and the home start-up rest on: the
 * list's order and content, what deleting and clearing leave, which messages count as pending.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ThreadDatabase threads;

    /** Each test on an empty message database (the database outlives a test otherwise). */
    @Before
    public void setUp() {
        DatabaseFactory.resetDatabase(context);
        threads = DatabaseFactory.getThreadDatabase(context);
    }

    /** Pinned conversations first, then the latest; a conversation without messages is not listed. */
    @Test
    public void listHasPinnedFirstThenLatestAndNoEmptyConversations() {
        long older  = receive("+8613800000001", "older", 1_000);
        long newer  = receive("+8613800000002", "newer", 2_000);
        long pinned = receive("+8613800000003", "pinned", 500);
        threads.setTop(pinned, 1);
        threads.getThreadIdFor(recipient("+8613800000004"));

        assertEquals(List.of(pinned, newer, older), ids(threads.getConversationList()));
        assertEquals("newer", threads.getThreadRecord(newer).getSnippet());
    }

    /** The row's unread count is the conversation's unread messages; reading them clears it. */
    @Test
    public void unreadCountFollowsTheMessages() {
        long thread = receive("+8613800000011", "one", 1_000);
        receive("+8613800000011", "two", 2_000);

        assertEquals(2, threads.getThreadRecord(thread).getUnreadCount());
        assertEquals("two", threads.getThreadRecord(thread).getSnippet());
        threads.setRead(thread);
        assertEquals(0, threads.getThreadRecord(thread).getUnreadCount());
        assertEquals(0, threads.getUnreadCount());
    }

    /** Deleting a conversation removes it and its messages; the next message starts a new one. */
    @Test
    public void deletedConversationIsGoneWithItsMessages() {
        String address = "+8613800000021";
        long thread = receive(address, "to be deleted", 1_000);

        threads.deleteConversation(thread, address);

        assertNull(threads.getThreadRecord(thread));
        assertNull(DatabaseFactory.getMmsSmsDatabase(context).getLastMessage(thread));
        assertTrue(threads.getConversationList().isEmpty());
        long again = receive(address, "after", 2_000);
        assertEquals(List.of(again), ids(threads.getConversationList()));
        assertEquals(1, threads.getThreadRecord(again).getMessageCount());
    }

    /** Pending messages are the outgoing ones not sent yet (in the outbox or being sent), oldest first. */
    @Test
    public void pendingMessagesAreTheUnsentOutgoingOnes() {
        Recipient bob = recipient("+8613800000031");
        long thread = threads.getThreadIdFor(bob);
        long sent    = send(thread, bob, "sent", 1_000);
        long failed  = send(thread, bob, "failed", 1_500);
        long later   = send(thread, bob, "later", 3_000);
        long sending = send(thread, bob, "sending", 2_000);
        receive("+8613800000031", "incoming", 2_500);
        DatabaseFactory.getSmsDatabase(context).markAsSent(sent);
        DatabaseFactory.getSmsDatabase(context).markAsSentFailed(failed);
        DatabaseFactory.getSmsDatabase(context).markAsSending(sending);

        List<Long> pending = new ArrayList<>();
        for (MessageRecord record : DatabaseFactory.getSmsDatabase(context).getPendingMessages()) pending.add(record.getId());
        assertEquals(List.of(sending, later), pending);
    }

    private Recipient recipient(String number) {
        return Recipient.from(context, Address.fromSerialized(number), false);
    }

    private long receive(String from, String body, long sentAt) {
        // the list orders by the time of receipt: each message in a millisecond of its own
        for (long now = System.currentTimeMillis(); System.currentTimeMillis() == now; ) Thread.onSpinWait();
        long thread = threads.getThreadIdFor(recipient(from));
        DatabaseFactory.getSmsDatabase(context).insertMessageInbox(thread, new IncomingTextMessage(
                Address.fromSerialized(from), 1, sentAt, sentAt, UUID.randomUUID().toString(), body, 0, null));
        return thread;
    }

    private long send(long thread, Recipient to, String body, long sentAt) {
        return DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(thread, new OutgoingMessage(to, null, body, sentAt,
                -1, 0, null, null, null, UUID.randomUUID().toString(), 4, com.beltadex.ant.mms.SlideDeck.DataType.Normal));
    }

    private static List<Long> ids(List<ChatMessage> list) {
        List<Long> ids = new ArrayList<>();
        for (ChatMessage conversation : list) ids.add(conversation.getThreadId());
        return ids;
    }
}
