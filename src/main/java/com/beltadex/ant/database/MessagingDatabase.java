package com.beltadex.ant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import app.main.core.database.MessageTypes;
import app.shared.core.database.model.SmsRecord;
import lib.im.app.conversation.event.ConversationEventSource;

/**
 * The message table: every message of every conversation, one row each. Text messages (mms 0)
 * are read and written through {@link SmsDatabase}, media messages (mms 1, with rows in the part
 * table) through the MMS database, and both together, in conversation order, through
 * {@link MmsSmsDatabase}. Each change is announced to the open conversation and folded into the
 * thread row.
 */
public abstract class MessagingDatabase {

    public static final String TABLE_NAME = "message";

    public static final String ID = "_id";
    public static final String THREAD_ID = "thread_id";
    /** The author: the peer or group member for incoming messages, this account for outgoing ones. */
    public static final String ADDRESS = "address";
    public static final String TYPE = "type";
    public static final String BODY = "body";
    public static final String DATE_SENT = "date_sent";
    public static final String DATE_RECEIVED = "date_received";
    public static final String READ = "read";
    public static final String READ_TIMESTAMP = "read_timestamp";
    public static final String DELIVERY_RECEIPT_COUNT = "delivery_receipt_count";
    public static final String READ_RECEIPT_COUNT = "read_receipt_count";
    public static final String EXPIRES_IN = "expires_in";
    public static final String EXPIRE_STARTED = "expire_started";
    public static final String MMS = "mms";
    public static final String UUID = "uuid";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MARKDOWN = "markdown";
    public static final String MARKS_JSON = "marks_json";
    public static final String AT_JSON = "at_json";
    public static final String SHARED_CONTACTS = "shared_contacts";
    public static final String RELAY_ID = "relay_id";
    public static final String RELAY_NAME = "relay_name";
    public static final String SIGNATURE = "signature";
    public static final String SEND_FAILED_LIST = "send_failed_list";
    public static final String FAILURE_REASON = "failure_reason";
    public static final String MISMATCHED_IDENTITIES = "mismatched_identities";
    public static final String VIEW_ONCE = "view_once";
    public static final String SCREEN_PROTECTED = "screen_protected";
    public static final String DELETED = "deleted";
    public static final String MARKED_UNREAD = "marked_unread";
    /** 1 while the message is kept picked for the conversation's multi-select. */
    public static final String FLAGGED = "flagged";
    public static final String TRANSLATION = "translation";
    public static final String TRANSLATION_SHOWN = "translation_shown";
    /** The sticker a sticker message shows, as JSON. */
    public static final String STICKER = "sticker";
    public static final String QUOTE_ID = "quote_id";
    public static final String QUOTE_AUTHOR = "quote_author";
    public static final String QUOTE_BODY = "quote_body";
    public static final String QUOTE_MISSING = "quote_missing";
    /** Not a column: the thread's recipient, added to every query. */
    public static final String THREAD_RECIPIENT = "thread_recipient";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + THREAD_ID + " INTEGER NOT NULL, "
            + ADDRESS + " TEXT, "
            + TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + BODY + " TEXT, "
            + DATE_SENT + " INTEGER NOT NULL DEFAULT 0, "
            + DATE_RECEIVED + " INTEGER NOT NULL DEFAULT 0, "
            + READ + " INTEGER NOT NULL DEFAULT 0, "
            + READ_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
            + DELIVERY_RECEIPT_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + READ_RECEIPT_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + EXPIRES_IN + " INTEGER NOT NULL DEFAULT 0, "
            + EXPIRE_STARTED + " INTEGER NOT NULL DEFAULT 0, "
            + MMS + " INTEGER NOT NULL DEFAULT 0, "
            + UUID + " TEXT, "
            + MESSAGE_TYPE + " INTEGER NOT NULL DEFAULT 1, "
            + MARKDOWN + " TEXT, "
            + MARKS_JSON + " TEXT, "
            + AT_JSON + " TEXT, "
            + SHARED_CONTACTS + " TEXT, "
            + RELAY_ID + " TEXT, "
            + RELAY_NAME + " TEXT, "
            + SIGNATURE + " TEXT, "
            + SEND_FAILED_LIST + " TEXT, "
            + FAILURE_REASON + " TEXT, "
            + MISMATCHED_IDENTITIES + " TEXT, "
            + VIEW_ONCE + " INTEGER NOT NULL DEFAULT 0, "
            + SCREEN_PROTECTED + " INTEGER NOT NULL DEFAULT 0, "
            + DELETED + " INTEGER NOT NULL DEFAULT 0, "
            + MARKED_UNREAD + " INTEGER NOT NULL DEFAULT 0, "
            + FLAGGED + " INTEGER NOT NULL DEFAULT 0, "
            + TRANSLATION + " TEXT, "
            + TRANSLATION_SHOWN + " INTEGER NOT NULL DEFAULT 0, "
            + STICKER + " TEXT, "
            + QUOTE_ID + " INTEGER NOT NULL DEFAULT 0, "
            + QUOTE_AUTHOR + " TEXT, "
            + QUOTE_BODY + " TEXT, "
            + QUOTE_MISSING + " INTEGER NOT NULL DEFAULT 0)";

