package com.beltadex.ant.util;

import android.os.SystemClock;

/**
 * Click guard for buttons that start long work.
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
}
