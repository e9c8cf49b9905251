package com.app.core.jobmanager.serialization;

public class JobCreator {
}
