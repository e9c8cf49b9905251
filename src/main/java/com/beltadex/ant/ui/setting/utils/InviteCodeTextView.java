/*
 * Draws a text view with a blue outline around its full bounds and a black horizontal line through
 * its vertical middle, both painted over the normal text.
 */
package com.beltadex.ant.ui.setting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class InviteCodeTextView extends AppCompatTextView {

    public Paint paint;

    public InviteCodeTextView(Context context) {
        super(context);
        initPaint();
    }

    public InviteCodeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public InviteCodeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * All three constructors call this, so the paint exists before any onDraw. Stroke style draws
     * outlines only, and the colour set here is overwritten on each draw.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Calling super first paints the text underneath the rectangle and line.
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        paint.setColor(Color.BLUE);
        canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), paint);

        paint.setColor(Color.BLACK);
        // Integer division puts the line at the middle, rounded down: a height of 45 gives y = 22.
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, paint);

    }
}
