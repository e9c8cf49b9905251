/*
 * Draws a gradient arc inset by the padding and by half the stroke width; its sweep is the
 * progress fraction times 360 degrees, starting from the top. start runs an endless, 2 second
 * linear animator that adds 0 to 360 degrees to the start angle and redraws. stop cancels it, and
 * detaching from the window stops it too.
 */
package com.beltadex.ant.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise with the transfer progress (0..1, or 0..100 as an int). While
 * started it turns slowly so a stalled transfer still shows activity.
 */
public class RingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int fgColorStart = Color.WHITE;
    private int fgColorEnd = Color.WHITE;
    private float percent;
    private float rotation;
    /**
     * Non-null only while spinning; start returns early when it is set, so repeated calls don't
     * stack animators.
     */
    private ValueAnimator rotator;

    public RingProgressView(Context context) {
        this(context, null);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is in pixels, not dp.
        paint.setStrokeWidth(4);
    }

    public void setFgColorStart(int color) {
        this.fgColorStart = color;
        invalidate();
    }

    public void setFgColorEnd(int color) {
        this.fgColorEnd = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    /** The progress as a fraction, 0 to 1. */
    public void setPercent(float percent) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    /** The progress in percent, 0 to 100. */
    public void setPercent(int percent) {
        // An int is scaled to a fraction, so 45 draws the same as 0.45.
        setPercent(percent / 100f);
    }

    public void start() {
        if (rotator != null) return;
        rotator = ValueAnimator.ofFloat(0f, 360f);
        rotator.setDuration(2000);
        rotator.setRepeatCount(ValueAnimator.INFINITE);
        rotator.setInterpolator(new LinearInterpolator());
        rotator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        rotator.start();
    }

    public void stop() {
        if (rotator != null) {
            rotator.cancel();
            // Cleared so a later start builds a new animator; rotation keeps its last value, so
            // the arc stays at that angle.
            rotator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the padded bounds.
        float half = paint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        if (oval.width() <= 0 || oval.height() <= 0) return;
        paint.setShader(new LinearGradient(oval.left, oval.top, oval.right, oval.bottom,
                fgColorStart, fgColorEnd, Shader.TileMode.CLAMP));
        // At least a short arc, so the ring is visible at 0 %.
        float sweep = Math.max(10f, percent * 360f);
        // -90 puts the start at 12 o'clock; at 50% the sweep is 180 degrees, so before rotation
        // the arc runs clockwise to 6 o'clock.
        canvas.drawArc(oval, -90f + rotation, sweep, false, paint);
    }
}
