package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.jobs.requirements.NetworkRequirement;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;

import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;

import java.io.IOException;

/**
 * Asks the server, once the user has signed in, for the system notices published for the account
 * that this device has not had yet. The server sends them as messages from the system account,
 * which reach the device with its other messages.
 */
public class GetNoticesJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = GetNoticesJob.class.getSimpleName();

    public GetNoticesJob(Context context) {
        super(context, JobParameters.newBuilder()
                                    .withRequirement(new NetworkRequirement(context))
                                    .withGroupId(GetNoticesJob.class.getSimpleName())
                                    .create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws IOException {
        int count = AccountManagerFactory.createAccountManager(context).getNotices();
        LogUtil.info(TAG, "Notices sent to this device: " + count);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return exception instanceof PushNetworkException;
    }

    @Override
    public void onCanceled() {
        LogUtil.warn(TAG, "Notices not fetched");
    }
}
