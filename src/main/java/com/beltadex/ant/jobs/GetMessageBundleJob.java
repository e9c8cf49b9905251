package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.events.MessageBundleJobEvent;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.util.event.EventBusUtils;

import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

/**
 * Fetches the messages queued on the server for this device while it has no open connection, and
 * stores them; then tells the home screen the chat list is up to date (action 14).
 */
public class GetMessageBundleJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetMessageBundleJob.class.getSimpleName();

    /** The chat list holds what the server had queued. */
    private static final int ACTION_LOADED = 14;

    public GetMessageBundleJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(GetMessageBundleJob.class.getSimpleName())
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        int fetched = MessageRetrievalService.retrieveMessages(context);
        LogUtil.info(TAG, "Fetched " + fetched + " messages");
        EventBusUtils.post(new MessageBundleJobEvent(ACTION_LOADED));
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Queued messages not fetched");
        EventBusUtils.post(new MessageBundleJobEvent(ACTION_LOADED));
    }
}
