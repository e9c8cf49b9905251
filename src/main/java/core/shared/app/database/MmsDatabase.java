package core.shared.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.database.NoSuchMessageException;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.util.PreferenceUtil;

import app.main.core.database.MessageTypes;
import lib.im.app.sms.OutgoingMessage;

/**
 * The media messages of the message table: rows whose attachments are in the part table.
 */
public class MmsDatabase extends MessagingDatabase {

    public MmsDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        super(context, databaseHelper);
    }

    @Override
    protected String kindSelection() {
        return MMS + " = 1";
    }

    public MessageRecord getMediaMessage(long messageId) throws NoSuchMessageException {
        MessageRecord record = getRecord(messageId);
        if (record == null) {
            throw new NoSuchMessageException("No media message " + messageId);
        }
        return record;
    }

    /**
     * Stores a media message this account sends, in its outbox, with its slides' attachments
     * (waiting to be uploaded).
     */
    public long insertMessageOutbox(long threadId, OutgoingMessage message, SlideDeck slideDeck) {
        long type = MessageTypes.BASE_OUTBOX_TYPE;
        ContentValues values = newRow(threadId, PreferenceUtil.getLocalNumber(context), type, message.getMessageBody(),
                message.getSentTimeMillis(), System.currentTimeMillis(), message.getMessageUuid(),
                message.getExpiresIn(), true);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(STICKER, message.getStickerJson());
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Slide slide : slideDeck.getSlides()) {
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, slide.asAttachment(),
                    Attachment.TRANSFER_PROGRESS_STARTED);
        }
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_NEW, messageId, true);
        return messageId;
    }

    /**
     * Pauses the message's unfinished transfers: its attachments wait (in the pending state) until
     * the user starts them again.
     */
    public void markAsPaused(long messageId) {
        for (DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
            if (attachment.getTransferState() == Attachment.TRANSFER_PROGRESS_STARTED) {
                DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageId, attachment,
                        Attachment.TRANSFER_PROGRESS_PENDING);
            }
        }
    }

    /**
     * Stores a media message another user sent, unread, with its attachments (still on the
     * server: pending until downloaded).
     */
    public long insertMessageInbox(long threadId, com.beltadex.ant.sms.IncomingTextMessage message, java.util.List<Attachment> attachments) {
        ContentValues values = newRow(threadId, message.getSender().serialize(), MessageTypes.BASE_INBOX_TYPE,
                message.getMessageBody(), message.getSentTimestampMillis(), System.currentTimeMillis(),
                message.getMsgUUID(), message.getExpiresIn(), true);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(STICKER, message.getStickerJson());
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Attachment attachment : attachments) {
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, attachment,
                    Attachment.TRANSFER_PROGRESS_PENDING);
        }
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_NEW, messageId, true);
        return messageId;
    }

    /** The message's uuid, in a cursor of one row with the column "msg_uuid" (empty when the message is gone). */
    public android.database.Cursor queryUuid(long messageId) {
        return databaseHelper.getReadableDatabase().rawQuery("SELECT " + UUID + " AS msg_uuid FROM " + TABLE_NAME
                + " WHERE " + ID + " = ?", new String[] {String.valueOf(messageId)});
    }

    /** The recipient's conversation, made when it does not exist yet. */
    public long getThreadIdFor(com.beltadex.ant.recipients.Recipient recipient) throws com.beltadex.ant.mms.MmsException {
        return DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
    }

    /** The sticker the message sends or got (its JSON), or null. */
    public String getStickerJson(long messageId) {
        try (android.database.Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[]{STICKER},
                ID + " = ?", new String[]{String.valueOf(messageId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
