package com.app.core.jobs.requirements;

public class ConnectivityJobFactory {
}
