package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import lib.im.app.sms.OutgoingMessage;

/**
 * Takes a text message sent in a group to each of the group's other members (the message names
 * the group). A stored message (messageId not -1) is marked sent when the server took it for the
 * members, and failed when it can't be sent; a network failure is tried again (members who got it
 * already drop the repeat).
 */
public class PushGroupSendJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushGroupSendJob.class.getSimpleName();

    @Inject transient SignalServiceMessageSender messageSender;

    private final long   messageId;
    private final String groupId;
    private final String body;
    private final long   timestamp;
    private final String messageUuid;
    private final long   expiresIn;
    private final String marksJson;

    public PushGroupSendJob(Context context, long messageId, OutgoingMessage message) {
        this(context, messageId, message.getRecipient().getAddress().serialize(), message.getMessageBody(),
             message.getSentTimeMillis(), message.getMessageUuid(), message.getExpiresIn(), message.getMarksJson());
    }

    public PushGroupSendJob(Context context, long messageId, String groupId, String body, long timestamp,
                            String messageUuid, long expiresIn, String marksJson)
    {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(groupId)
                                    .withPersistence()
                                    .create());
        this.messageId   = messageId;
        this.groupId     = groupId;
        this.body        = body;
        this.timestamp   = timestamp;
        this.messageUuid = messageUuid;
        this.expiresIn   = expiresIn;
        this.marksJson   = marksJson;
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
                                                                   .withGroupId(groupId)
                                                                   .build();
        int sent = sendToMembers(context, messageSender, groupId, message);
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSent(messageId);
        }
        LogUtil.info(TAG, "Sent " + messageUuid + " in " + groupId + " to " + sent + " members");
    }

    /**
     * Sends the message to each member of the group but this account; a member the server no
     * longer knows is skipped.
     *
     * @return how many members the server took it for
     */
    static int sendToMembers(Context context, SignalServiceMessageSender messageSender, String groupId,
                             SignalServiceDataMessage message) throws IOException
    {
        List<Recipient> members = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, false);
        int             sent    = 0;
        for (Recipient member : members) {
            try {
                messageSender.sendMessage(new SignalServiceAddress(member.getAddress().serialize()), message);
                sent++;
            } catch (NotFoundException e) {
                LogUtil.warn(TAG, "Member " + member.getAddress() + " of " + groupId + " not found");
            }
        }
        return sent;
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Message " + messageUuid + " in " + groupId + " not sent");
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSentFailed(messageId);
        }
    }
}
