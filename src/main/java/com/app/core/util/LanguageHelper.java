package com.app.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.Locale;

/**
 * The app's language: the one chosen in the settings, or the system's when the setting is "zz".
 */
public class LanguageHelper {

    /**
     * The language stored in the preferences as a locale; "zz", an empty value or no application
     * yet gives the system locale. "zh_CN" and "zh-CN" both give zh-CN.
     */
    public static Locale getAppLocale() {
        ApplicationContext context = ApplicationContext.getInstance();
        if (context == null) {
            return getSystemLocale(null);
        }
        String language = PreferenceUtil.getLanguage(context);
        if (TextUtils.isEmpty(language) || "zz".equals(language)) {
            return getSystemLocale(context);
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    /**
     * The device's language, read from the system resources so that a language the app applied to
     * its own resources does not hide it. The context is not needed for that and may be null.
     */
    public static Locale getSystemLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }
}
