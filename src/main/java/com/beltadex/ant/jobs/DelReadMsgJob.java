/*
 * Sends the DelReadMsg given at construction to the server once, in onRun, through the injected
 * account manager. The job carries a network requirement, counts a PushNetworkException as
 * retryable, and only logs a warning when cancelled.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.internal.push.DelReadMsg;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Has the server drop burn-after-read messages that were read here, so no other device of the
 * account gets them.
 */
public class DelReadMsgJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = DelReadMsgJob.class.getSimpleName();

    /**
     * Transient, so it is left out of the job's serialized state; it has to be injected before
     * onRun, or the call there fails on a null reference.
     */
    @Inject transient SignalServiceAccountManager accountManager;

    private final DelReadMsg readMessages;

    public DelReadMsgJob(Context context, DelReadMsg readMessages) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .create());
        this.readMessages = readMessages;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        accountManager.delReadMsg(readMessages);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Only a PushNetworkException answers true; any other exception answers false.
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Read messages not dropped from the server");
    }
}
