package app.core.main.ui.lock;

/**
 * Remembers when the app last went to the background.
 */
public class ActivityTimeTracker {

    private static volatile long lastBackgroundTime;

    public static void setLastBackgroundTime(long timeMillis) {
        lastBackgroundTime = timeMillis;
    }
}
