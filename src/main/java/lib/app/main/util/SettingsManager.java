/*
 * Keeps string settings by key in the "app_settings" preferences file through one shared instance,
 * which reopens the file from the application object on each call.
 */
package lib.app.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltadex.ant.ApplicationContext;

/**
 * App-wide settings kept by key, in their own preferences file.
 */
public class SettingsManager {

    private static final String PREFS = "app_settings";

    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ApplicationContext.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs().edit().putString(key, value).apply();
    }
}
