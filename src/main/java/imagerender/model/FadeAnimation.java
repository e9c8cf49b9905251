/*
 * Gives an alpha that moves linearly from a start value to an end value, timed from construction
 * on the uptime clock. The end callback is posted to the main looper at construction, whether or
 * not getValue is ever read. NONE reads as 1 at once.
 */
package imagerender.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

/**
 * An alpha going from one value to another over a fixed time; onEnd runs once when it is done.
 */
public final class FadeAnimation {

    private static final long DURATION = 250;

    public static final FadeAnimation NONE = new FadeAnimation(1f, 1f, 0, null);

    private final float from;
    private final float to;
    private final long  start;
    private final long  duration;

    private FadeAnimation(float from, float to, long duration, @Nullable Runnable onEnd) {
        this.from     = from;
        this.to       = to;
        this.start    = SystemClock.uptimeMillis();
        this.duration = duration;
        if (onEnd != null) {
            new Handler(Looper.getMainLooper()).postDelayed(onEnd, duration);
        }
    }

    public static FadeAnimation animate(float from, float to, @Nullable Runnable onEnd) {
        return new FadeAnimation(from, to, DURATION, onEnd);
    }

    public float getValue() {
        // A zero duration, as in NONE, returns the end value at once and avoids dividing by zero.
        if (duration == 0) {
            return to;
        }
        // Clamped at 1: 125 ms into a 250 ms fade from 0 to 1 gives 0.5, and any later read gives
        // 1.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
        return from + (to - from) * t;
    }
}
