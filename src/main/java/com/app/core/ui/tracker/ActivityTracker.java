package com.app.core.ui.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows which activity is on screen (the one resumed last and not yet paused) and which are alive.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private WeakReference<Activity> current = new WeakReference<>(null);
    private final List<WeakReference<Activity>> alive = new ArrayList<>();

    /** The activity on screen, or null while none is (app in background, between screens). */
    @Nullable
    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /** Finishes every activity created so far and not yet destroyed. */
    public void finishAll() {
        List<WeakReference<Activity>> activities;
        synchronized (alive) {
            activities = new ArrayList<>(alive);
        }
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        synchronized (alive) {
            alive.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        synchronized (alive) {
            for (int i = alive.size() - 1; i >= 0; i--) {
                Activity tracked = alive.get(i).get();
                if (tracked == null || tracked == activity) {
                    alive.remove(i);
                }
            }
        }
    }

    /** The live activity of that class name (the latest one created), or null. */
    @Nullable
    public Activity findActivity(String className) {
        synchronized (alive) {
            for (int i = alive.size() - 1; i >= 0; i--) {
                Activity activity = alive.get(i).get();
                if (activity != null && !activity.isFinishing() && activity.getClass().getName().equals(className)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
