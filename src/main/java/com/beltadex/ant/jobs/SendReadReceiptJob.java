/*
 * Sends one read receipt to one address, listing the timestamps of the messages that were read.
 * The job waits for network and is persisted, so the address and timestamps are kept as
 * serializable fields. The injected sender is transient. PushNetworkException leads to a retry;
 * any other failure cancels the job and logs a warning naming the address.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Tells a user that this account read the messages it sent at the given times.
 */
public class SendReadReceiptJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = SendReadReceiptJob.class.getSimpleName();

    /**
     * Transient, so it is not written with the job; it must be injected before onRun runs.
     */
    @Inject transient SignalServiceMessageSender messageSender;

    private final String          address;
    private final ArrayList<Long> timestamps;

    public SendReadReceiptJob(Context context, String address, List<Long> timestamps) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withPersistence()
                                    .create());
        this.address    = address;
        // Copied into an ArrayList, which is serializable, so persistence works whatever List type
        // the caller passed. A null list throws here.
        this.timestamps = new ArrayList<>(timestamps);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        messageSender.sendReadReceipt(new SignalServiceAddress(address), timestamps);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Only network-level push failures are retried.
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Read receipt to " + address + " not sent");
    }
}