    public static final String[] CREATE_INDEXES = {
            "CREATE INDEX IF NOT EXISTS message_thread_date_index ON " + TABLE_NAME + " (" + THREAD_ID + ", " + DATE_RECEIVED + ")",
            "CREATE INDEX IF NOT EXISTS message_uuid_index ON " + TABLE_NAME + " (" + UUID + ")",
            "CREATE INDEX IF NOT EXISTS message_date_sent_index ON " + TABLE_NAME + " (" + DATE_SENT + ")"
    };

    /** Every column of the row and the thread's recipient. */
    protected static final String[] PROJECTION = {"*", "(SELECT " + ThreadDatabase.RECIPIENT_IDS + " FROM "
            + ThreadDatabase.TABLE_NAME + " WHERE " + ThreadDatabase.TABLE_NAME + "." + ThreadDatabase.ID + " = "
            + TABLE_NAME + "." + THREAD_ID + ") AS " + THREAD_RECIPIENT};

    /** The key the conversation's events name text messages and media messages by. */
    public static final String SMS_EVENT_TYPE = "messages";
    public static final String MMS_EVENT_TYPE = "new_mms";

    protected final Context context;
    protected final SQLiteOpenHelper databaseHelper;

    protected MessagingDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /** Which rows this database covers: "mms = 0", "mms = 1", or null for all. */
    protected abstract String kindSelection();

    protected String where(String selection) {
        String kind = kindSelection();
        if (kind == null) return selection;
        if (selection == null) return kind;
        return "(" + selection + ") AND " + kind;
    }

    protected Cursor query(String selection, String[] args, String orderBy, String limit) {
        return databaseHelper.getReadableDatabase().query(TABLE_NAME, PROJECTION, where(selection), args,
                null, null, orderBy, limit);
    }

    public Reader readerFor(Cursor cursor) {
        return new Reader(cursor);
    }

    /** The message with this id among this database's rows; null when there is none. */
    protected MessageRecord getRecord(long messageId) {
        try (Cursor cursor = query(ID + " = ?", new String[] {String.valueOf(messageId)}, null, null)) {
            return cursor.moveToFirst() ? readerFor(cursor).getCurrent() : null;
        }
    }

    protected List<MessageRecord> getRecords(String selection, String[] args, String orderBy) {
        List<MessageRecord> records = new ArrayList<>();
        try (Cursor cursor = query(selection, args, orderBy, null)) {
            Reader reader = readerFor(cursor);
            while (cursor.moveToNext()) {
                records.add(reader.getCurrent());
            }
        }
        return records;
    }

