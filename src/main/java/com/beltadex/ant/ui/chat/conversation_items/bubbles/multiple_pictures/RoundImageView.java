/*
 * Clips the drawn picture to a circle or to a rounded rectangle with its own radius per corner, or
 * draws it unclipped in NORMAL mode. Each setter stores one value and calls invalidate, so onDraw
 * rebuilds the clip path on the next pass from the current size and radii. The path and rectangle
 * fields are reused on every draw instead of being allocated each time.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose picture is clipped to a rounded rectangle with a radius per corner (an album
 * cell rounds only the corners on the outside of the grid), or to a circle.
 */
public class RoundImageView extends AppCompatImageView {

    public enum DisplayType {
        NORMAL, CIRCLE, ROUND_RECT
    }

    private DisplayType displayType = DisplayType.NORMAL;
    /**
     * Radii are in pixels and are used only in ROUND_RECT mode; a value of 0 leaves that corner
     * square.
     */
    private float leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        invalidate();
    }

    public void setLeftTopRadius(float radius) {
        this.leftTopRadius = radius;
        invalidate();
    }

    public void setRightTopRadius(float radius) {
        this.rightTopRadius = radius;
        invalidate();
    }

    public void setRightBottomRadius(float radius) {
        this.rightBottomRadius = radius;
        invalidate();
    }

    public void setLeftBottomRadius(float radius) {
        this.leftBottomRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a zero width or height there is no area to clip to, so the image is drawn as it is.
        if (displayType == DisplayType.NORMAL || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (displayType == DisplayType.CIRCLE) {
            // The circle's radius is half the shorter side: a 200x120 view gets radius 60, centred
            // at (100, 60).
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
        } else {
            // The radii array holds x,y pairs going clockwise from top-left: top-left, top-right,
            // bottom-right, then bottom-left.
            clipPath.addRoundRect(bounds, new float[]{
                    leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius}, Path.Direction.CW);
        }
        // Saving the canvas and restoring to that count keeps the clip from affecting anything
        // drawn later on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
