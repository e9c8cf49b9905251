package com.beltadex.ant.jobs;

import android.content.Context;

import com.app.core.jobmanager.Job;
import com.app.core.jobmanager.dependencies.ContextDependent;
import com.beltadex.ant.jobmanager.JobParameters;

/**
 * A job that works with the app's Context; the job manager gives the context back to a job read
 * from storage.
 */
public abstract class ContextJob extends Job implements ContextDependent {

    private static final long serialVersionUID = 1L;

    protected transient Context context;

    protected ContextJob(Context context, JobParameters parameters) {
        super(parameters);
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
