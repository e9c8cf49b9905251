package com.beltadex.ant.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Puts the screen in its default theme (the one the manifest gives the activity, else the
 * application's) before its layout is built.
 */
public class DefaultPreCreateHook implements LifecycleDelegate {

    @Override
    public void onCreate(Activity activity) {
        int theme = activity.getApplicationInfo().theme;
        try {
            int own = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
            if (own != 0) {
                theme = own;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not in the manifest: the application's theme.
        }
        if (theme != 0) {
            activity.setTheme(theme);
        }
    }
}
