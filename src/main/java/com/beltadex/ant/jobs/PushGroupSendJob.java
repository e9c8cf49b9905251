package com.beltadex.ant.jobs;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.crypto.UntrustedIdentityException;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.push.exceptions.NotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.im.app.sms.OutgoingMessage;

/**
 * Takes a text message sent in a group to each of the group's other members (the message names
 * the group, which is the job's destination). A stored message (messageId not -1) is marked sent when the server took it for the
 * members, and failed when it can't be sent; a network failure is tried again (members who got it
 * already drop the repeat).
 */
public class PushGroupSendJob extends PushSendJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushGroupSendJob.class.getSimpleName();

    public PushGroupSendJob(Context context, long messageId, OutgoingMessage message) {
        super(context, messageId, message);
    }

    public PushGroupSendJob(Context context, long messageId, String groupId, String body, long timestamp,
                            String messageUuid, long expiresIn, String marksJson)
    {
        super(context, messageId, groupId, body, timestamp, messageUuid, expiresIn, marksJson);
    }

    @Override
    public void onRun() throws IOException {
        SignalServiceDataMessage message = messageBuilder().withGroupId(destination)
                                                           .build();
        int sent = sendToMembers(context, messageSender, destination, message, messageId);
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSent(messageId);
        }
        LogUtil.info(TAG, "Sent " + messageUuid + " in " + destination + " to " + sent + " members");
    }

    /**
     * Sends the message to each member of the group but this account; a member the server no
     * longer knows is skipped. A member whose identity key changed does not get it: the stored
     * message (messageId) keeps whom it failed for, and the send fails once the others have it.
     *
     * @return how many members the server took it for
     */
    static int sendToMembers(Context context, SignalServiceMessageSender messageSender, String groupId,
                             SignalServiceDataMessage message, long messageId) throws IOException
    {
        List<Recipient> members = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, false);
        int             sent    = 0;
        List<String>    failed  = new ArrayList<>();
        UntrustedIdentityException untrusted = null;
        for (Recipient member : members) {
            try {
                messageSender.sendMessage(new SignalServiceAddress(member.getAddress().serialize()), message);
                sent++;
            } catch (NotFoundException e) {
                LogUtil.warn(TAG, "Member " + member.getAddress() + " of " + groupId + " not found");
            } catch (UntrustedIdentityException e) {
                failed.add(member.getAddress().serialize());
                untrusted = e;
            }
        }
        if (untrusted != null) {
            DatabaseFactory.getSmsDatabase(context).setSendFailedList(messageId, TextUtils.join(",", failed));
            throw untrusted;
        }
        return sent;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Message " + messageUuid + " in " + destination + " not sent");
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSentFailed(messageId);
        }
    }
}
