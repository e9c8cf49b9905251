package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

import lib.im.app.sms.OutgoingMessage;

/**
 * Takes a text message to the server for its recipient. A stored message (messageId not -1) is
 * marked sent when the server took it, and failed when it can't be sent; a network failure is
 * tried again.
 */
public class PushTextSendJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushTextSendJob.class.getSimpleName();

    @Inject transient SignalServiceMessageSender messageSender;

    private final long    messageId;
    private final String  destination;
    private final String  body;
    private final long    timestamp;
    private final String  messageUuid;
    private final long    expiresIn;
    private final String  marksJson;
    private final boolean endSession;

    public PushTextSendJob(Context context, long messageId, OutgoingMessage message) {
        this(context, messageId, message.getRecipient().getAddress().serialize(), message.getMessageBody(),
             message.getSentTimeMillis(), message.getMessageUuid(), message.getExpiresIn(), message.getMarksJson(),
             message.isEndSession());
    }

    public PushTextSendJob(Context context, long messageId, String destination, String body, long timestamp,
                           String messageUuid, long expiresIn, String marksJson, boolean endSession)
    {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(destination)
                                    .withPersistence()
                                    .create());
        this.messageId   = messageId;
        this.destination = destination;
        this.body        = body;
        this.timestamp   = timestamp;
        this.messageUuid = messageUuid;
        this.expiresIn   = expiresIn;
        this.marksJson   = marksJson;
        this.endSession  = endSession;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        SignalServiceDataMessage message = SignalServiceDataMessage.newBuilder()
                                                                   .withTimestamp(timestamp)
                                                                   .withMsgUUID(messageUuid)
                                                                   .withBody(body)
                                                                   .withExpiration((int) (expiresIn / 1000))
                                                                   .withMarksJson(marksJson)
                                                                   .asEndSessionMessage(endSession)
                                                                   .build();
        messageSender.sendMessage(new SignalServiceAddress(destination), message);
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSent(messageId);
        }
        LogUtil.info(TAG, "Sent " + messageUuid + " to " + destination);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Message " + messageUuid + " to " + destination + " not sent");
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSentFailed(messageId);
        }
    }
}
