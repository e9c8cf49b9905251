package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;

import java.io.IOException;

import lib.im.app.sms.OutgoingMessage;

/**
 * Takes a text message to the server for its recipient. A stored message (messageId not -1) is
 * marked sent when the server took it, and failed when it can't be sent; a network failure is
 * tried again.
 */
public class PushTextSendJob extends PushSendJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushTextSendJob.class.getSimpleName();

    private final boolean endSession;

    public PushTextSendJob(Context context, long messageId, OutgoingMessage message) {
        super(context, messageId, message);
        this.endSession = message.isEndSession();
    }

    public PushTextSendJob(Context context, long messageId, String destination, String body, long timestamp,
                           String messageUuid, long expiresIn, String marksJson, boolean endSession)
    {
        super(context, messageId, destination, body, timestamp, messageUuid, expiresIn, marksJson);
        this.endSession = endSession;
    }

    @Override
    public void onRun() throws IOException {
        SignalServiceDataMessage message = messageBuilder().asEndSessionMessage(endSession)
                                                           .build();
        messageSender.sendMessage(new SignalServiceAddress(destination), message);
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSent(messageId);
        }
        LogUtil.info(TAG, "Sent " + messageUuid + " to " + destination);
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Message " + messageUuid + " to " + destination + " not sent");
        if (messageId != -1) {
            DatabaseFactory.getSmsDatabase(context).markAsSentFailed(messageId);
        }
    }
}
