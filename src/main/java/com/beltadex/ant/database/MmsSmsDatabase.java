package com.beltadex.ant.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.database.model.MessageRecord;

import java.util.ArrayList;
import java.util.List;

import app.main.core.database.MessageTypes;

/**
 * Text and media messages together, as a conversation shows them: the latest first (position 0).
 */
public class MmsSmsDatabase extends MessagingDatabase {

    private static final String ORDER = DATE_RECEIVED + " DESC, " + ID + " DESC";

    public MmsSmsDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    @Override
    protected String kindSelection() {
        return null;
    }

    public int getConversationCount(long threadId) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
                + " WHERE " + THREAD_ID + " = ?", new String[] {String.valueOf(threadId)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** In a conversation cursor, the kind of each row as the events name it ("messages" or "new_mms"). */
    public static final String TRANSPORT_TYPE = "transport_type";

    private static final String[] CONVERSATION_PROJECTION = {PROJECTION[0], PROJECTION[1],
            "CASE WHEN " + MMS + " = 1 THEN '" + MMS_EVENT_TYPE + "' ELSE '" + SMS_EVENT_TYPE + "' END AS " + TRANSPORT_TYPE};

    /** length messages of the conversation from position start on (position 0 is the latest). */
    public Cursor getConversation(long threadId, int start, int length) {
        return databaseHelper.getReadableDatabase().query(TABLE_NAME, CONVERSATION_PROJECTION, where(THREAD_ID + " = ?"),
                new String[] {String.valueOf(threadId)}, null, null, ORDER, start + "," + length);
    }

    /** The position of the message that reached the conversation at date: how many came after it. */
    public int getMessagePosition(long threadId, long date) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
                + " WHERE " + THREAD_ID + " = ? AND " + DATE_RECEIVED + " > ?",
                new String[] {String.valueOf(threadId), String.valueOf(date)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The position of the message the author sent at timestamp (as a quote names it); -1 when it is not here. */
    public int getMessagePositionByAddress(long threadId, long timestamp, Address author) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {DATE_RECEIVED, ID},
                THREAD_ID + " = ? AND " + DATE_SENT + " = ? AND " + ADDRESS + " = ?",
                new String[] {String.valueOf(threadId), String.valueOf(timestamp), author.serialize()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            long date = cursor.getLong(0);
            long id = cursor.getLong(1);
            try (Cursor count = databaseHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
                    + " WHERE " + THREAD_ID + " = ? AND (" + DATE_RECEIVED + " > ? OR (" + DATE_RECEIVED + " = ? AND "
                    + ID + " > ?))", new String[] {String.valueOf(threadId), String.valueOf(date), String.valueOf(date),
                    String.valueOf(id)})) {
                return count.moveToFirst() ? count.getInt(0) : -1;
            }
        }
    }

    /** The conversation's message with this id; null when it is not there. */
    public MessageRecord getMessage(long threadId, long messageId) {
        List<MessageRecord> records = getRecords(THREAD_ID + " = ? AND " + ID + " = ?",
                new String[] {String.valueOf(threadId), String.valueOf(messageId)}, null);
        return records.isEmpty() ? null : records.get(0);
    }

    /** The message with this id, text or media; null when there is none. */
    public MessageRecord getMessageRecord(long messageId) {
        return getRecord(messageId);
    }

    /** The conversation's latest message; null when it has none. */
    public MessageRecord getLastMessage(long threadId) {
        try (Cursor cursor = getConversation(threadId, 0, 1)) {
            return cursor.moveToFirst() ? readerFor(cursor).getCurrent() : null;
        }
    }

    /** Whether the message with this uuid is still here (not removed, not deleted). */
    public boolean hasMessage(String uuid) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                UUID + " = ? AND " + DELETED + " = 0", new String[] {uuid == null ? "" : uuid}, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    /** A delivery receipt came from the address for the message it sent at the timestamp. */
    public void incrementDeliveryReceiptCount(SyncMessageId syncMessageId, long receiptTimestamp) {
        incrementReceiptCount(syncMessageId, DELIVERY_RECEIPT_COUNT);
    }

    /** A read receipt came from the address for the message it sent at the timestamp. */
    public void incrementReadReceiptCount(SyncMessageId syncMessageId, long receiptTimestamp) {
        incrementReceiptCount(syncMessageId, READ_RECEIPT_COUNT);
    }

    /** Counts the receipt on this account's outgoing messages sent at that time. */
    private void incrementReceiptCount(SyncMessageId syncMessageId, String column) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID, TYPE},
                DATE_SENT + " = ?", new String[] {String.valueOf(syncMessageId.getTimetamp())}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (MessageTypes.isOutgoingMessageType(cursor.getLong(1))) {
                    ids.add(cursor.getLong(0));
                }
            }
        }
        for (long id : ids) {
            databaseHelper.getWritableDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + column + " = " + column
                    + " + 1 WHERE " + ID + " = ?", new Object[] {id});
            announceChange(id);
        }
    }

    /**
     * Stores an outgoing text message in the thread (as the SMS table keeps texts) without
     * sending it; the listener, when given, hears once it is stored.
     */
    public long insertMessageOutbox(long threadId, lib.im.app.sms.OutgoingMessage message, boolean forceSms, long timestamp,
                                    app.ant.core.sms.MessageSender.InsertListener insertListener, int subscriptionId) {
        long messageId = DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(threadId, message);
        if (insertListener != null) insertListener.onComplete();
        return messageId;
    }

    /** The message (chat item) with this id; null when there is none. */
    public com.beltadex.ant.database.model.ChatItemEntry getChatItemEntry(long messageId) {
        return getRecord(messageId);
    }

    /** The messages whose text holds query, the latest first. */
    public List<MessageRecord> searchMessages(String query) {
        return getRecords(BODY + " LIKE ?", new String[] {"%" + query + "%"}, ORDER);
    }
}
