/*
 * Sends one conversation's pin state to the account's other devices. The address, the top flag and
 * a time are all fixed at construction and passed unchanged to sendTopUpdate. The job is
 * persistent and carries a network requirement. It retries after a PushNetworkException and sends
 * nothing on an account not marked multi-device.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Tells the account's other devices that a conversation was pinned to the top (1) or unpinned (0),
 * so the chat lists match. Only for an account with more than one device.
 */
public class MultiDeviceTopUpdataJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = MultiDeviceTopUpdataJob.class.getSimpleName();

    @Inject transient SignalServiceMessageSender messageSender;

    private final String address;
    /**
     * Passed through without any check, so whatever int the caller gives reaches the other
     * devices.
     */
    private final int    top;
    /**
     * Stored and sent as given; this class neither sets it nor checks it.
     */
    private final long   time;

    /**
     * No group id is set here, and each call builds a separate job that carries its own address,
     * flag and time.
     */
    public MultiDeviceTopUpdataJob(Context context, String address, int top, long time) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withPersistence()
                                    .create());
        this.address = address;
        this.top     = top;
        this.time    = time;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        if (!PreferenceUtil.isMultiDevice(context)) {
            // The job ends here without sending and without error when the account is not marked
            // multi-device.
            LogUtil.info(TAG, "Not a multi-device account");
            return;
        }
        messageSender.sendTopUpdate(address, top, time);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Pin state of " + address + " not synced to the other devices");
    }
}
