/*
 * Registered as activity lifecycle callbacks, it turns each of the seven lifecycle events it
 * overrides into one info-level line of the app log under the tag "ActivityLifecycle". Every
 * callback goes through the one private helper, so the line format is set in one place.
 */
package com.app.core.ui.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.log.LogUtil;

/**
 * Writes every activity lifecycle step to the log, for tracing what the user went through.
 */
public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifecycle";

    /**
     * Uses the simple class name, without the package, so a resume of com.example.HomeActivity is
     * logged as "HomeActivity resumed".
     */
    private static void log(Activity activity, String step) {
        LogUtil.info(TAG, activity.getClass().getSimpleName() + " " + step);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The saved state is not read, so a recreated activity logs the same "created" line as a
        // new one.
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        log(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        log(activity, "saving state");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        log(activity, "destroyed");
    }
}
