/*
 * Sends one deletion request to the server through the injected account manager: a
 * ReqDeleteMessage for single messages or a ReqDeleteCleanMessage for whole conversations. Each
 * public constructor fills exactly one of the two fields and leaves the other null, and onRun
 * picks the server call by which field is set. The job carries a network requirement, retries
 * after a PushNetworkException, and only logs when cancelled.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.ReqDeleteCleanMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Tells the server of messages (or whole conversations) deleted here, so that they are deleted on
 * the account's other devices, and on the other side where the user asked.
 */
public class DeleteMessageJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = DeleteMessageJob.class.getSimpleName();

    /**
     * Transient, so it is not part of the serialized job; it has to be injected before onRun.
     */
    @Inject transient SignalServiceAccountManager accountManager;

    private final ReqDeleteMessage      deleteMessages;
    /**
     * Null whenever deleteMessages is set; the public constructors never fill both.
     */
    private final ReqDeleteCleanMessage deleteConversations;

    public DeleteMessageJob(Context context, ReqDeleteMessage deleteMessages) {
        this(context, deleteMessages, null);
    }

    public DeleteMessageJob(Context context, ReqDeleteCleanMessage deleteConversations) {
        this(context, null, deleteConversations);
    }

    private DeleteMessageJob(Context context, ReqDeleteMessage deleteMessages, ReqDeleteCleanMessage deleteConversations) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .create());
        this.deleteMessages      = deleteMessages;
        this.deleteConversations = deleteConversations;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // With the public constructors, a non-null deleteMessages means single messages; otherwise
        // the conversation request is the one that was given.
        if (deleteMessages != null) {
            accountManager.deleteMessage(deleteMessages);
        } else {
            accountManager.deleteCleanMessage(deleteConversations);
        }
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Deletion not passed to the server");
    }
}
