package app.ant.core.sms;

import android.content.Context;

import com.app.core.jobmanager.Job;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.jobs.PushGroupSendJob;
import com.beltadex.ant.jobs.PushMediaSendJob;
import com.beltadex.ant.jobs.PushTextSendJob;
import com.beltadex.ant.recipients.Recipient;

import lib.im.app.sms.OutgoingMessage;

/**
 * Sends what the user writes: each message is stored in its conversation as outgoing, then a job
 * takes it to the server (and marks it sent, or failed).
 */
public class MessageSender {

    /** Hears that the message was stored (before it is sent). */
    public interface InsertListener {
        void onComplete();
    }

    /**
     * Stores the text message in the conversation threadId (the recipient's conversation when -1)
     * and queues its sending.
     *
     * @return the conversation the message is in
     */
    public static long sendText(Context context, OutgoingMessage message, long threadId, InsertListener insertListener) {
        Recipient recipient = message.getRecipient();
        if (threadId == -1) {
            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
        }
        long messageId = DatabaseFactory.getSmsDatabase(context).insertMessageOutbox(threadId, message);
        if (insertListener != null) {
            insertListener.onComplete();
        }
        ApplicationContext.getInstance().getJobManager().add(sendJob(context, messageId, message));
        return threadId;
    }

    /**
     * Stores the media message (with its slides' attachments) in the conversation threadId (the
     * recipient's conversation when -1) and queues its sending.
     *
     * @return the conversation the message is in
     */
    public static long sendAttachment(Context context, OutgoingMessage message, long threadId, boolean initiating,
                                      InsertListener insertListener)
    {
        if (threadId == -1) {
            threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(message.getRecipient());
        }
        com.beltadex.ant.mms.Slide first = message.getSlideDeck() == null ? null : message.getSlideDeck().getFirstSlide();
        String caption = first == null ? null : first.asAttachment().getCaption();
        if ((message.getMessageBody() == null || message.getMessageBody().isEmpty()) && caption != null
                && caption.startsWith(app.shared.core.components.location.LocationItem.MARKER)) {
            // A location's map picture: the message's body is the place, as the conversation reads it.
            message.setBody(caption);
            message.setDisplayBody(caption);
        }
        long messageId = DatabaseFactory.getMmsDatabase(context).insertMessageOutbox(threadId, message, message.getSlideDeck());
        if (message.getQuote() != null) {
            DatabaseFactory.getMmsDatabase(context).setQuote(messageId, threadId, new lib.im.app.mms.QuoteModel(message.getQuote().getId(),
                    message.getQuote().getAuthor(), message.getQuote().getText(), false, message.getQuote().getAttachments()));
        }
        if (insertListener != null) {
            insertListener.onComplete();
        }
        ApplicationContext.getInstance().getJobManager().add(new PushMediaSendJob(context, messageId, message));
        return threadId;
    }

    /** Sends the message without storing it (nothing shows in the conversation). */
    public static void sendInBackground(Context context, OutgoingMessage message) {
        ApplicationContext.getInstance().getJobManager().add(sendJob(context, -1, message));
    }

    /** The job that sends a text message: to one user, or to each member of a group. */
    private static Job sendJob(Context context, long messageId, OutgoingMessage message) {
        return message.getRecipient().isGroupRecipient() ? new PushGroupSendJob(context, messageId, message)
                                                         : new PushTextSendJob(context, messageId, message);
    }

    /** Sends the end of the secure session to the recipient; it is not shown in the conversation threadId. */
    public static void sendSessionMessage(Context context, OutgoingMessage message, long threadId, boolean forceSms,
                                          InsertListener insertListener)
    {
        sendInBackground(context, message);
        if (insertListener != null) {
            insertListener.onComplete();
        }
    }

    /** Sends again a stored outgoing message (text or media) that is pending or failed. */
    public static void resend(Context context, MessageRecord messageRecord) {
        String destination = messageRecord.getRecipient().getAddress().serialize();
        if (messageRecord.isMms()) {
            DatabaseFactory.getMmsDatabase(context).markAsSending(messageRecord.getId());
            ApplicationContext.getInstance().getJobManager().add(new PushMediaSendJob(context, messageRecord.getId(),
                    destination, messageRecord.getBody(), messageRecord.getTimestamp(), messageRecord.getMessageUuid(),
                    messageRecord.getExpiresIn(), messageRecord.getMarksJson()));
        } else if (messageRecord.getRecipient().isGroupRecipient()) {
            DatabaseFactory.getSmsDatabase(context).markAsSending(messageRecord.getId());
            ApplicationContext.getInstance().getJobManager().add(new PushGroupSendJob(context, messageRecord.getId(),
                    destination, messageRecord.getBody(), messageRecord.getTimestamp(), messageRecord.getMessageUuid(),
                    messageRecord.getExpiresIn(), messageRecord.getMarksJson()));
        } else {
            DatabaseFactory.getSmsDatabase(context).markAsSending(messageRecord.getId());
            ApplicationContext.getInstance().getJobManager().add(new PushTextSendJob(context, messageRecord.getId(),
                    destination, messageRecord.getBody(), messageRecord.getTimestamp(), messageRecord.getMessageUuid(),
                    messageRecord.getExpiresIn(), messageRecord.getMarksJson(), messageRecord.isEndSession()));
        }
    }

    /** Sends again the stored group message the entity names, if it is still there. */
    public static void resendGroupMessage(Context context, app.shared.core.groups.GroupResendEntity entity) {
        try {
            resend(context, entity.isMms()
                    ? DatabaseFactory.getMmsDatabase(context).getMediaMessage(entity.getMessageId())
                    : DatabaseFactory.getSmsDatabase(context).getSmsMessage(entity.getMessageId()));
        } catch (com.beltadex.ant.database.NoSuchMessageException e) {
            // Deleted meanwhile: nothing to send.
        }
    }

    /**
     * Removes some attachments (by server location) from a message of an official conversation
     * (the cloud disk "2"): they are deleted on this device and the message keeps the others.
     * The flags and text are those of the cloud-disk edit the original sends; this build keeps
     * the cloud disk's messages on the device only.
     */
    public static void revokeAttachments(Context context, Recipient recipient, long messageId, boolean isMedia,
                                         String body, boolean notify, java.util.List<String> attachmentLocations)
    {
        app.ant.core.util.MessageDeleter.deleteAttachments(context, messageId, attachmentLocations);
        long threadId = DatabaseFactory.getThreadDatabase(context).getThreadIdFor(recipient);
        DatabaseFactory.getThreadDatabase(context).update(threadId);
    }

    /**
     * Sends a text of the given kind: a plain message (0) is stored in the conversation threadId
     * (the recipient's when -1) and shown; any other kind (e.g. 7, the answer to a friend request)
     * goes without being stored.
     */
    public static long send(Context context, OutgoingMessage message, long threadId, boolean forceSms,
                            InsertListener insertListener, int type)
    {
        if (type == 0) {
            return sendText(context, message, threadId, insertListener);
        }
        sendInBackground(context, message);
        if (insertListener != null) {
            insertListener.onComplete();
        }
        return threadId;
    }

    /** Sends a media message (stored in the conversation threadId, the recipient's when -1). */
    public static long send(Context context, OutgoingMessage message, long threadId, boolean forceSms,
                            InsertListener insertListener)
    {
        return sendAttachment(context, message, threadId, false, insertListener);
    }
}
