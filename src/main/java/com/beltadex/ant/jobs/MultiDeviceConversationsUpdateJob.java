/*
 * Reads the unread count of each conversation from the thread database and sends that map to the
 * account's other devices in one message. The counts are read when the job runs, not when it is
 * queued, so what is sent is the state at send time. The job is persistent, carries a network
 * requirement and a group id named after the class, and retries after a PushNetworkException. It
 * sends nothing on an account not marked multi-device.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageSender;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

/**
 * Tells the account's other devices the state of this device's conversations (each one's unread
 * count), so that what was read here shows as read there. Only for an account with more than one
 * device.
 */
public class MultiDeviceConversationsUpdateJob extends ContextJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = MultiDeviceConversationsUpdateJob.class.getSimpleName();

    @Inject transient SignalServiceMessageSender messageSender;

    public MultiDeviceConversationsUpdateJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(MultiDeviceConversationsUpdateJob.class.getSimpleName())
                                    .withPersistence()
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // A single-device account ends here, before the database is read.
        if (!PreferenceUtil.isMultiDevice(context)) {
            LogUtil.info(TAG, "Not a multi-device account");
            return;
        }
        // The map comes straight from the thread database and is sent unchanged; an empty map is
        // still sent.
        Map<String, Integer> unreadCounts = DatabaseFactory.getThreadDatabase(context).getUnreadCounts();
        messageSender.sendConversationsUpdate(unreadCounts);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Conversations not synced to the other devices");
    }
}
