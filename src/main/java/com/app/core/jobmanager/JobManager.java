package com.app.core.jobmanager;

public class JobManager {
}
