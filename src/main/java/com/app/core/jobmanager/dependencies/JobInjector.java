package com.app.core.jobmanager.dependencies;

/**
 * Fills a job's dependencies before it runs: once when it is added, and again when it is read
 * back from storage after a restart.
 */
public interface JobInjector {

    void injectDependencies(Object object);
}
