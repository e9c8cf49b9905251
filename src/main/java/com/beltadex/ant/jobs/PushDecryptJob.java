/*
 * Loads one kept envelope from the push database by id, parses its legacy body as JSON into a
 * SignalServiceDataMessage, and routes it. A message with a call type starts the call service
 * unless it came from this account's own number. Other messages from the own number go to
 * storeSentFromOtherDevice. Everything else becomes an incoming text or media message in the
 * thread of the sender or group, followed by a notification. The public handleMessage() deletes
 * the envelope in a finally block once it has been found, whether it was stored, skipped or
 * failed. The job never retries and uses one fixed group id.
 */
package com.beltadex.ant.jobs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.sms.IncomingTextMessage;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lib.im.app.sms.OutgoingMessage;

/**
 * Opens a message from another user that PushReceivedJob kept in the push table (by its id there)
 * and stores it: as incoming in the sender's (or its group's) conversation, with a notification;
 * a copy of a message this account sent from another device as sent; a call another user offers
 * goes to the call service. A message stored already, the end of a secure session and a message
 * without text are not stored. The kept envelope is then dropped.
 */
public class PushDecryptJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushDecryptJob.class.getSimpleName();

    /**
     * A row id in the push table, not a message id in the sms or mms tables.
     */
    private final long messageId;

    public PushDecryptJob(Context context, long pushMessageId) {
        super(context, JobParameters.newBuilder().withGroupId("__PUSH_DECRYPT_JOB__").create());
        this.messageId = pushMessageId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        handleMessage();
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // A failure after the envelope is read still deletes it in the finally block, so a retry
        // would find no envelope to work on.
        return false;
    }

    @Override
    public void onCanceled() {
    }

    /**
     * A null envelope only logs and returns before the try, so no delete is attempted for that id.
     */
    public void handleMessage() {
        SignalServiceEnvelope envelope = DatabaseFactory.getPushDatabase(context).get(messageId);
        if (envelope == null) {
            LogUtil.warn(TAG, "No kept envelope " + messageId);
            return;
        }
        // The delete in finally runs even when the inner handler throws. A message that fails
        // while being stored is therefore dropped, while the exception still reaches the job.
        try {
            handleMessage(envelope);
        } finally {
            DatabaseFactory.getPushDatabase(context).delete(messageId);
        }
    }

    private void handleMessage(SignalServiceEnvelope envelope) {
        SignalServiceDataMessage message;
        try {
            // Only the legacy byte body is read, decoded as UTF-8 JSON. An IOException or any
            // RuntimeException while parsing drops the message with a warning, and the envelope is
            // still deleted by the caller.
            message = JsonUtil.fromJson(new String(envelope.getLegacyMessage(), StandardCharsets.UTF_8), SignalServiceDataMessage.class);
        } catch (IOException | RuntimeException e) {
            LogUtil.warn(TAG, "Message " + envelope.getMsgUUID() + " from " + envelope.getSource() + " can't be read, dropped");
            return;
        }
        // These null checks are needed because the null message is rejected only in the test that
        // follows.
        boolean hasAttachments = message != null && message.getAttachments() != null && !message.getAttachments().isEmpty();
        boolean hasSticker     = message != null && !TextUtils.isEmpty(message.getStickerJson());
        // For example, an empty body with no attachment, sticker or call type is skipped, while
        // the same body with one attachment goes on. An end-session message is skipped even when
        // it has a body.
        if (message == null || message.isEndSession()
                || (TextUtils.isEmpty(message.getBody()) && !hasAttachments && !hasSticker && message.getCallType() == null)) {
            LogUtil.info(TAG, "Message " + envelope.getMsgUUID() + " has no text to show");
            return;
        }
        // The check uses the envelope's uuid and comes before every branch below, so a repeated
        // delivery of a stored uuid, call or not, stops here.
        if (DatabaseFactory.getMmsSmsDatabase(context).hasMessage(envelope.getMsgUUID())) {
            LogUtil.info(TAG, "Message " + envelope.getMsgUUID() + " is stored already");
            return;
        }
        // A call is never stored as a message; this branch always returns.
        if (message.getCallType() != null) {
            // The copy of this account's own call that its other devices get is no call to them.
            if (!TextUtils.equals(PreferenceUtil.getLocalNumber(context), envelope.getSource())) {
                // The envelope's message uuid becomes the call id, and the call type is cast to
                // int for the extra.
                context.startService(new Intent(context, WebRtcCallService.class).setAction(WebRtcCallService.ACTION_INCOMING_CALL)
                        .putExtra(WebRtcCallService.EXTRA_REMOTE_ADDRESS, Address.fromSerialized(envelope.getSource()))
                        .putExtra(WebRtcCallService.EXTRA_CALL_TYPE, (int) message.getCallType())
                        .putExtra(WebRtcCallService.EXTRA_CALL_ID, envelope.getMsgUUID()));
            }
            return;
        }
        // A quote alone makes the message media, so a plain-text reply that quotes another message
        // is stored through storeMedia and not in the sms table.
        boolean media = hasAttachments || hasSticker || message.getQuote() != null;
        // A source equal to the local number is a copy this account sent from another device. It
        // is stored as sent and gets no notification.
        if (TextUtils.equals(PreferenceUtil.getLocalNumber(context), envelope.getSource())) {
            storeSentFromOtherDevice(envelope, message, media);
            return;
        }
        Recipient sender       = Recipient.from(context, Address.fromSerialized(envelope.getSource()), false);
        Recipient conversation = message.getGroupId() == null ? sender
                                                              : Recipient.from(context, Address.fromSerialized(message.getGroupId()), false);
        long      threadId     = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(conversation);
        // Expiry is converted from seconds to milliseconds, so 30 becomes 30000; the 1000L keeps
        // the multiplication in long.
        IncomingTextMessage incoming = new IncomingTextMessage(sender.getAddress(), envelope.getSourceDevice(),
                                                               message.getTimestamp(), envelope.getMsgTime(),
                                                               envelope.getMsgUUID(), message.getBody(),
                                                               message.getExpiresInSeconds() * 1000L, message.getMarksJson());
        incoming.setStickerJson(message.getStickerJson());
        incoming.setAtJson(message.getAtJson());
        if (media) {
            storeMedia(threadId, incoming, null, message);
        } else {
            DatabaseFactory.getSmsDatabase(context).insertMessageInbox(threadId, incoming);
        }
        LogUtil.info(TAG, "Stored message " + envelope.getMsgUUID() + " from " + envelope.getSource());
        // Only incoming messages reach this point; own copies, calls and skipped messages have
        // already returned.
        MessageNotifier.updateNotification(context, threadId);
    }

    /** A message this account sent from its other device: stored as sent in the conversation it names (with its media, when it has any). */
    private void storeSentFromOtherDevice(SignalServiceEnvelope envelope, SignalServiceDataMessage message, boolean media) {
        // For a one-to-one copy the source is this account itself, so the envelope's conversation
        // id names the peer instead.
        String          convId   = message.getGroupId() == null ? envelope.getConvId() : message.getGroupId();
        Recipient       peer     = Recipient.from(context, Address.fromSerialized(convId), false);
        long            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(peer);
        // Expiry is converted from seconds to milliseconds here as on the incoming path, and the
        // envelope's uuid is handed to the message.
        OutgoingMessage sent     = new OutgoingMessage(peer, null, message.getBody(), message.getTimestamp(), -1,
                                                       message.getExpiresInSeconds() * 1000L, null, null, null,
                                                       envelope.getMsgUUID(), 4, SlideDeck.DataType.Normal);
        sent.setMarksJson(message.getMarksJson());
        sent.setStickerJson(message.getStickerJson());
        // Either branch yields the new row id, which is then passed to markAsSent.
        long id = media ? storeMedia(threadId, null, sent, message) : DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(threadId, sent);
        DatabaseFactory.getSmsDatabase(context).markAsSent(id);
        LogUtil.info(TAG, "Stored message " + envelope.getMsgUUID() + " sent from device " + envelope.getSourceDevice());
    }

    /**
     * Stores a message with attachments as a media message (this account's own copy as sent when
     * sent is given, else incoming) and queues the download of each attachment; returns its id.
     */
    private long storeMedia(long threadId, IncomingTextMessage incoming, OutgoingMessage sent, SignalServiceDataMessage message) {
        // Each pointer becomes an Attachment in pending transfer state that carries the pointer's
        // metadata and server id. It is also wrapped in a slide for the outgoing path.
        java.util.List<com.beltadex.ant.attachments.Attachment> attachments = new java.util.ArrayList<>();
        SlideDeck slides = new SlideDeck();
        for (org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer pointer
                : message.getAttachments() == null ? java.util.Collections.<org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer>emptyList() : message.getAttachments()) {
            attachments.add(new com.beltadex.ant.attachments.Attachment(pointer.getContentType(), null, null,
                    pointer.getFileName(), pointer.getSize(), pointer.getWidth(), pointer.getHeight(), pointer.getDuration(),
                    pointer.getVoiceNote(), pointer.getId(), null, null, com.beltadex.ant.attachments.Attachment.TRANSFER_PROGRESS_PENDING));
            // The slide wraps the attachment just added, which is the last one in the list.
            slides.addSlide(new com.beltadex.ant.mms.Slide(context, attachments.get(attachments.size() - 1)));
        }
        // An incoming message is inserted with the attachment list; this account's own copy is
        // inserted with the slide deck instead.
        long messageId = sent == null ? DatabaseFactory.getMmsDatabase(context).insertMessageInbox(threadId, incoming, attachments)
                                      : DatabaseFactory.getMmsDatabase(context).insertMessageOutbox(threadId, sent, slides);
        if (message.getQuote() != null && message.getQuote().getAuthor() != null) {
            // A reply: the message it quotes, marked missing when this device doesn't have it.
            Address author = Address.fromSerialized(message.getQuote().getAuthor().getNumber());
            // missing is true when this device holds no message with the quoted id from that
            // author. The quote is stored either way, with an empty list of quoted attachments.
            boolean missing = DatabaseFactory.getMmsSmsDatabase(context).getMessageFor(message.getQuote().getId(), author) == null;
            DatabaseFactory.getMmsDatabase(context).setQuote(messageId, threadId, new lib.im.app.mms.QuoteModel(message.getQuote().getId(),
                    author, message.getQuote().getText(), missing, java.util.Collections.emptyList()));
        }
        // The attachments are read back from the database after the insert to get their ids there.
        // Each one gets a download job with false as the last argument, the same value
        // MmsDownloadJob passes for an automatic download.
        for (com.beltadex.ant.attachments.DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
            com.beltadex.ant.ApplicationContext.from(context).getJobManager()
                    .add(new AttachmentDownloadJob(context, messageId, attachment.getAttachmentId(), false));
        }
        return messageId;
    }
}
