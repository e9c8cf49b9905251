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

    /** The app-lock password (the lock password); "" when none is set. */
    public static String getAppLockPassword() {
        return getLockPassword();
    }

    public static void setAppLockPassword(String password) {
        prefs().edit().putString(LOCK_PASSWORD, password).apply();
    }

    /** The message-lock password; "" when none is set. */
    public static String getMessageLockPassword() {
        return prefs().getString("message_lock_password", "");
    }

    public static void setMessageLockPassword(String password) {
        prefs().edit().putString("message_lock_password", password).apply();
    }

    /** The kind of the app-lock password, as PswDotsView.getDotPswOption() gives it. */
    public static void setPswOption(int option) {
        prefs().edit().putInt(PASSWORD_OPTION, option).apply();
    }
}
