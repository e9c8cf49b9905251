package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.log.LogUtil;

/**
 * A job of the developer's job-manager test (queued by the About screen): it runs at once and
 * writes its index to the log, so the log shows how the default-priority test jobs were run.
 */
public class TestDefaultJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = TestDefaultJob.class.getSimpleName();

    private final int index;

    public TestDefaultJob(Context context, int index) {
        super(context, JobParameters.newBuilder().create());
        this.index = index;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        LogUtil.info(TAG, "test job " + index + " ran");
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
