package com.app.core.jobs.requirements;

import com.app.core.jobmanager.requirements.RequirementListener;
import com.app.core.jobmanager.requirements.RequirementProvider;

/**
 * The provider for requirements on the app's storage. No job of the build waits on storage, so
 * there is no change to report yet and the listener is not kept.
 */
public class StorageJobFactory implements RequirementProvider {

    @Override
    public void setListener(RequirementListener listener) {
    }
}
