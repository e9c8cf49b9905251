/*
 * Builds a correction matrix for each draw, blended entry by entry between a stored matrix and
 * identity as time passes, and multiplies it into a matrix or the canvas. animate stores target⁻¹
 * · start, and pulse stores the peak itself. Once the time is up or stop has been called, applyTo
 * and applyToCanvas change nothing. The onEnd callback is posted to the main looper at
 * construction, and stop removes it.
 */
package imagerender.model;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imagerender.RendererContext;

/**
 * Eases what is drawn from an old matrix to the new one. The element's matrix already holds the
 * target; applyTo multiplies in a correction that shrinks from (target⁻¹ · start) to identity.
 * A pulse goes identity → peak → identity.
 */
public final class MatrixAnimation {

    private static final long DURATION = 250;

    public static final MatrixAnimation NONE = new MatrixAnimation(new Matrix(), false, 0, null);

    private final float[]  correction = new float[9];
    private final boolean  pulse;
    private final long     start;
    private final long     duration;
    /**
     * Holds the pending onEnd, so that stop can cancel it.
     */
    private final Handler  handler = new Handler(Looper.getMainLooper());
    private boolean        stopped;

    private MatrixAnimation(@NonNull Matrix correction, boolean pulse, long duration, @Nullable Runnable onEnd) {
        correction.getValues(this.correction);
        this.pulse    = pulse;
        this.start    = SystemClock.uptimeMillis();
        this.duration = duration;
        if (onEnd != null) {
            handler.postDelayed(onEnd, duration);
        }
    }

    public static MatrixAnimation animate(@NonNull Matrix from, @NonNull Matrix to, @Nullable Runnable onEnd) {
        Matrix inverse = new Matrix();
        if (!to.invert(inverse)) {
            // A target with no inverse gives no correction and zero duration, but onEnd is still
            // posted, with no delay.
            return new MatrixAnimation(new Matrix(), false, 0, onEnd);
        }
        // preConcat makes inverse equal to target⁻¹ · from, so target · correction equals from
        // when the animation starts.
        inverse.preConcat(from);
        return new MatrixAnimation(inverse, false, DURATION, onEnd);
    }

    public static MatrixAnimation pulse(@NonNull Matrix peak, @Nullable Runnable onEnd) {
        return new MatrixAnimation(peak, true, DURATION, onEnd);
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            // Removes every pending message of this instance's handler, so onEnd does not run if
            // it has not already run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void applyTo(@NonNull Matrix matrix) {
        Matrix current = current();
        if (current != null) {
            // Pre-concatenation applies the correction before the matrix, in the element's local
            // space.
            matrix.preConcat(current);
        }
    }

    public void applyToCanvas(@NonNull RendererContext.CanvasMatrix canvasMatrix) {
        Matrix current = current();
        if (current != null) {
            canvasMatrix.concat(current);
        }
    }

    @Nullable
    private Matrix current() {
        if (stopped || duration == 0) {
            return null;
        }
        float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
        // Once t reaches 1 the animation is over, and no correction is applied after its duration.
        if (t >= 1f) {
            return null;
        }
        // weight of the correction: falls 1 → 0, or for a pulse rises 0 → 1 → 0
        float w = pulse ? 1f - Math.abs(1f - 2f * t) : 1f - t;
        float[] identity = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        float[] values   = new float[9];
        for (int i = 0; i < 9; i++) {
            // Blends each entry linearly: at w = 0.5 a correction scale of 2 becomes 1.5. For a
            // pulse, w is 1 at t = 0.5.
            values[i] = identity[i] + (correction[i] - identity[i]) * w;
        }
        Matrix m = new Matrix();
        m.setValues(values);
        return m;
    }
}
