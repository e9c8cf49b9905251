/*
 * Runs MessageRetrievalService.retrieveMessages once, logs how many messages came back, and then
 * sets the cloud-disk-synced preference. The flag is written only after retrieval returns, so a
 * thrown exception leaves it unset. The job carries a network requirement and a group id named
 * after the class.
 */
package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

/**
 * First opening of the cloud-disk conversation (address "2"): fetches what the server holds for
 * this device, the cloud-disk messages among it, and remembers that the first fetch was done.
 */
public class GetCloudDiskMessagesJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetCloudDiskMessagesJob.class.getSimpleName();

    public GetCloudDiskMessagesJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(GetCloudDiskMessagesJob.class.getSimpleName())
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        // Nothing here filters for cloud-disk messages, so the logged count is the total the
        // retrieval returned.
        int fetched = MessageRetrievalService.retrieveMessages(context);
        LogUtil.info(TAG, "Fetched " + fetched + " messages");
        PreferenceUtil.setCloudDiskMessagesSynced(context, true);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Any other exception answers false, and the synced flag stays unset.
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Cloud-disk messages not fetched");
    }
}
