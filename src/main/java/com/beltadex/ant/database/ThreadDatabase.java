package com.beltadex.ant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.libsignal.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.main.core.database.MessageTypes;
import lib.im.app.conversation.event.ConversationEventSource;

/**
 * Conversations (threads), one row per recipient: the last message (snippet, type, date, receipts),
 * the number of messages and of unread ones, and how the user marked the conversation (pinned,
 * marked unread, needing a redraw). The row is kept up to date from the message table by
 * {@link #update(long)}; the chat list listens for changes.
 */
public class ThreadDatabase {

    public static final String TABLE_NAME = "thread";
    public static final String ID = "_id";
    public static final String RECIPIENT_IDS = "recipient_ids";
    public static final String DATE = "date";
    public static final String MESSAGE_COUNT = "message_count";
    public static final String SNIPPET = "snippet";
    public static final String SNIPPET_TYPE = "snippet_type";
    public static final String UNREAD_COUNT = "unread_count";
    public static final String DISTRIBUTION_TYPE = "distribution_type";
    public static final String LAST_SEEN = "last_seen";
    public static final String PINNED = "pinned";
    public static final String MARKED_UNREAD = "marked_unread";
    public static final String HAS_UNREAD_MENTION = "has_unread_mention";
    public static final String LAST_MESSAGE_ID = "last_message_id";
    public static final String DELIVERY_RECEIPT_COUNT = "delivery_receipt_count";
    public static final String READ_RECEIPT_COUNT = "read_receipt_count";
    public static final String EXTRA = "extra";
    public static final String NEEDS_UPDATE = "needs_update";

    /** A conversation with one user or one group. */
    public static final int DISTRIBUTION_CONVERSATION = 2;

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RECIPIENT_IDS + " TEXT, "
            + DATE + " INTEGER NOT NULL DEFAULT 0, "
            + MESSAGE_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + SNIPPET + " TEXT, "
            + SNIPPET_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + UNREAD_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + DISTRIBUTION_TYPE + " INTEGER NOT NULL DEFAULT " + DISTRIBUTION_CONVERSATION + ", "
            + LAST_SEEN + " INTEGER NOT NULL DEFAULT 0, "
            + PINNED + " INTEGER NOT NULL DEFAULT 0, "
            + MARKED_UNREAD + " INTEGER NOT NULL DEFAULT 0, "
            + HAS_UNREAD_MENTION + " INTEGER NOT NULL DEFAULT 0, "
            + LAST_MESSAGE_ID + " INTEGER NOT NULL DEFAULT 0, "
            + DELIVERY_RECEIPT_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + READ_RECEIPT_COUNT + " INTEGER NOT NULL DEFAULT 0, "
            + EXTRA + " TEXT, "
            + NEEDS_UPDATE + " INTEGER NOT NULL DEFAULT 0)";

    private final Context context;
    private final SQLiteOpenHelper databaseHelper;
    private final Set<Runnable> conversationListListeners = new CopyOnWriteArraySet<>();

