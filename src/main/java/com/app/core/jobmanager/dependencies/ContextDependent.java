package com.app.core.jobmanager.dependencies;

import android.content.Context;

/**
 * A job or requirement that keeps a Context it can't store: the job manager hands the context back
 * after reading it from storage.
 */
public interface ContextDependent {

    void setContext(Context context);
}
