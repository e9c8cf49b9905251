/*
 * Sends this device's profile key to the account's other devices. The key is read from
 * ProfileKeyUtil when the job runs, not captured at construction, so a key changed while the job
 * waits is the one that goes out. The job is persistent, carries a network requirement and a group
 * id named after the class, and retries after a PushNetworkException. It sends nothing on an
 * account not marked multi-device.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.crypto.ProfileKeyUtil;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Gives the account's other devices the profile key this device uploaded the profile under. Only
 * for an account with more than one device.
 */
public class MultiDeviceProfileKeyUpdateJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = MultiDeviceProfileKeyUpdateJob.class.getSimpleName();

    /**
     * Transient, so it is left out of the serialized job; it has to be injected before onRun.
     */
    @Inject transient SignalServiceMessageSender messageSender;

    public MultiDeviceProfileKeyUpdateJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(MultiDeviceProfileKeyUpdateJob.class.getSimpleName())
                                    .withPersistence()
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        if (!PreferenceUtil.isMultiDevice(context)) {
            LogUtil.info(TAG, "Not a multi-device account");
            return;
        }
        // The key is read only after the multi-device check, so a single-device account never
        // reads it here.
        messageSender.sendProfileKeyUpdate(ProfileKeyUtil.getProfileKey(context));
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Profile key not sent to the other devices");
    }
}
