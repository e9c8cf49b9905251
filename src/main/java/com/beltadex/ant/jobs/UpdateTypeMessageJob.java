/*
 * Sends one UpdateTypeMessage through the injected account manager once network is available. It
 * is built without withPersistence, unlike the read-receipt and pre-key jobs. PushNetworkException
 * leads to a retry. Any other failure cancels the job, and onCanceled logs the message's
 * conversation id.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Passes a control message (that the user is typing, took a screenshot, or deleted burnt content)
 * to the other side of its conversation.
 */
public class UpdateTypeMessageJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = UpdateTypeMessageJob.class.getSimpleName();

    @Inject transient SignalServiceAccountManager accountManager;

    private final UpdateTypeMessage message;

    public UpdateTypeMessageJob(Context context, UpdateTypeMessage message) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .create());
        this.message = message;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // Any IOException other than PushNetworkException ends the job without a retry.
        accountManager.sendUpdateTypeMessage(message);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        // Only the conversation id is logged, not the message content.
        LogUtil.warn(TAG, "Update message for " + message.getConvId() + " not sent");
    }
}
