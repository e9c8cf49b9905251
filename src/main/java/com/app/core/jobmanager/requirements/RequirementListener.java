package com.app.core.jobmanager.requirements;

/**
 * Told when a condition that requirements depend on may have changed.
 */
public interface RequirementListener {

    void onRequirementStatusChanged();
}
