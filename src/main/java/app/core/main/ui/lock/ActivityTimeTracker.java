package app.core.main.ui.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltadex.ant.ApplicationContext;

/**
 * Remembers when the app last went to the background, and keeps the app-lock settings: the lock
 * password, its kind (option 2 = four digits, else six) and whether the chats are locked now.
 */
public class ActivityTimeTracker {

    private static final String PREFS = "app_lock";
    private static final String LOCK_PASSWORD = "lock_password";
    private static final String PASSWORD_OPTION = "password_option";
    private static final String LOCKED = "locked";

    private static volatile long lastBackgroundTime;

    public static void setLastBackgroundTime(long timeMillis) {
        lastBackgroundTime = timeMillis;
    }

    private static SharedPreferences prefs() {
        return ApplicationContext.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The app-lock password; "" when none is set. */
    public static String getLockPassword() {
        return prefs().getString(LOCK_PASSWORD, "");
    }

    /** 2 for a four-digit password, anything else for a six-digit one. */
    public static int getPasswordOption() {
        return prefs().getInt(PASSWORD_OPTION, 1);
    }

    public static boolean isLocked() {
        return prefs().getBoolean(LOCKED, false);
    }

    public static void setLocked(boolean locked) {
        prefs().edit().putBoolean(LOCKED, locked).apply();
    }
}
