package com.beltadex.ant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.core.inject.Injectable;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase.SyncMessageId;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.sms.IncomingTextMessage;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessagePipe;
import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import lib.im.app.sms.OutgoingMessage;

/**
 * Keeps the signed-in device's connection to the messaging server, over which messages arrive,
 * and stores each message that comes in. {@link #retrieveMessages} fetches what waits for the
 * device without a connection (as after a push notification).
 */
public class MessageRetrievalService extends Service implements Injectable {

    private static final String TAG = MessageRetrievalService.class.getSimpleName();

    /** Envelope type of a read receipt. */
    private static final int READ_RECEIPT = 9;
    /** Envelope type of a delivery receipt: the message this account sent at its timestamp reached the source. */
    private static final int DELIVERY_RECEIPT = 5;

    /** How long one read waits for a message before it checks whether to go on. */
    private static final long REQUEST_TIMEOUT_SECONDS = 10;

    /** The open connection; null while the device is not connected. */
    private static volatile SignalServiceMessagePipe pipe;

    @Inject SignalServiceMessageReceiver receiver;

    private volatile boolean stopped;

    public static SignalServiceMessagePipe getPipe() {
        return pipe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext.from(this).injectDependencies(this);
        Thread reader = new Thread(this::readMessages, TAG);
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        SignalServiceMessagePipe open = pipe;
        if (open != null) {
            open.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Opens the connection and stores what arrives over it until the service stops or the connection closes. */
    private void readMessages() {
        if (!PreferenceUtil.isLoginComplete(this)) {
            LogUtil.info(TAG, "Not signed in, not connecting");
            stopSelf();
            return;
        }
        try {
            SignalServiceMessagePipe open = receiver.createMessagePipe();
            pipe = open;
            while (!stopped) {
                open.read(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS, envelope -> handle(this, envelope));
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, "Connection ended: " + e.getMessage());
        } finally {
            pipe = null;
        }
    }

    /**
     * Fetches and stores the messages waiting for this device.
     *
     * @return how many were fetched
     */
    public static int retrieveMessages(Context context) throws IOException {
        SignalServiceMessageReceiver receiver = ApplicationContext.getInstance().getCommunicationModule()
                                                                  .provideSignalMessageReceiver();
        return receiver.retrieveMessages(envelope -> handle(context, envelope)).size();
    }

    /** A message this account sent from its other device: stored as sent in the conversation it names. */
    private static void storeSentFromOtherDevice(Context context, SignalServiceEnvelope envelope, SignalServiceDataMessage message) {
        String          convId   = message.getGroupId() == null ? envelope.getConvId() : message.getGroupId();
        Recipient       peer     = Recipient.from(context, Address.fromSerialized(convId), false);
        long            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(peer);
        OutgoingMessage sent     = new OutgoingMessage(peer, null, message.getBody(), message.getTimestamp(), -1,
                                                       message.getExpiresInSeconds() * 1000L, null, null, null,
                                                       envelope.getMsgUUID(), 4, SlideDeck.DataType.Normal);
        sent.setMarksJson(message.getMarksJson());
        long messageId = DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(threadId, sent);
        DatabaseFactory.getSmsDatabase(context).markAsSent(messageId);
        LogUtil.info(TAG, "Stored message " + envelope.getMsgUUID() + " sent from device " + envelope.getSourceDevice());
    }

    /** The other user read the messages this account sent at the receipt's timestamps: they show as read. */
    private static void handleReadReceipt(Context context, SignalServiceEnvelope envelope) {
        ReadReceipt receipt;
        try {
            receipt = JsonUtil.fromJson(new String(envelope.getLegacyMessage(), StandardCharsets.UTF_8), ReadReceipt.class);
        } catch (IOException e) {
            LogUtil.warn(TAG, "Read receipt from " + envelope.getSource() + " can't be read, dropped");
            return;
        }
        Address     reader  = Address.fromSerialized(envelope.getSource());
        for (long timestamp : receipt.timestamps) {
            DatabaseFactory.getMmsSmsDatabase(context).incrementReadReceiptCount(new SyncMessageId(reader, timestamp),
                                                                                 envelope.getMsgTime());
        }
        LogUtil.info(TAG, envelope.getSource() + " read " + receipt.timestamps.size() + " messages");
    }

    /** A read receipt's payload: the times the read messages were sent. */
    private static class ReadReceipt {
        List<Long> timestamps = new ArrayList<>();
    }

    /**
     * Stores a message another user sent as incoming in the sender's (or its group's) conversation
     * and notifies; a
     * copy of a message this account sent from another device is stored as sent. A message stored
     * already, and the end of a secure session, are not stored again.
     */
    private static void handle(Context context, SignalServiceEnvelope envelope) throws IOException {
        if (envelope.getType() == READ_RECEIPT) {
            handleReadReceipt(context, envelope);
            return;
        }
        if (envelope.getType() == DELIVERY_RECEIPT) {
            DatabaseFactory.getMmsSmsDatabase(context).incrementDeliveryReceiptCount(
                    new SyncMessageId(Address.fromSerialized(envelope.getSource()), envelope.getTimestamp()), envelope.getMsgTime());
            return;
        }
        if (!envelope.isSignalMessage()) {
            LogUtil.info(TAG, "Envelope type " + envelope.getType() + " from " + envelope.getSource() + " not handled");
            return;
        }
        SignalServiceDataMessage message;
        try {
            message = JsonUtil.fromJson(new String(envelope.getLegacyMessage(), StandardCharsets.UTF_8), SignalServiceDataMessage.class);
        } catch (IOException e) {
            LogUtil.warn(TAG, "Message " + envelope.getMsgUUID() + " from " + envelope.getSource() + " can't be read, dropped");
            return;
        }
        boolean hasAttachments = message.getAttachments() != null && !message.getAttachments().isEmpty();
        boolean hasSticker     = !TextUtils.isEmpty(message.getStickerJson());
        if (message.isEndSession() || (TextUtils.isEmpty(message.getBody()) && !hasAttachments && !hasSticker)) {
            LogUtil.info(TAG, "Message " + envelope.getMsgUUID() + " has no text to show");
            return;
        }
        if (DatabaseFactory.getMmsSmsDatabase(context).hasMessage(envelope.getMsgUUID())) {
            LogUtil.info(TAG, "Message " + envelope.getMsgUUID() + " is stored already");
            return;
        }
        if (TextUtils.equals(PreferenceUtil.getLocalNumber(context), envelope.getSource())) {
            storeSentFromOtherDevice(context, envelope, message);
            return;
        }
        Recipient sender       = Recipient.from(context, Address.fromSerialized(envelope.getSource()), false);
        Recipient conversation = message.getGroupId() == null ? sender
                                                              : Recipient.from(context, Address.fromSerialized(message.getGroupId()), false);
        long      threadId     = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(conversation);
        IncomingTextMessage incoming = new IncomingTextMessage(sender.getAddress(), envelope.getSourceDevice(),
                                                               message.getTimestamp(), envelope.getMsgTime(),
                                                               envelope.getMsgUUID(), message.getBody(),
                                                               message.getExpiresInSeconds() * 1000L, message.getMarksJson());
        incoming.setStickerJson(message.getStickerJson());
        if (hasAttachments || hasSticker) {
            storeMedia(context, threadId, incoming, message);
        } else {
            DatabaseFactory.getSmsDatabase(context).insertMessageInbox(threadId, incoming);
        }
        LogUtil.info(TAG, "Stored message " + envelope.getMsgUUID() + " from " + envelope.getSource());
        MessageNotifier.updateNotification(context, threadId);
    }

    /** Stores a message with attachments as a media message and queues the download of each attachment. */
    private static void storeMedia(Context context, long threadId, IncomingTextMessage incoming, SignalServiceDataMessage message) {
        java.util.List<com.beltadex.ant.attachments.Attachment> attachments = new java.util.ArrayList<>();
        for (org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer pointer : message.getAttachments()) {
            attachments.add(new com.beltadex.ant.attachments.Attachment(pointer.getContentType(), null, null,
                    pointer.getFileName(), pointer.getSize(), pointer.getWidth(), pointer.getHeight(), pointer.getDuration(),
                    pointer.getVoiceNote(), pointer.getId(), null, null, com.beltadex.ant.attachments.Attachment.TRANSFER_PROGRESS_PENDING));
        }
        long messageId = DatabaseFactory.getMmsDatabase(context).insertMessageInbox(threadId, incoming, attachments);
        for (com.beltadex.ant.attachments.DatabaseAttachment attachment : DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(messageId)) {
            com.beltadex.ant.ApplicationContext.from(context).getJobManager()
                    .add(new com.beltadex.ant.jobs.AttachmentDownloadJob(context, messageId, attachment.getAttachmentId(), false));
        }
    }
}
