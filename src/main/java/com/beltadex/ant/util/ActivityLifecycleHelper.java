package com.beltadex.ant.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps a screen in the language chosen in the app's settings. onCreate puts the chosen language
 * into the screen's resources; onResume recreates the screen if the choice changed while it was
 * in the background.
 */
public class ActivityLifecycleHelper {

    /** The stored language meaning "follow the system". */
    private static final String SYSTEM_LANGUAGE = "zz";

    private Locale currentLocale;

    public void onCreate(Activity activity) {
        currentLocale = getSelectedLocale(activity);
        setContextLocale(activity, currentLocale);
    }

    public void onResume(Activity activity) {
        if (currentLocale != null && !currentLocale.equals(getSelectedLocale(activity))) {
            activity.recreate();
        }
    }

    /** The language the screen was set up with in onCreate. */
    public Locale getCurrentLocale() {
        return currentLocale;
    }

    /** The language the app shows: the one chosen in the settings, else the system's. */
    public static Locale getLocale(Context context) {
        return getSelectedLocale(context);
    }

    /**
     * The language chosen in the settings, stored as e.g. "en", "zh_CN" or "zh-CN"; empty or
     * "zz" means the system language.
     */
    private static Locale getSelectedLocale(Context context) {
        String language = PreferenceUtil.getLanguage(context);
        if (TextUtils.isEmpty(language) || SYSTEM_LANGUAGE.equals(language)) {
            return Locale.getDefault();
        }
        String[] parts = language.split("[_-]");
        return parts.length >= 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    @SuppressWarnings("deprecation")
    private static void setContextLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        if (!locale.equals(configuration.getLocales().get(0))) {
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    /** The same as {@link #onCreate(Activity)}, for a screen that sets its language before it is created. */
    public void onPreCreate(Activity activity) {
        onCreate(activity);
    }

    /** Sets the screen up as onCreate does and follows its resumes itself. */
    public void attach(Activity activity) {
        onCreate(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) {
                if (a == activity) onResume(a);
            }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }
}
