package com.app.core.jobmanager;

import com.app.core.jobmanager.requirements.Requirement;
import com.beltadex.ant.jobmanager.JobParameters;

import java.io.Serializable;
import java.util.List;

/**
 * A unit of background work run by the {@link JobManager} on one of its consumer threads. A
 * persistent job is stored with Java serialization, so what it can't store (a Context, injected
 * server clients) goes in transient fields that the manager fills again.
 */
public abstract class Job implements Serializable {

    private static final long serialVersionUID = 1L;

    private final JobParameters parameters;

    private transient long persistentId;
    private transient int  runIteration;

    protected Job(JobParameters parameters) {
        this.parameters = parameters;
    }

    public List<Requirement> getRequirements() {
        return parameters.getRequirements();
    }

    public boolean isRequirementsMet() {
        for (Requirement requirement : parameters.getRequirements()) {
            if (!requirement.isPresent()) return false;
        }
        return true;
    }

    public boolean isPersistent() {
        return parameters.isPersistent();
    }

    public String getGroupId() {
        return parameters.getGroupId();
    }

    public int getRetryCount() {
        return parameters.getRetryCount();
    }

    int getRunIteration() {
        return runIteration;
    }

    void onRetry() {
        runIteration++;
    }

    long getPersistentId() {
        return persistentId;
    }

    void setPersistentId(long persistentId) {
        this.persistentId = persistentId;
    }

    /** Called once, on the manager's thread, when the job has been queued. */
    public abstract void onAdded();

    /** The work; an exception ends this run, and {@link #onShouldRetry} decides what follows. */
    public abstract void onRun() throws Exception;

    /** Whether a run that failed with this exception should be tried again. */
    public abstract boolean onShouldRetry(Exception exception);

    /** Called when the job is given up: not retryable, or out of runs. */
    public abstract void onCanceled();
}
