package lib.app.main.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start of the app's skin (theme) engine. The chosen skin is kept in its own preferences file so
 * that it survives a reset of the app's preferences.
 */
public class AppInitializer {

    private static final String PREFS = "app_skin";
    private static final String SKIN_NAME = "skin_name";

    /**
     * @param skinName the skin to use from now on, or null to keep the one chosen before (the
     *                 default skin when none was)
     */
    /** The skin chosen last; "" for the default skin. */
    public static String getThemeName(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SKIN_NAME, "");
    }

    public static void init(Context context, String skinName) {
        if (skinName != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            preferences.edit().putString(SKIN_NAME, skinName).apply();
        }
    }
}
