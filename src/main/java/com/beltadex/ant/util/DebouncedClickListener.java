package com.beltadex.ant.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the clicks that follow it within
 * {@link #MIN_CLICK_INTERVAL_MS}, so a quick double tap opens a screen only once.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
