package lib.app.main.ui.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener for popup entries that lets one tap through and drops the repeats of a
 * double tap (within 500 ms), so an entry's screen or dialog opens once.
 */
public abstract class PopupClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
