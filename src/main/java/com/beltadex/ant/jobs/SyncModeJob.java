package com.beltadex.ant.jobs;

import android.content.Context;

import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Settles the account's sync mode once per device (PreferenceUtil.isSyncModeDone). The server's
 * stand-in offers no sync-mode setting, so the account keeps the default mode and the job only
 * records that the mode is settled.
 */
public class SyncModeJob extends ContextJob {

    private static final long serialVersionUID = 1L;

    public SyncModeJob(Context context) {
        super(context, JobParameters.newBuilder().create());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        PreferenceUtil.setSyncModeDone(context, true);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        return false;
    }

    @Override
    public void onCanceled() {
    }
}
