package com.beltadex.ant.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the screens that are open (every {@link com.beltadex.ant.BaseActionBarActivity} adds
 * itself when created and leaves when destroyed), so a flow can close the screens it passed
 * through, e.g. the password reset closing its earlier steps once the new password is set.
 */
public class FinishActivityManager {

    private static final FinishActivityManager INSTANCE = new FinishActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    public static FinishActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of exactly this class. */
    public synchronized void finishActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** The screen if it is still open, else null. */
    public synchronized Activity findActivity(Activity activity) {
        return activities.contains(activity) ? activity : null;
    }

    /** Finishes every open screen. */
    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every open screen but the first keep ones (the oldest), e.g. keep 1 closes a whole
     * flow back to the root screen (home, or the login home before an account is set up).
     */
    public synchronized void finishActivities(int keep) {
        for (int i = activities.size() - 1; i >= keep; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