    protected long insert(ContentValues values) {
        long id = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        long threadId = values.getAsLong(THREAD_ID);
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, ConversationEventSource.ACTION_NEW, id, isMms(values));
        return id;
    }

    private static boolean isMms(ContentValues values) {
        Integer mms = values.getAsInteger(MMS);
        return mms != null && mms == 1;
    }

    /** Writes values into the message's row, and lets its conversation and thread know. */
    protected void update(long messageId, ContentValues values) {
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(messageId)});
        announceChange(messageId);
    }

    protected void announceChange(long messageId) {
        long[] row = getThreadAndKind(messageId);
        if (row != null) {
            DatabaseFactory.getThreadDatabase(context).update(row[0]);
            notifyConversation(row[0], ConversationEventSource.ACTION_UPDATE, messageId, row[1] == 1);
        }
    }

    /** The thread id and the mms flag of a message; null when it does not exist. */
    private long[] getThreadAndKind(long messageId) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {THREAD_ID, MMS},
                ID + " = ?", new String[] {String.valueOf(messageId)}, null, null, null)) {
            return cursor.moveToFirst() ? new long[] {cursor.getLong(0), cursor.getLong(1)} : null;
        }
    }

    protected void notifyConversation(long threadId, int action, long messageId, boolean mms) {
        ConversationEventSource.getInstance().post(new ConversationEventSource.ConversationEvent(threadId, action,
                messageId, mms ? MMS_EVENT_TYPE : SMS_EVENT_TYPE, System.currentTimeMillis(), null));
    }

    private void setBaseType(long messageId, long baseType) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + TYPE + " = (" + TYPE + " & ~" + MessageTypes.BASE_TYPE_MASK
                + ") | " + baseType + " WHERE " + ID + " = ?", new Object[] {messageId});
        announceChange(messageId);
    }

    public void markAsSending(long messageId) {
        setBaseType(messageId, MessageTypes.BASE_SENDING_TYPE);
    }

    public void markAsSent(long messageId) {
        setBaseType(messageId, MessageTypes.BASE_SENT_TYPE);
    }

    public void markAsSentFailed(long messageId) {
        setBaseType(messageId, MessageTypes.BASE_SENT_FAILED_TYPE);
    }

    /** The message was deleted by this user: it stays in place, shown as deleted. */
    public void markAsDeleted(long messageId) {
        ContentValues values = new ContentValues();
        values.put(DELETED, 1);
        update(messageId, values);
    }

    /**
     * Removes the message and its attachments.
     *
     * @return whether its conversation has no message left (the thread row is then gone too)
     */
    public boolean delete(long messageId) {
        long[] row = getThreadAndKind(messageId);
        if (row == null) {
            return false;
        }
        DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(messageId);
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, ID + " = ?", new String[] {String.valueOf(messageId)});
        notifyConversation(row[0], ConversationEventSource.ACTION_REMOVE, messageId, row[1] == 1);
        return DatabaseFactory.getThreadDatabase(context).update(row[0]);
    }

    /** Removes this database's messages of the thread. */
    public void deleteThread(long threadId) {
        for (long id : getIds(THREAD_ID + " = ?", new String[] {String.valueOf(threadId)})) {
            DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(id);
        }
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, where(THREAD_ID + " = ?"), new String[] {String.valueOf(threadId)});
        notifyConversation(threadId, ConversationEventSource.ACTION_SYNC, -1, false);
        DatabaseFactory.getThreadDatabase(context).update(threadId);
    }

    /** Removes this database's messages written by the address. */
    public void deleteMessagesFor(String address) {
        List<Long> threads = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(true, TABLE_NAME, new String[] {THREAD_ID},
                where(ADDRESS + " = ?"), new String[] {address}, null, null, null, null)) {
            while (cursor.moveToNext()) threads.add(cursor.getLong(0));
        }
        for (long id : getIds(ADDRESS + " = ?", new String[] {address})) {
            DatabaseFactory.getAttachmentDatabase(context).deleteAttachmentsForMessage(id);
        }
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, where(ADDRESS + " = ?"), new String[] {address});
        for (long threadId : threads) {
            notifyConversation(threadId, ConversationEventSource.ACTION_SYNC, -1, false);
            DatabaseFactory.getThreadDatabase(context).update(threadId);
        }
    }

    /**
     * Starts, once, the disappearing timer of the message that address sent at dateSent: it runs
     * from started (ms) for the message's expires_in.
     */
    public void markExpireStarted(String address, long dateSent, long started) {
        ContentValues values = new ContentValues();
        values.put(EXPIRE_STARTED, started);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values,
                where(ADDRESS + " = ? AND " + DATE_SENT + " = ? AND " + EXPIRE_STARTED + " = 0"),
                new String[] {address, String.valueOf(dateSent)});
    }

    /** Deletes this database's messages whose disappearing timer (started, ms) has run out by now. */
    public void deleteExpiredMessages(long now) {
        for (long id : getIds(EXPIRE_STARTED + " > 0 AND " + EXPIRE_STARTED + " <= ? - " + EXPIRES_IN,
                              new String[] {String.valueOf(now)})) {
            delete(id);
        }
    }

    private List<Long> getIds(String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                where(selection), args, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        return ids;
    }

    /** Outgoing messages still waiting to go out (in the outbox or being sent), oldest first. */
    public List<MessageRecord> getPendingMessages() {
        return getRecords("(" + TYPE + " & " + MessageTypes.BASE_TYPE_MASK + ") IN (" + MessageTypes.BASE_OUTBOX_TYPE
                + ", " + MessageTypes.BASE_SENDING_TYPE + ")", null, DATE_SENT + " ASC");
    }

    /**
     * Marks every unread message read, with their threads.
     *
     * @return who wrote each of them and when, for the read receipts
     */
    public List<ReadMessageInfo> setAllMessagesRead() {
        List<ReadMessageInfo> infos = new ArrayList<>();
        List<Long> threads = new ArrayList<>();
        long now = System.currentTimeMillis();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME,
                new String[] {ID, THREAD_ID, ADDRESS, DATE_SENT, EXPIRES_IN, UUID}, where(READ + " = 0"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                infos.add(new ReadMessageInfo(new SyncMessageId(Address.fromSerialized(cursor.getString(2)), cursor.getLong(3)),
                        cursor.getString(5), cursor.getLong(4), now));
                if (!threads.contains(cursor.getLong(1))) threads.add(cursor.getLong(1));
            }
        }
        ContentValues values = new ContentValues();
        values.put(READ, 1);
        values.put(READ_TIMESTAMP, now);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, where(READ + " = 0"), null);
        for (long threadId : threads) {
            DatabaseFactory.getThreadDatabase(context).update(threadId);
            notifyConversation(threadId, ConversationEventSource.ACTION_SYNC, -1, false);
        }
        return infos;
    }

    /** Keeps whom a group message could not be sent to: their numbers, comma-separated. */
    public void setSendFailedList(long messageId, String numbers) {
        ContentValues values = new ContentValues();
        values.put(SEND_FAILED_LIST, numbers);
        update(messageId, values);
    }

    /** Keeps the message picked (or not) for the conversation's multi-select. */
    public void setFlagged(long messageId, boolean flagged) {
        ContentValues values = new ContentValues();
        values.put(FLAGGED, flagged ? 1 : 0);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(messageId)});
    }

    /** The thread's messages kept picked for multi-select, in conversation order. */
    public List<MessageRecord> getFlaggedMessages(long threadId) {
        return getRecords(THREAD_ID + " = ? AND " + FLAGGED + " = 1", new String[] {String.valueOf(threadId)},
                DATE_RECEIVED + " ASC");
    }

    /**
     * Stores the translation of the message the uuid and timestamp name, and whether it is shown
     * (1) or hidden (0) under the body.
     */
    public void setTranslation(String uuid, long timestamp, int shown, String translation) {
        long id = -1;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                where(UUID + " = ? AND " + DATE_SENT + " = ?"), new String[] {uuid, String.valueOf(timestamp)}, null, null, null)) {
            if (cursor.moveToFirst()) id = cursor.getLong(0);
        }
        if (id == -1) return;
        ContentValues values = new ContentValues();
        values.put(TRANSLATION, translation);
        values.put(TRANSLATION_SHOWN, shown);
        update(id, values);
    }

    /** Values every new row starts from. */
    protected static ContentValues newRow(long threadId, String address, long type, String body, long dateSent,
                                          long dateReceived, String uuid, long expiresIn, boolean mms) {
        ContentValues values = new ContentValues();
        values.put(THREAD_ID, threadId);
        values.put(ADDRESS, address);
        values.put(TYPE, type);
        values.put(BODY, body);
        values.put(DATE_SENT, dateSent);
        values.put(DATE_RECEIVED, dateReceived);
        values.put(UUID, uuid);
        values.put(EXPIRES_IN, expiresIn);
        values.put(MMS, mms ? 1 : 0);
        values.put(READ, MessageTypes.isOutgoingMessageType(type) ? 1 : 0);
        values.put(READ_TIMESTAMP, MessageTypes.isOutgoingMessageType(type) ? dateReceived : 0);
        return values;
    }

    /** Reads message rows (as {@link #PROJECTION} selects them) into records. */
    public class Reader {

        private final Cursor cursor;

        public Reader(Cursor cursor) {
            this.cursor = cursor;
        }

        public MessageRecord getNext() {
            return cursor != null && cursor.moveToNext() ? getCurrent() : null;
        }

        /** The record of the row the cursor is on. */
        public MessageRecord getCurrent() {
            String threadAddress = cursor.getString(cursor.getColumnIndexOrThrow(THREAD_RECIPIENT));
            String author = cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS));
            long type = cursor.getLong(cursor.getColumnIndexOrThrow(TYPE));
            if (MessageTypes.isOutgoingMessageType(type) || TextUtils.isEmpty(author)) {
                author = MessageTypes.isOutgoingMessageType(type) ? PreferenceUtil.getLocalNumber(context) : threadAddress;
            }
            Recipient recipient = Recipient.from(context, Address.fromSerialized(threadAddress == null ? "" : threadAddress), true);
            Recipient individual = Recipient.from(context, Address.fromSerialized(author == null ? "" : author), true);
            if (cursor.getInt(cursor.getColumnIndexOrThrow(MMS)) == 0) {
                return new SmsRecord(cursor, recipient, individual);
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            SlideDeck deck = new SlideDeck();
            for (DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(id)) {
                String contentType = attachment.getContentType() == null ? "" : attachment.getContentType();
                deck.addSlide(contentType.startsWith("audio/") ? new Attachment2(context, attachment) : new Slide(context, attachment));
            }
            return new ContactShareRecord(cursor, recipient, individual, deck,
                    cursor.getString(cursor.getColumnIndexOrThrow(SHARED_CONTACTS)));
        }

        public void close() {
            cursor.close();
        }
    }

    /** Names a message the way receipts and syncs do: its author and its sent timestamp. */
    public static class SyncMessageId {

        private final Address address;
        private final long timetamp;

        public SyncMessageId(Address address, long timetamp) {
            this.address = address;
            this.timetamp = timetamp;
        }

        public Address getAddress() {
            return address;
        }

        public long getTimetamp() {
            return timetamp;
        }
    }

    /** A message that was just marked read: what the read receipt to its author needs. */
    public static class ReadMessageInfo {

        private final SyncMessageId syncMessageId;
        private final String uuid;
        private final long expiresIn;
        private final long readTimestamp;

        public ReadMessageInfo(SyncMessageId syncMessageId, String uuid, long expiresIn, long readTimestamp) {
            this.syncMessageId = syncMessageId;
            this.uuid = uuid;
            this.expiresIn = expiresIn;
            this.readTimestamp = readTimestamp;
        }

        public SyncMessageId getSyncMessageId() {
            return syncMessageId;
        }

        public String getUuid() {
            return uuid;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public long getReadTimestamp() {
            return readTimestamp;
        }
    }

    // ---- Messages named by uuid, as the server's pushes name them

    public void markAsSent(long messageId, boolean secure) {
        markAsSent(messageId);
    }

    /** The message of this kind with the uuid in the thread; -1 when there is none. */
    public long getMessageIdByUuid(long threadId, String uuid) {
        return firstId(THREAD_ID + " = ? AND " + UUID + " = ?", new String[] {String.valueOf(threadId), uuid});
    }

    /** The message of this kind with the uuid in the thread, if the user has not read it yet; else -1. */
    public long getUnreadMessageIdByUuid(long threadId, String uuid) {
        return firstId(THREAD_ID + " = ? AND " + UUID + " = ? AND " + READ + " = 0",
                new String[] {String.valueOf(threadId), uuid});
    }

    /** The message of this kind with the uuid; -1 when there is none. */
    public long getIdByUuid(String uuid) {
        return firstId(UUID + " = ?", new String[] {uuid});
    }

    private long firstId(String selection, String[] args) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                where(selection), args, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Removes the messages of this kind with the uuid (revoked by their sender). Their
     * conversation's unread count stays as it was: the revoke lowers it for each unread one.
     */
    public void deleteByUuid(String uuid) {
        long id;
        while ((id = getIdByUuid(uuid)) != -1) {
            long        threadId = getThreadIdForMessage(id);
            ChatMessage thread   = DatabaseFactory.getThreadDatabase(context).getThreadRecord(threadId);
            delete(id);
            if (thread != null) DatabaseFactory.getThreadDatabase(context).setUnreadCount(threadId, thread.getUnreadCount());
        }
    }

    /** The thread the message is in; -1 when there is no such message. */
    public long getThreadIdForMessage(long messageId) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {THREAD_ID},
                ID + " = ?", new String[] {String.valueOf(messageId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** Whether the thread holds an unread message of this kind that mentions someone. */
    public boolean hasUnreadMention(long threadId) {
        return firstId(THREAD_ID + " = ? AND " + READ + " = 0 AND " + AT_JSON + " IS NOT NULL AND " + AT_JSON + " != ''",
                new String[] {String.valueOf(threadId)}) != -1;
    }

    /** The account read the message (its author's, sent at the timestamp) on another device, at readTime. */
    public void markReadFromSync(SyncMessageId messageId, long readTime, boolean notify) {
        ContentValues values = new ContentValues();
        values.put(READ, 1);
        values.put(READ_TIMESTAMP, readTime);
        List<Long> threads = new java.util.ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {THREAD_ID},
                where(ADDRESS + " = ? AND " + DATE_SENT + " = ? AND " + READ + " = 0"),
                new String[] {messageId.getAddress().serialize(), String.valueOf(messageId.getTimetamp())}, null, null, null)) {
            while (cursor.moveToNext()) threads.add(cursor.getLong(0));
        }
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values,
                where(ADDRESS + " = ? AND " + DATE_SENT + " = ?"),
                new String[] {messageId.getAddress().serialize(), String.valueOf(messageId.getTimetamp())});
        for (long threadId : threads) {
            DatabaseFactory.getThreadDatabase(context).update(threadId);
            if (notify) notifyConversation(threadId, ConversationEventSource.ACTION_SYNC, -1, false);
        }
    }

    /** What storing an incoming message gave: its id and its thread. */
    public static class InsertResult {
        private final long messageId;
        private final long threadId;

        public InsertResult(long messageId, long threadId) {
            this.messageId = messageId;
            this.threadId  = threadId;
        }

        public long getMessageId() {
            return messageId;
        }

        public long getThreadId() {
            return threadId;
        }
    }
}
