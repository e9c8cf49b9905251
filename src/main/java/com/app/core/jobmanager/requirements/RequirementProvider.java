package com.app.core.jobmanager.requirements;

/**
 * Watches one kind of condition and tells the job manager when it changes, so that waiting jobs
 * are looked at again.
 */
public interface RequirementProvider {

    void setListener(RequirementListener listener);
}
