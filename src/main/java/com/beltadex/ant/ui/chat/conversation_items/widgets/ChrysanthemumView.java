/*
 * Draws a spinner, 20dp by default, with twelve spokes whose opacity fades behind one bright spoke
 * that moves around. startLoading runs an endless linear animator that writes the shared step
 * field and invalidates the view, and onDraw reads step to shade each spoke. stopLoading cancels
 * the animator, and detaching the view from its window calls stopLoading so the animation ends
 * with the view.
 */
package com.beltadex.ant.ui.chat.conversation_items.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.beltadex.ant.util.DensityUtil2;

/**
 * A small "chrysanthemum" spinner: twelve spokes whose brightness turns around the centre while
 * loading.
 */
public class ChrysanthemumView extends View {

    /**
     * Twelve spokes puts them 30 degrees apart.
     */
    private static final int SPOKES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size = DensityUtil2.dp2px(20);
    private ValueAnimator animator;
    private int step;

    public ChrysanthemumView(Context context) {
        this(context, null);
    }

    public ChrysanthemumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is a tenth of the size but never under 2px; at 60px (20dp at 3x density) it
        // is 6px.
        paint.setStrokeWidth(Math.max(2, size / 10f));
        paint.setColor(Color.GRAY);
    }

    /**
     * Starts turning the spokes; one full turn takes the given number of milliseconds.
     */
    public void startLoading(int duration) {
        // Any earlier animator is cancelled first, so repeated calls never leave two running.
        stopLoading();
        // The animation runs from 0 to 12; the final 12 wraps to 0 through the modulo below.
        animator = ValueAnimator.ofInt(0, SPOKES);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            step = (int) animation.getAnimatedValue() % SPOKES;
            invalidate();
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Spoke ends are pulled in by the stroke width so the round caps stay inside the view.
        float outer = Math.min(cx, cy) - paint.getStrokeWidth();
        float inner = outer / 2f;
        for (int i = 0; i < SPOKES; i++) {
            // Age is how many steps ago spoke i was lit. With step 3 and i 1, age is 2 and alpha
            // is 255 - 42 = 213. The current spoke has age 0 and full alpha; the spoke just after
            // it has age 11 and alpha 22.
            int age = (step - i + SPOKES) % SPOKES;
            paint.setAlpha(255 - age * 255 / SPOKES);
            canvas.save();
            canvas.rotate(i * 360f / SPOKES, cx, cy);
            canvas.drawLine(cx, cy - inner, cx, cy - outer, paint);
            canvas.restore();
        }
    }
}
