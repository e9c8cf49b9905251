package com.beltadex.ant.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.ApplicationContext;

/**
 * Colours and drawables of the app's theme, for views that colour themselves in code.
 */
public class ThemeColors {

    private static ThemeColors instance;

    private final Context context;

    private ThemeColors(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThemeColors getInstance() {
        if (instance == null) {
            instance = new ThemeColors(ApplicationContext.getInstance());
        }
        return instance;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** The name of the theme the application runs with (its manifest theme). */
    public String getThemeName() {
        int theme = context.getApplicationInfo().theme;
        return theme == 0 ? "" : context.getResources().getResourceEntryName(theme);
    }

    /** Whether the app currently shows its night (dark) resources. */
    public boolean isDarkMode() {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
