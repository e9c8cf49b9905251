package com.app.core.jobmanager.dependencies;

public interface JobInjector {
}
