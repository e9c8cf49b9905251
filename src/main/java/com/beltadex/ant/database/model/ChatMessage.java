package com.beltadex.ant.database.model;

import android.database.Cursor;

import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.recipients.Recipient;

import app.main.core.database.MessageTypes;

/**
 * One conversation as the chat list shows it (a row of the thread table): with whom, its last
 * message (snippet, type, date, delivery state), how many messages and unread ones it has, and
 * how the user marked it (pinned, marked unread).
 */
public class ChatMessage extends ChatItemEntry {

    private final long threadId;
    private final String snippet;
    private final long messageCount;
    private int unreadCount;
    private final int distributionType;
    private final long lastSeen;
    private final boolean pinned;
    private final boolean markedUnread;
    private final boolean unreadMention;
    private final long lastMessageId;
    private final String extra;

    public ChatMessage(Cursor cursor, Recipient recipient) {
        super(recipient,
                cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.DATE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.DATE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.SNIPPET_TYPE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.DELIVERY_RECEIPT_COUNT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.READ_RECEIPT_COUNT)));
        this.threadId = cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.ID));
        String snippet = cursor.getString(cursor.getColumnIndexOrThrow(ThreadDatabase.SNIPPET));
        this.snippet = snippet == null ? "" : snippet;
        this.messageCount = cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.MESSAGE_COUNT));
        this.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.UNREAD_COUNT));
        this.distributionType = cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.DISTRIBUTION_TYPE));
        this.lastSeen = cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.LAST_SEEN));
        this.pinned = cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.PINNED)) != 0;
        this.markedUnread = cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.MARKED_UNREAD)) != 0;
        this.unreadMention = cursor.getInt(cursor.getColumnIndexOrThrow(ThreadDatabase.HAS_UNREAD_MENTION)) != 0;
        this.lastMessageId = cursor.getLong(cursor.getColumnIndexOrThrow(ThreadDatabase.LAST_MESSAGE_ID));
        this.extra = cursor.getString(cursor.getColumnIndexOrThrow(ThreadDatabase.EXTRA));
    }

    public long getThreadId() {
        return threadId;
    }

    /** The text of the last message (or of the draft). */
    public String getSnippet() {
        return shownText(snippet);
    }

    public long getMessageCount() {
        return messageCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Changes only this copy (as when the list clears the count of an opened conversation). */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getDistributionType() {
        return distributionType;
    }

    /** When the user last had the conversation open. */
    public long getLastSeen() {
        return lastSeen;
    }

    public boolean isPinned() {
        return pinned;
    }

    /** The user marked the conversation unread. */
    public boolean isMarkedUnread() {
        return markedUnread;
    }

    /** An unread message of the conversation mentions the user. */
    public boolean hasUnreadMention() {
        return unreadMention;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    /** Why the conversation was last cleared, when it was. */
    public String getExtra() {
        return extra;
    }

    public boolean isDraft() {
        return MessageTypes.isDraftMessageType(type);
    }
}
