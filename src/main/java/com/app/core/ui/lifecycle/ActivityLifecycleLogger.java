package com.app.core.ui.lifecycle;

public class ActivityLifecycleLogger {
}
