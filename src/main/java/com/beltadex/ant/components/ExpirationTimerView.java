package com.beltadex.ant.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The small pie of a disappearing message: the part of its time that is left, drawn in the
 * colour of its type (light over media, dark over text).
 */
public class ExpirationTimerView extends AppCompatImageView {

    public static final int COLOR_TYPE_LIGHT = 0;
    public static final int COLOR_TYPE_DARK  = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentComplete;

    public ExpirationTimerView(Context context) {
        this(context, null);
    }

    public ExpirationTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorType(COLOR_TYPE_LIGHT);
    }

    public void setColorType(int colorType) {
        paint.setColor(colorType == COLOR_TYPE_DARK ? Color.DKGRAY : Color.WHITE);
        invalidate();
    }

    /** The share of the time that has passed, 0 to 1. */
    public void setPercentComplete(float percentComplete) {
        this.percentComplete = Math.max(0f, Math.min(1f, percentComplete));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawArc(oval, -90f + 360f * percentComplete, 360f * (1f - percentComplete), true, paint);
    }
}
