package lib.app.main.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts that reached the home screen, and when the last one was.
 */
public class AppStartTracker {

    private static final String PREFS = "app_start";
    private static final String START_COUNT = "start_count";
    private static final String LAST_START = "last_start";

    public static void onAppStarted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        preferences.edit()
                   .putInt(START_COUNT, preferences.getInt(START_COUNT, 0) + 1)
                   .putLong(LAST_START, System.currentTimeMillis())
                   .apply();
    }
}
