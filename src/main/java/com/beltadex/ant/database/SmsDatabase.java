package com.beltadex.ant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.sms.IncomingTextMessage;
import com.beltadex.ant.util.PreferenceUtil;

import app.main.core.database.MessageTypes;
import lib.im.app.sms.OutgoingMessage;

/**
 * The text messages of the message table (rows without attachments), including call records.
 */
public class SmsDatabase extends MessagingDatabase {

    public SmsDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    @Override
    protected String kindSelection() {
        return MMS + " = 0";
    }

    public MessageRecord getSmsMessage(long messageId) throws NoSuchMessageException {
        MessageRecord record = getRecord(messageId);
        if (record == null) {
            throw new NoSuchMessageException("No text message " + messageId);
        }
        return record;
    }

    /** Stores a text message this account sends, in its outbox, into the conversation. */
    public long insertMessageOutbox(long threadId, OutgoingMessage message) {
        long type = MessageTypes.BASE_OUTBOX_TYPE;
        if (message.isEndSession()) {
            type |= MessageTypes.END_SESSION_BIT;
        }
        if (message.isScreenshotNotice()) {
            type |= MessageTypes.SCREENSHOT_NOTIFICATION_BIT;
        }
        ContentValues values = newRow(threadId, PreferenceUtil.getLocalNumber(context), type, message.getMessageBody(),
                message.getSentTimeMillis(), System.currentTimeMillis(), message.getMessageUuid(),
                message.getExpiresIn(), false);
        values.put(MARKS_JSON, message.getMarksJson());
        return insert(values);
    }

    /** Stores a text message another user sent, unread, into the conversation. */
    public long insertMessageInbox(long threadId, IncomingTextMessage message) {
        ContentValues values = newRow(threadId, message.getSender().serialize(), MessageTypes.BASE_INBOX_TYPE,
                message.getMessageBody(), message.getSentTimestampMillis(), System.currentTimeMillis(),
                message.getMsgUUID(), message.getExpiresIn(), false);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(AT_JSON, message.getAtJson());
        return insert(values);
    }

    /**
     * Stores a text message moved here from another device of this account, as it was there
     * (author, type, times, uuid); one the conversation has already is skipped. Returns the new row
     * id, or -1 when skipped.
     */
    public long insertMigratedMessage(long threadId, String address, long type, String body, long dateSent,
                                      long dateReceived, String uuid) {
        if (uuid != null && DatabaseFactory.getMmsSmsDatabase(context).hasMessage(uuid)) {
            return -1;
        }
        ContentValues values = newRow(threadId, address, type, body, dateSent, dateReceived, uuid, 0, false);
        values.put(READ, 1);
        return insert(values);
    }

    // ---- Texts the server's service and system messages bring

    /**
     * Stores a text another user (or a system account) sent, unread, in the sender's conversation,
     * with who it was forwarded from; returns its id.
     */
    public long insertMessageInbox(IncomingTextMessage message) {
        long threadId = DatabaseFactory.getThreadDatabase(context)
                .getThreadIdFor(com.beltadex.ant.recipients.Recipient.from(context, message.getSender(), false));
        ContentValues values = newRow(threadId, message.getSender().serialize(), MessageTypes.BASE_INBOX_TYPE,
                message.getMessageBody(), message.getSentTimestampMillis(), System.currentTimeMillis(),
                message.getMsgUUID(), message.getExpiresIn(), false);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(RELAY_NAME, message.getRelayBy());
        values.put(RELAY_ID, message.getRelayId());
        return insert(values);
    }

    /** Stores a text this account sent (on another device) at timestamp in the conversation; returns its id. */
    public long insertMessageOutbox(long threadId, OutgoingMessage message, boolean forceSms, long timestamp,
                                    app.ant.core.sms.MessageSender.InsertListener insertListener, int subscriptionId) {
        message.setSentTimeMillis(timestamp);
        long type = MessageTypes.BASE_OUTBOX_TYPE | (message.isScreenshotNotice() ? MessageTypes.SCREENSHOT_NOTIFICATION_BIT : 0);
        ContentValues values = newRow(threadId, PreferenceUtil.getLocalNumber(context), type,
                message.getMessageBody(), timestamp, System.currentTimeMillis(), message.getMessageUuid(),
                message.getExpiresIn(), false);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(RELAY_NAME, message.getRelayBy());
        values.put(RELAY_ID, message.getRelayId());
        long messageId = insert(values);
        if (insertListener != null) insertListener.onComplete();
        return messageId;
    }
}
