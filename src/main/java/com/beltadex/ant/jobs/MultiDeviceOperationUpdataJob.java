/*
 * Sends the OperationMessage given at construction to the account's other devices through the
 * injected message sender. It sends only when the multi-device preference is set; otherwise it
 * logs and returns, and the job ends without sending. The job carries a network requirement,
 * retries only after a PushNetworkException, and logs a warning when cancelled.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.messages.multidevice.OperationMessage;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Tells the account's other devices about an operation done here (e.g. the new-friend red point
 * was cleared), so they repeat it. Only for an account with more than one device.
 */
public class MultiDeviceOperationUpdataJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = MultiDeviceOperationUpdataJob.class.getSimpleName();

    @Inject transient SignalServiceMessageSender messageSender;

    /**
     * Held as given and sent unchanged. Unlike the transient sender, it is part of the job's
     * serialized state.
     */
    private final OperationMessage message;

    public MultiDeviceOperationUpdataJob(Context context, OperationMessage message) {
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
        // Read at run time, so the preference value when the job runs, not when it was queued,
        // decides whether anything is sent.
        if (!PreferenceUtil.isMultiDevice(context)) {
            LogUtil.info(TAG, "Not a multi-device account");
            return;
        }
        messageSender.sendOperationMessage(message);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Operation not synced to the other devices");
    }
}
