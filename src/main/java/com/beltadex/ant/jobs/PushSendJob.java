package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import javax.inject.Inject;

import lib.im.app.sms.OutgoingMessage;

/**
 * What the jobs that take a message to the server share: the message's fields, the injected
 * sender, a persistent job that needs the network and whose group is the destination (an address
 * or a group id), the data message built from the fields, and a network failure tried again.
 */
public abstract class PushSendJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    @Inject transient SignalServiceMessageSender messageSender;

    protected final long   messageId;
    protected final String destination;
    protected final String body;
    protected final long   timestamp;
    protected final String messageUuid;
    protected final long   expiresIn;
    protected final String marksJson;
    /** The @mentions of the body (AtRecord as JSON), or null. */
    protected String atJson;

    /** The fields taken from the outgoing message. */
    protected PushSendJob(Context context, long messageId, OutgoingMessage message) {
        this(context, messageId, message.getRecipient().getAddress().serialize(), message.getMessageBody(),
             message.getSentTimeMillis(), message.getMessageUuid(), message.getExpiresIn(), message.getMarksJson());
        this.atJson = message.getAtJson();
    }

    protected PushSendJob(Context context, long messageId, String destination, String body, long timestamp,
                          String messageUuid, long expiresIn, String marksJson)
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
    }

    @Override
    public void onAdded() {
    }

    /** A builder for the message with its timestamp, id, body, expiry (in seconds), marks and mentions set. */
    protected SignalServiceDataMessage.Builder messageBuilder() {
        return SignalServiceDataMessage.newBuilder()
                                       .withTimestamp(timestamp)
                                       .withMsgUUID(messageUuid)
                                       .withBody(body)
                                       .withExpiration((int) (expiresIn / 1000))
                                       .withMarksJson(marksJson)
                                       .withAtJson(atJson);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }
}
