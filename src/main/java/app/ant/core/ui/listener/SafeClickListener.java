package app.ant.core.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within half a second of the one it last passed on.
 */
public class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private long lastClick = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < MIN_INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }

    /** The click, passed on. */
    public void onViewClick(View v) {
    }
}
