package com.beltadex.ant.util;

import android.content.res.Resources;
import android.os.SystemClock;

/**
 * Click guard for buttons that start long work, and screen measures for views that size
 * themselves in code.
 */
public class DensityUtil2 {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long lastClickTime = -1;

    /**
     * True when this click comes less than half a second after the last accepted one; such a
     * click should be dropped. Only accepted clicks restart the interval.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** dp in pixels of the device's screen. */
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The height of the system status bar in pixels, 0 when the system has none. */
    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }
}
