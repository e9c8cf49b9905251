package com.app.core.ui.tracker;

public class ActivityTracker {
}
