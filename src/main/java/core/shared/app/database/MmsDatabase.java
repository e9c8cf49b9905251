/*
 * Stores and reads media-message rows in the message table, which are marked by MMS = 1. The
 * insert methods share one order: build the row with newRow(), add quote, sticker, relay and
 * contact columns, insert it, insert each attachment under the new row id, refresh the thread,
 * then notify the conversation. Attachments of a message this device uploads start as
 * TRANSFER_PROGRESS_STARTED. Attachments of incoming messages, and of outgoing messages from
 * another device, start as PENDING. markAsPaused() moves STARTED attachments back to PENDING.
 * Reads use plain queries by row id.
 */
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
        // The condition that marks a row in the message table as a media message.
        return MMS + " = 1";
    }

    public MessageRecord getMediaMessage(long messageId) throws NoSuchMessageException {
        // A missing row becomes a NoSuchMessageException, so callers never receive null.
        MessageRecord record = getRecord(messageId);
        if (record == null) {
            throw new NoSuchMessageException("No media message " + messageId);
        }
        return record;
    }

    /**
     * Stores a media message this account sends, in its outbox, with its slides' attachments
     * (waiting to be uploaded) and the contact cards it shares.
     */
    public long insertMessageOutbox(long threadId, OutgoingMessage message, SlideDeck slideDeck) {
        // Flags are OR'd onto the base type; a message with both a sticker and shared contacts
        // carries both bits.
        long type = MessageTypes.BASE_OUTBOX_TYPE;
        if (!message.getSharedContacts().isEmpty()) type |= MessageTypes.CONTACT_CARD_BIT;
        if (!android.text.TextUtils.isEmpty(message.getStickerJson())) type |= MessageTypes.STICKER_BIT;
        // The sender is this account's local number. The row keeps the message's own sent time
        // and, separately, the current time of storing.
        ContentValues values = newRow(threadId, PreferenceUtil.getLocalNumber(context), type, message.getMessageBody(),
                message.getSentTimeMillis(), System.currentTimeMillis(), message.getMessageUuid(),
                message.getExpiresIn(), true);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(AT_JSON, message.getAtJson());
        if (!message.getSharedContacts().isEmpty()) values.put(SHARED_CONTACTS, new com.google.gson.Gson().toJson(message.getSharedContacts()));
        values.put(STICKER, message.getStickerJson());
        // The attachments below are keyed by this new row id, so the row must be inserted first.
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Slide slide : slideDeck.getSlides()) {
            // Marked STARTED because the upload begins now; markAsPaused() later looks for exactly
            // this state.
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, slide.asAttachment(),
                    Attachment.TRANSFER_PROGRESS_STARTED);
        }
        // The thread is refreshed only after the message and its attachments exist, and the
        // conversation is notified last, so listeners see the complete message.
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
            // Only transfers still in progress change; finished or otherwise-stated attachments
            // are left as they are.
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
        long type = MessageTypes.BASE_INBOX_TYPE;
        if (!android.text.TextUtils.isEmpty(message.getStickerJson())) type |= MessageTypes.STICKER_BIT;
        // The sender is stored as the serialized address of whoever sent the message.
        ContentValues values = newRow(threadId, message.getSender().serialize(), type,
                message.getMessageBody(), message.getSentTimestampMillis(), System.currentTimeMillis(),
                message.getMsgUUID(), message.getExpiresIn(), true);
        values.put(MARKS_JSON, message.getMarksJson());
        values.put(STICKER, message.getStickerJson());
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Attachment attachment : attachments) {
            // PENDING because the files are still on the server until downloaded.
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, attachment,
                    Attachment.TRANSFER_PROGRESS_PENDING);
        }
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_NEW, messageId, true);
        return messageId;
    }

    /** The message's uuid, in a cursor of one row with the column "msg_uuid" (empty when the message is gone). */
    public android.database.Cursor queryUuid(long messageId) {
        // The id is a bound argument, and the column is renamed msg_uuid. The caller must close
        // the returned cursor.
        return databaseHelper.getReadableDatabase().rawQuery("SELECT " + UUID + " AS msg_uuid FROM " + TABLE_NAME
                + " WHERE " + ID + " = ?", new String[] {String.valueOf(messageId)});
    }

    /** The recipient's conversation, made when it does not exist yet. */
    public long getThreadIdFor(com.beltadex.ant.recipients.Recipient recipient) throws com.beltadex.ant.mms.MmsException {
        return DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
    }


    // ---- Media messages the server's service and system messages bring

    /** Stores a media message another user (or a system account) sent, unread, with its attachments to download. */
    public org.whispersystems.libsignal.util.guava.Optional<InsertResult> insertMessageInbox(
            lib.im.app.mms.IncomingMediaMessage message, int subscriptionId) throws com.beltadex.ant.mms.MmsException
    {
        // A group message goes in the group's thread, addressed by GROUP_PREFIX plus the group id;
        // otherwise it goes in the sender's one-to-one thread. The row's sender stays getFrom() in
        // both cases.
        com.beltadex.ant.database.Address conversation = message.getGroupId() == null ? message.getFrom()
                : com.beltadex.ant.database.Address.fromSerialized(com.beltadex.ant.recipients.Recipient.GROUP_PREFIX + message.getGroupId());
        long threadId = DatabaseFactory.getThreadDatabase(context)
                .getThreadIdFor(com.beltadex.ant.recipients.Recipient.from(context, conversation, false));
        long type = MessageTypes.BASE_INBOX_TYPE;
        // A message announcing a new disappearing-message time carries the timer-update bit on top
        // of the inbox type.
        if (message.isExpirationUpdate()) type |= MessageTypes.EXPIRATION_TIMER_UPDATE_BIT;
        ContentValues values = newRow(threadId, message.getFrom().serialize(), type, message.getBody(),
                message.getSentTimeMillis(), System.currentTimeMillis(), message.getMsgUUID(), message.getExpiresIn(), true);
        putExtras(values, message.getEmoji(), message.getRelayBy(), message.getRelayId(), message.getQuote(),
                message.getSharedContacts());
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Attachment attachment : message.getAttachments()) {
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, attachment, Attachment.TRANSFER_PROGRESS_PENDING);
        }
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_NEW, messageId, true);
        // The result is always present and carries both the new message id and the thread it went
        // into.
        return org.whispersystems.libsignal.util.guava.Optional.of(new InsertResult(messageId, threadId));
    }

    /** Stores a media message this account sent (from another device) in the thread; returns its id. */
    public long insertMessageOutbox(lib.im.app.mms.OutgoingMediaMessage message, long threadId, boolean forceSms,
                                    app.ant.core.sms.MessageSender.InsertListener insertListener, int subscriptionId,
                                    boolean secure, boolean push)
    {
        // Stored with the plain outbox type; the remaining parameters do not change the row.
        return insertOutgoing(message, threadId, MessageTypes.BASE_OUTBOX_TYPE, insertListener);
    }

    /** Stores the notice that this account changed the conversation's message time (on another device). */
    public long insertExpirationUpdateOutbox(lib.im.app.mms.OutgoingExpirationUpdateMessage message, long threadId,
                                             boolean forceSms, app.ant.core.sms.MessageSender.InsertListener insertListener,
                                             int subscriptionId) throws com.beltadex.ant.mms.MmsException
    {
        // Stored as already sent, with the timer-update bit, so it reads as this account's own
        // timer change.
        return insertOutgoing(message, threadId, MessageTypes.BASE_SENT_TYPE | MessageTypes.EXPIRATION_TIMER_UPDATE_BIT,
                insertListener);
    }

    private long insertOutgoing(lib.im.app.mms.OutgoingMediaMessage message, long threadId, long type,
                                app.ant.core.sms.MessageSender.InsertListener insertListener)
    {
        ContentValues values = newRow(threadId, PreferenceUtil.getLocalNumber(context), type, message.getBody(),
                message.getSentTimeMillis(), System.currentTimeMillis(), message.getMsgUUID(), message.getExpiresIn(), true);
        putExtras(values, message.getEmoji(), message.getRelayBy(), message.getRelayId(), message.getQuote(),
                message.getSharedContacts());
        long messageId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        for (Attachment attachment : message.getAttachments()) {
            DatabaseFactory.getAttachmentDatabase(context).insertAttachment(messageId, attachment, Attachment.TRANSFER_PROGRESS_PENDING);
        }
        DatabaseFactory.getThreadDatabase(context).update(threadId);
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_NEW, messageId, true);
        // The listener, if given, runs only after the row, attachments, thread refresh and
        // notification are all done.
        if (insertListener != null) insertListener.onComplete();
        return messageId;
    }

    private static void putExtras(ContentValues values, String emoji, String relayBy, String relayId,
                                  lib.im.app.mms.QuoteModel quote, java.util.List<com.beltadex.ant.contactshare.Contact> contacts)
    {
        // An emoji goes into the sticker column only when non-empty. The relay columns are always
        // written, even when null.
        if (!android.text.TextUtils.isEmpty(emoji)) values.put(STICKER, emoji);
        values.put(RELAY_NAME, relayBy);
        values.put(RELAY_ID, relayId);
        if (quote != null) {
            values.put(QUOTE_ID, quote.getQuoteId());
            values.put(QUOTE_AUTHOR, quote.getAuthor().serialize());
            values.put(QUOTE_BODY, quote.getText());
            // Stored as 1 or 0, because ContentValues has no boolean column type here.
            values.put(QUOTE_MISSING, quote.isMissing() ? 1 : 0);
        }
        // Shared contacts are stored as one Gson JSON array, and only when there is at least one.
        if (contacts != null && !contacts.isEmpty()) {
            values.put(SHARED_CONTACTS, new com.google.gson.Gson().toJson(contacts));
        }
    }

    /** The message with this id, as a cursor readerFor reads (empty when it is gone). */
    public android.database.Cursor getMessage(long messageId) {
        return query(ID + " = ?", new String[] {String.valueOf(messageId)}, null, null);
    }

    /** Keeps what the message replies to (the quoted message's time, author and text, and whether it is gone). */
    public void setQuote(long messageId, long threadId, lib.im.app.mms.QuoteModel quote) {
        ContentValues values = new ContentValues();
        values.put(QUOTE_ID, quote.getQuoteId());
        values.put(QUOTE_AUTHOR, quote.getAuthor().serialize());
        values.put(QUOTE_BODY, quote.getText());
        values.put(QUOTE_MISSING, quote.isMissing() ? 1 : 0);
        // Only the quote columns of this row change; threadId serves solely to notify the right
        // conversation.
        databaseHelper.getWritableDatabase().update(TABLE_NAME, values, ID + " = ?", new String[] {String.valueOf(messageId)});
        notifyConversation(threadId, lib.im.app.conversation.event.ConversationEventSource.ACTION_UPDATE, messageId, true);
    }

    /** The sticker the message sends or got (its JSON), or null. */
    public String getStickerJson(long messageId) {
        // Try-with-resources closes the cursor. No row, or a null column, gives null.
        try (android.database.Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, new String[]{STICKER},
                ID + " = ?", new String[]{String.valueOf(messageId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
