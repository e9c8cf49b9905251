package com.beltadex.ant.view.chat.state;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.ConversationQuote;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a conversation keeps between visits: the draft of each thread (text, mention ranges,
 * quote, style marks, in a small SQLite table), the visible thread for notifications, and the
 * cutting of typed text into the messages to send.
 */
public class ChatStateManager {

    /** Longest body of one text message; longer text goes out as several messages. */
    public static final int MAX_BODY_LENGTH = 2000;

    private static ChatStateManager instance;

    private DraftDatabase draftDatabase;

    public static synchronized ChatStateManager getInstance() {
        if (instance == null) instance = new ChatStateManager();
        return instance;
    }

    /** A saved draft. */
    public static class Draft {
        public final String text;
        public final String rangeJson;
        public final String marksJson;
        public final String quoteJson;

        Draft(String text, String rangeJson, String marksJson, String quoteJson) {
            this.text = text;
            this.rangeJson = rangeJson;
            this.marksJson = marksJson;
            this.quoteJson = quoteJson;
        }
    }

    private synchronized DraftDatabase drafts(Context context) {
        if (draftDatabase == null) draftDatabase = new DraftDatabase(context.getApplicationContext());
        return draftDatabase;
    }

    /** The conversation with the recipient is on screen. */
    public void onConversationOpen(Context context, Recipient recipient) {
        if (recipient == null) return;
        long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
        enterThread(context, threadId);
    }

    /**
     * The thread is the visible one: its notifications are held back and its messages read, their
     * senders told (read receipts).
     */
    public void enterThread(Context context, long threadId) {
        if (threadId < 0) return;
        MessageNotifier.setVisibleThread(threadId);
        com.beltadex.ant.notifications.MarkReadReceiver.process(context, DatabaseFactory.getThreadDatabase(context).setRead(threadId));
    }

    /**
     * Keeps the typed text of the thread as its draft, or drops the draft when nothing was typed
     * (or the thread is not kept).
     */
    public void saveDraft(Context context, boolean keep, Recipient recipient, int threadType, long threadId,
                          String text, String rangeJson, ConversationQuote quote, String marksJson) {
        if (threadId < 0) return;
        if (!keep || TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            clearDraft(context, threadId);
            return;
        }
        String quoteJson = quote == null ? "" : new com.google.gson.Gson().toJson(quote);
        drafts(context).put(threadId, text, rangeJson, marksJson, quoteJson);
    }

    /** The draft of the thread, or null. */
    public Draft getDraft(Context context, long threadId) {
        if (threadId < 0) return null;
        return drafts(context).get(threadId);
    }

    public void clearDraft(Context context, long threadId) {
        drafts(context).delete(threadId);
    }

    /**
     * Marks every message of the thread read (from the chat list), sends the read receipts and
     * updates the notifications.
     */
    public void markRead(Context context, long threadId) {
        if (threadId < 0) return;
        List<com.beltadex.ant.database.MessagingDatabase.ReadMessageInfo> infos = DatabaseFactory.getThreadDatabase(context).setRead(threadId);
        com.beltadex.ant.notifications.MarkReadReceiver.process(context, infos);
        MessageNotifier.updateNotification(context);
    }

    /**
     * The read state of a message was tapped: the thread counts as seen up to that message's
     * date, so the "last seen" marker of the conversation moves there.
     */
    public void setLastSeen(long threadId, long date) {
        if (threadId < 0) return;
        DatabaseFactory.getThreadDatabase(com.beltadex.ant.ApplicationContext.getInstance()).setLastSeen(threadId, date);
    }

    /** The conversation closed: the thread's notifications show again. */
    public void clearNotifications(Context context, long threadId) {
        MessageNotifier.setVisibleThread(-1L);
        MessageNotifier.updateNotification(context);
    }

    /** A message went out: the draft of the thread is used up. */
    public void afterSend(Context context, long threadId) {
        if (context != null && threadId >= 0) clearDraft(context, threadId);
    }

    /** Typing notifications are not sent for one-to-one chats in this build. */
    public void sendTypingState(Context context, Recipient recipient, long threadId, boolean typing) {
    }

    /**
     * The bodies to send for the typed text: none for empty text, else the text cut into pieces
     * of at most MAX_BODY_LENGTH characters.
     */
    public List<String> split(String text, boolean hasAttachments) {
        List<String> bodies = new ArrayList<>();
        if (text == null) return bodies;
        String trimmed = text.trim();
        if (trimmed.isEmpty()) return bodies;
        for (int start = 0; start < trimmed.length(); ) {
            int end = Math.min(trimmed.length(), start + MAX_BODY_LENGTH);
            if (end < trimmed.length() && Character.isHighSurrogate(trimmed.charAt(end - 1))) end--;
            bodies.add(trimmed.substring(start, end));
            start = end;
        }
        return bodies;
    }

    /** As split; a text with mentions goes out whole so that the mention ranges stay valid. */
    public List<String> splitWithMentions(String text, boolean hasAttachments, AtRecord atRecord) {
        if (atRecord != null && atRecord.getAtRanges() != null && !atRecord.getAtRanges().isEmpty()) {
            List<String> bodies = new ArrayList<>();
            if (text != null && !text.trim().isEmpty()) bodies.add(text);
            return bodies;
        }
        return split(text, hasAttachments);
    }

    public List<String> filter(String text, boolean hasAttachments) {
        return split(text, hasAttachments);
    }

    public List<String> filterWithMentions(String text, boolean hasAttachments, AtRecord atRecord) {
        return splitWithMentions(text, hasAttachments, atRecord);
    }

    /** The drafts table. */
    static class DraftDatabase extends SQLiteOpenHelper {

        static final String TABLE = "drafts";

        DraftDatabase(Context context) {
            super(context, "drafts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (thread_id INTEGER PRIMARY KEY, body TEXT, ranges TEXT, marks TEXT, quote TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        void put(long threadId, String body, String ranges, String marks, String quote) {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("body", body);
            values.put("ranges", ranges);
            values.put("marks", marks);
            values.put("quote", quote);
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        Draft get(long threadId) {
            try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"body", "ranges", "marks", "quote"},
                    "thread_id = ?", new String[]{String.valueOf(threadId)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return new Draft(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
                }
            }
            return null;
        }

        void delete(long threadId) {
            getWritableDatabase().delete(TABLE, "thread_id = ?", new String[]{String.valueOf(threadId)});
        }
    }

    /**
     * A chat screen that shows no single conversation (such as a chat's files) came to the front:
     * no conversation is visible, so new messages notify again.
     */
    public void onChatResumed(Context context, long lastCheckTime) {
        com.beltadex.ant.notifications.MessageNotifier.setVisibleThread(-1);
    }
}
