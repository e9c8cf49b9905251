package com.beltadex.ant.util;

import android.app.Activity;

/**
 * Puts the screen in the app's default theme (the one the manifest gives the application) before
 * its layout is built.
 */
public class DefaultPreCreateHook implements LifecycleDelegate {

    @Override
    public void onCreate(Activity activity) {
        int theme = activity.getApplicationInfo().theme;
        if (theme != 0) {
            activity.setTheme(theme);
        }
    }
}
