/*
 * An indeterminate spinner that draws one round-capped arc whose length swells and shrinks while
 * its start keeps rotating. onSizeChanged computes the arc bounds and paint shader from the view
 * size and padding. onDraw draws the current arc and then calls advance, whose invalidate requests
 * the next frame, so the animation continues while the view is visible and being drawn. Nothing is
 * drawn until the first size change has set arcBounds.
 */
package com.beltadex.ant.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.DensityUtil2;

public class CircularLoadingView extends View {

    public Paint           paint;
    public float           strokeWidth;
    public @ColorInt int   progressColor;
    public RectF           arcBounds;
    public float           startAngle;
    public float           sweepAngle;
    /**
     * The sweep is 30 + |300 · sin(2π · phase / 20)| degrees, so it ranges from 30 to 330; at
     * phase 5 the sine is 1 and the sweep is 330.
     */
    public float           amplitude = 300f;
    public float           period    = 20f;
    public float           phase;
    /**
     * Phase grows by 0.05 per frame and wraps at 20, so one full cycle takes 400 frames; the
     * absolute sine makes the arc swell and shrink twice in that time.
     */
    public float           phaseStep = .05f;

    public CircularLoadingView(Context context) {
        this(context, null);
    }

    public CircularLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircularLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray typedArray = context.getTheme()
                                     .obtainStyledAttributes(attrs, R.styleable.CircularLoadingView, 0, 0);

        try {
            int colorResId = typedArray.getResourceId(R.styleable.CircularLoadingView_cl_progressColor, 0);
            // A resource reference is resolved through ThemeColors so it follows the current
            // theme; a literal color is used as given, and a missing attribute falls back to the
            // main green.
            progressColor = colorResId == 0 ? typedArray.getColor(R.styleable.CircularLoadingView_cl_progressColor, ThemeColors.getInstance().getColor(R.color.main_green_primary)) : ThemeColors.getInstance().getColor(colorResId);

            // The stroke defaults to 4 dp when the attribute is absent.
            strokeWidth   = typedArray.getDimension(R.styleable.CircularLoadingView_cl_strokeWidth, DensityUtil2.dpToPx(4f));
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    // Oscillates the sweep angle and rotates the start angle for the next frame.
    public final void advance() {
        float newSweep = (float)(30.f + Math.abs(amplitude * Math.sin((2 * Math.PI * phase) / period)));
        phase += phaseStep;
        if (phase > period) phase = 0;
        // Must be computed before sweepAngle is overwritten below, because it compares the
        // previous sweep with the new one.
        float sweepIncrement = sweepAngle - newSweep;
        // The start moves 5 degrees plus any shrink of the sweep, so the leading end always moves
        // exactly 5 degrees: a sweep going from 100 to 90 moves the start 15 and the end 5.
        startAngle += 5 + ((sweepIncrement > 0) ? sweepIncrement : 0);
        // Steps are at most 305 degrees, so one subtraction keeps the start angle at or below 360.
        if ((startAngle - 360) > 0) startAngle = startAngle - 360;
        sweepAngle = newSweep;
        invalidate();
    }

    public final void updateShader() {
        int totalPadding = getPaddingLeft() + getPaddingRight();
        int totalVertical = getPaddingBottom() + getPaddingTop();

        // The bounds are inset by the full stroke width from the padding so the stroke, which is
        // centred on the path, stays inside the padded area.
        arcBounds = new RectF(getPaddingLeft() + strokeWidth,
                              getPaddingTop() + strokeWidth,
                              getPaddingLeft() + (getWidth() - totalPadding) - strokeWidth,
                              getPaddingTop() + (getHeight() - totalVertical) - strokeWidth
        );
        // Both gradient colors are progressColor, so the arc is drawn in one solid color.
        paint.setShader(new LinearGradient(arcBounds.left, arcBounds.top,
                                           arcBounds.left, arcBounds.bottom,
                                           progressColor, progressColor,
                                           Shader.TileMode.MIRROR));
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until onSizeChanged or setProgressColor has created the bounds.
        if (arcBounds == null) return;
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        if (getVisibility() == VISIBLE){
            advance();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Rebuilds both the bounds and the shader, then shows the new color on the next draw.
     */
    public void setProgressColor(@ColorInt int color) {
        this.progressColor = color;
        updateShader();
    }
}
