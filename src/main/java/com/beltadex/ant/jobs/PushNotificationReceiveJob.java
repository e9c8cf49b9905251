package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.inject.Injectable;
import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

import org.whispersystems.signalservice.api.SignalServiceMessageReceiver;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

import javax.inject.Inject;

import com.beltadex.ant.ApplicationContext;

/**
 * A push notification said messages wait for this device: fetches them and handles each as it
 * comes (PushReceivedJob.handle). The connection's reader (MessageRetrievalService) hands its
 * envelopes to one of these as well.
 */
public class PushNotificationReceiveJob extends PushReceivedJob implements Injectable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PushNotificationReceiveJob.class.getSimpleName();

    @Inject transient SignalServiceMessageReceiver receiver;

    public PushNotificationReceiveJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId("__notification_received")
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        if (receiver == null) {
            receiver = ApplicationContext.getInstance().getCommunicationModule().provideSignalMessageReceiver();
        }
        int fetched = receiver.retrieveMessages(this::handle).size();
        LogUtil.info(TAG, "Fetched " + fetched + " messages");
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Messages not fetched after a push notification");
    }
}
