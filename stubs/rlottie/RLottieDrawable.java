// Stand-in for the rlottie native animation renderer (not served): a drawable that draws nothing and keeps the animation state.
package rlottie;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated sticker. The native renderer can't run here, so it draws nothing; start and stop
 * only switch its running state.
 */
public class RLottieDrawable extends Drawable implements Animatable {

    private boolean running;
    private boolean recycled;
    private ColorFilter colorFilter;

    @Override
    public void start() {
        if (recycled) return;
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Frees what the animation holds; it stops and can't run again. */
    public void recycle() {
        running = false;
        recycled = true;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
