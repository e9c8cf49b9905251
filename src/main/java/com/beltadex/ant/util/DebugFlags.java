package com.beltadex.ant.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen measures taken once at start-up, and a value developers print in layout traces.
 */
public class DebugFlags {

    /** A value shown in measurement traces; 0 unless a developer sets it. */
    public static int value;

    /** The screen width in pixels (measured again by init). */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private static int statusBarHeight;

    /** Takes the measures of the context's screen. */
    public static void init(Context context) {
        Resources resources = context.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The status bar height in pixels as measured by init (0 before init). */
    public static int getStatusBarHeight() {
        return statusBarHeight;
    }
}