    public ThreadDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        this.context = context;
        this.databaseHelper = databaseHelper;
    }

    /** Unread messages over all conversations (the launcher badge). */
    public int getUnreadCount() {
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .rawQuery("SELECT COALESCE(SUM(" + UNREAD_COUNT + "), 0) FROM " + TABLE_NAME, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Each conversation's recipients → its unread messages. */
    public Map<String, Integer> getUnreadCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .query(TABLE_NAME, new String[] {RECIPIENT_IDS, UNREAD_COUNT}, null, null, null, null, ID + " ASC")) {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        return counts;
    }

    /** The recipient's conversation, made when it does not exist yet. */
    public long getThreadIdFor(Recipient recipient) {
        String address = recipient.getAddress().serialize();
        long threadId = getThreadIdIfExistsFor(address);
        if (threadId != -1) {
            return threadId;
        }
        ContentValues values = new ContentValues();
        values.put(RECIPIENT_IDS, address);
        values.put(DATE, System.currentTimeMillis());
        values.put(DISTRIBUTION_TYPE, DISTRIBUTION_CONVERSATION);
        return databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    private long getThreadIdIfExistsFor(String address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                RECIPIENT_IDS + " = ?", new String[] {address}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** The conversation as the chat list shows it; null when there is none. */
    public ChatMessage getThreadRecord(long threadId) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, ID + " = ?",
                new String[] {String.valueOf(threadId)}, null, null, null)) {
            return cursor.moveToFirst() ? readThread(cursor) : null;
        }
    }

    /** The conversations that have messages: pinned ones first, then the latest first. */
    public List<ChatMessage> getConversationList() {
        List<ChatMessage> threads = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, MESSAGE_COUNT + " > 0",
                null, null, null, PINNED + " DESC, " + DATE + " DESC")) {
            while (cursor.moveToNext()) {
                threads.add(readThread(cursor));
            }
        }
        return threads;
    }

    private ChatMessage readThread(Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndexOrThrow(RECIPIENT_IDS));
        return new ChatMessage(cursor, Recipient.from(context, Address.fromSerialized(address == null ? "" : address), true));
    }

    public List<Long> getThreadIds() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                null, null, null, null, ID + " ASC")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /**
     * Rewrites the conversation's row from its messages: count, unread count, last message.
     *
     * @return whether the conversation has no message left, so that its row was removed
     */
    public boolean update(long threadId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] args = {String.valueOf(threadId)};
        int count;
        int unread;
        boolean mention;
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*), COALESCE(SUM(" + MessagingDatabase.READ + " = 0), 0), "
                + "COALESCE(SUM(" + MessagingDatabase.READ + " = 0 AND " + MessagingDatabase.AT_JSON + " IS NOT NULL AND "
                + MessagingDatabase.AT_JSON + " != ''), 0) FROM " + MessagingDatabase.TABLE_NAME + " WHERE "
                + MessagingDatabase.THREAD_ID + " = ?", args)) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            unread = cursor.getInt(1);
            mention = cursor.getInt(2) > 0;
        }
        if (count == 0) {
            db.delete(TABLE_NAME, ID + " = ? AND " + EXTRA + " IS NULL", args);
            notifyConversationListListeners();
            try (Cursor cursor = db.query(TABLE_NAME, new String[] {ID}, ID + " = ?", args, null, null, null)) {
                return !cursor.moveToFirst();
            }
        }
        ContentValues values = new ContentValues();
        try (Cursor cursor = db.query(MessagingDatabase.TABLE_NAME, new String[] {MessagingDatabase.ID,
                        MessagingDatabase.BODY, MessagingDatabase.TYPE, MessagingDatabase.DATE_RECEIVED,
                        MessagingDatabase.DELIVERY_RECEIPT_COUNT, MessagingDatabase.READ_RECEIPT_COUNT},
                MessagingDatabase.THREAD_ID + " = ?", args, null, null,
                MessagingDatabase.DATE_RECEIVED + " DESC, " + MessagingDatabase.ID + " DESC", "1")) {
            cursor.moveToFirst();
            values.put(LAST_MESSAGE_ID, cursor.getLong(0));
            values.put(SNIPPET, cursor.getString(1));
            values.put(SNIPPET_TYPE, cursor.getLong(2));
            values.put(DATE, cursor.getLong(3));
            values.put(DELIVERY_RECEIPT_COUNT, cursor.getInt(4));
            values.put(READ_RECEIPT_COUNT, cursor.getInt(5));
        }
        values.put(MESSAGE_COUNT, count);
        values.put(UNREAD_COUNT, unread);
        values.put(HAS_UNREAD_MENTION, mention ? 1 : 0);
        db.update(TABLE_NAME, values, ID + " = ?", args);
        notifyConversationListListeners();
        return false;
    }

    /**
     * Marks every message of the conversation read, and the conversation seen now.
     *
     * @return who wrote each message just marked read and when, for the read receipts
     */
    public List<MessagingDatabase.ReadMessageInfo> setRead(long threadId) {
        List<MessagingDatabase.ReadMessageInfo> infos = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] args = {String.valueOf(threadId)};
        long now = System.currentTimeMillis();
        try (Cursor cursor = db.query(MessagingDatabase.TABLE_NAME, new String[] {MessagingDatabase.ADDRESS,
                        MessagingDatabase.DATE_SENT, MessagingDatabase.UUID, MessagingDatabase.EXPIRES_IN},
                MessagingDatabase.THREAD_ID + " = ? AND " + MessagingDatabase.READ + " = 0", args, null, null, null)) {
            while (cursor.moveToNext()) {
                infos.add(new MessagingDatabase.ReadMessageInfo(new MessagingDatabase.SyncMessageId(
                        Address.fromSerialized(cursor.getString(0)), cursor.getLong(1)), cursor.getString(2),
                        cursor.getLong(3), now));
            }
        }
        ContentValues read = new ContentValues();
        read.put(MessagingDatabase.READ, 1);
        read.put(MessagingDatabase.READ_TIMESTAMP, now);
        db.update(MessagingDatabase.TABLE_NAME, read, MessagingDatabase.THREAD_ID + " = ? AND "
                + MessagingDatabase.READ + " = 0", args);
        ContentValues values = new ContentValues();
        values.put(UNREAD_COUNT, 0);
        values.put(HAS_UNREAD_MENTION, 0);
        values.put(MARKED_UNREAD, 0);
        values.put(LAST_SEEN, now);
        db.update(TABLE_NAME, values, ID + " = ?", args);
        ConversationEventSource.getInstance().post(new ConversationEventSource.ConversationEvent(threadId,
                ConversationEventSource.ACTION_SYNC, -1, null, now, null));
        notifyConversationListListeners();
        return infos;
    }

    /** The user has seen the conversation up to lastSeen (ms). */
    public void setLastSeen(long threadId, long lastSeen) {
        setFlag(threadId, LAST_SEEN, lastSeen);
    }

    /** When the user last had the conversation open, and whether this account wrote in it. */
    public Pair<Long, Boolean> getLastSeenInfo(long threadId) {
        long lastSeen = 0;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {LAST_SEEN},
                ID + " = ?", new String[] {String.valueOf(threadId)}, null, null, null)) {
            if (cursor.moveToFirst()) lastSeen = cursor.getLong(0);
        }
        boolean hasSent = false;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(MessagingDatabase.TABLE_NAME,
                new String[] {MessagingDatabase.TYPE}, MessagingDatabase.THREAD_ID + " = ?",
                new String[] {String.valueOf(threadId)}, null, null, null)) {
            while (!hasSent && cursor.moveToNext()) {
                hasSent = MessageTypes.isOutgoingMessageType(cursor.getLong(0));
            }
        }
        return new Pair<>(lastSeen, hasSent);
    }

    /** The last message the user saw in the conversation (received up to its last-seen time); -1 when none. */
    public long getLastSeenMessageId(long threadId) {
        long lastSeen = getLastSeenInfo(threadId).first();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(MessagingDatabase.TABLE_NAME,
                new String[] {MessagingDatabase.ID}, MessagingDatabase.THREAD_ID + " = ? AND "
                        + MessagingDatabase.DATE_RECEIVED + " <= ?",
                new String[] {String.valueOf(threadId), String.valueOf(lastSeen)}, null, null,
                MessagingDatabase.DATE_RECEIVED + " DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private void setFlag(long threadId, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(threadId)});
        notifyConversationListListeners();
    }

    /** 1 marks the conversation unread by the user's choice, 0 clears the mark. */
    public void setUnreadMark(long threadId, long mark) {
        setFlag(threadId, MARKED_UNREAD, mark);
    }

    /** The same mark, for the conversation with the address. */
    public void setUnread(String address, boolean unread) {
        long threadId = getThreadIdIfExistsFor(address);
        if (threadId != -1) {
            setUnreadMark(threadId, unread ? 1 : 0);
        }
    }

    /** Whether the user marked the conversation with the address unread. */
    public boolean isMarkedUnread(String address) {
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {MARKED_UNREAD},
                RECIPIENT_IDS + " = ?", new String[] {address}, null, null, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    /** 1 pins the conversation to the top of the list, 0 unpins it. */
    public void setTop(long threadId, long top) {
        setFlag(threadId, PINNED, top);
    }

    /** Moves the conversation to the date (its place in the list). */
    public void updateDate(long threadId, long date) {
        setFlag(threadId, DATE, date);
    }

    /** Notes that the conversation's row must be drawn again (e.g. after a language change), or no longer. */
    public void setNeedsUpdate(long threadId, boolean needsUpdate) {
        ContentValues values = new ContentValues();
        values.put(NEEDS_UPDATE, needsUpdate ? 1 : 0);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(threadId)});
    }

    /** The conversations waiting to be drawn again; their mark is cleared. */
    public List<Long> takeThreadsNeedingUpdate() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[] {ID},
                NEEDS_UPDATE + " = 1", null, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        ContentValues values = new ContentValues();
        values.put(NEEDS_UPDATE, 0);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, NEEDS_UPDATE + " = 1", null);
        return ids;
    }

    /** Rewrites the group conversation's row (after the group changed) and lets the list know. */
    public void refreshGroup(String address) {
        long threadId = getThreadIdIfExistsFor(address);
        if (threadId != -1) {
            update(threadId);
        }
    }

    /**
     * Removes every message of the conversation but keeps the conversation, noting why it was
     * cleared (e.g. the server cleared an official account's messages).
     */
    public void clearThread(long threadId, String reason) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_COUNT, 0);
        values.put(UNREAD_COUNT, 0);
        values.put(HAS_UNREAD_MENTION, 0);
        values.put(SNIPPET, "");
        values.put(SNIPPET_TYPE, 0);
        values.put(LAST_MESSAGE_ID, 0);
        values.put(EXTRA, reason);
        // Written first: a conversation with a reason keeps its row when its last message goes.
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(threadId)});
        DatabaseFactory.getSmsDatabase(context).deleteThread(threadId);
        DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
    }

    /** Removes the conversation with the address: its messages, their attachments and its row. */
    public void deleteConversation(long threadId, String address) {
        DatabaseFactory.getSmsDatabase(context).deleteThread(threadId);
        DatabaseFactory.getMmsDatabase(context).deleteThread(threadId);
        databaseHelper.getWritableDatabase().delete(TABLE_NAME, ID + " = ? OR " + RECIPIENT_IDS + " = ?",
                new String[] {String.valueOf(threadId), TextUtils.isEmpty(address) ? "" : address});
        notifyConversationListListeners();
    }

    public void addConversationListListener(Runnable listener) {
        conversationListListeners.add(listener);
    }

    public void removeConversationListListener(Runnable listener) {
        conversationListListeners.remove(listener);
    }

    /** Tells the chat list that conversations changed. */
    public void notifyConversationListListeners() {
        for (Runnable listener : conversationListListeners) {
            listener.run();
        }
    }

    /** Tells the chat list and every open conversation to read everything again. */
    public void notifyAllListeners() {
        for (long threadId : getThreadIds()) {
            ConversationEventSource.getInstance().post(new ConversationEventSource.ConversationEvent(threadId,
                    ConversationEventSource.ACTION_SYNC, -1, null, System.currentTimeMillis(), null));
        }
        notifyConversationListListeners();
    }

    /** Whether the recipient has no conversation yet. */
    public boolean shouldCreateThread(Recipient recipient) throws com.beltadex.ant.recipients.RecipientFormattingException {
        return getThreadIdIfExistsFor(recipient.getAddress().serialize()) == -1;
    }

    /** The recipient's conversation as the chat list shows it; null when there is none yet. */
    public ChatMessage getChatItem(Recipient recipient) {
        long threadId = getThreadIdIfExistsFor(recipient.getAddress().serialize());
        return threadId == -1 ? null : getThreadRecord(threadId);
    }

    // ---- Conversation changes the server's pushes make

    public boolean hasThread(Recipient recipient) {
        return getThreadIdIfExistsFor(recipient.getAddress().serialize()) != -1;
    }

    /** The recipient's conversation; -1 when there is none. */
    public long getThreadIdIfExistsFor(Recipient recipient) {
        return getThreadIdIfExistsFor(recipient.getAddress().serialize());
    }

    /** The recipient's conversation (null when there is none). */
    public ChatMessage getThreadRecord(Recipient recipient) {
        long threadId = getThreadIdIfExistsFor(recipient.getAddress().serialize());
        return threadId == -1 ? null : getThreadRecord(threadId);
    }

    /** The recipient's conversation, made with that distribution type when it does not exist yet. */
    public long getThreadIdForType(Recipient recipient, int distributionType) {
        boolean existed = hasThread(recipient);
        long threadId = getThreadIdFor(recipient);
        if (!existed) {
            setFlag(threadId, DISTRIBUTION_TYPE, distributionType);
        }
        return threadId;
    }

    /** Marks the conversation read; lastSeen: the user saw it now. */
    public void setRead(long threadId, boolean lastSeen) {
        setRead(threadId);
    }

    /** Rewrites the conversation's row from its messages (a hidden conversation shows again). */
    public boolean update(long threadId, boolean unarchive) {
        return update(threadId);
    }

    /**
     * Takes the conversation off the chat list; its messages stay, and it shows again with the
     * next one (update counts them again).
     */
    public void hideThread(long threadId) {
        setFlag(threadId, MESSAGE_COUNT, 0);
        notifyConversationListListeners();
    }

    /** Notes that the user of the conversation deleted their account. */
    public void markAccountDestroyed(long threadId, String number) {
        ContentValues values = new ContentValues();
        values.put(EXTRA, ACCOUNT_DESTROYED);
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(threadId)});
        notifyConversationListListeners();
    }

    /** Why a conversation's messages are gone: its user deleted their account. */
    public static final String ACCOUNT_DESTROYED = "account_destroyed";

    public void setMentioned(long threadId, boolean mentioned) {
        setFlag(threadId, HAS_UNREAD_MENTION, mentioned ? 1 : 0);
    }

    /** Sets the conversation's unread count. */
    public void setUnreadCount(long threadId, int count) {
        setFlag(threadId, UNREAD_COUNT, count);
    }

    /** Lowers the conversation's unread count by count (not below 0). */
    public void decrementUnreadCount(long threadId, int count) {
        databaseHelper.getWritableDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + UNREAD_COUNT + " = MAX("
                + UNREAD_COUNT + " - ?, 0) WHERE " + ID + " = ?", new Object[] {count, threadId});
        notifyConversationListListeners();
    }
}
