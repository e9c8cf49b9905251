// Stand-in for com.masoudss.lib.WaveformSeekBar of the waveformseekbar library (not served).
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a voice message as bars, one per sample, with the played part (progress 0..100) in the
 * progress colour.
 */
public class WaveformSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private int[] sample = new int[0];
    private int progress;
    private float waveWidth = 4f;
    private float waveGap = 2f;
    private float waveMinHeight = 4f;
    private float waveCornerRadius = 2f;
    private WaveGravity waveGravity = WaveGravity.CENTER;
    private int waveBackgroundColor = Color.LTGRAY;
    private int waveProgressColor = Color.DKGRAY;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        // This stub reads none of the wave attributes from XML, unlike the library's view, which
        // does, so width, gap, colours and gravity must be set in code.
        super(context, attrs);
    }

    public void setSample(int[] sample) {
        this.sample = sample == null ? new int[0] : sample;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWaveWidth(float waveWidth) {
        this.waveWidth = waveWidth;
        invalidate();
    }

    public void setWaveGap(float waveGap) {
        this.waveGap = waveGap;
        invalidate();
    }

    public void setWaveMinHeight(float waveMinHeight) {
        this.waveMinHeight = waveMinHeight;
        invalidate();
    }

    public void setWaveCornerRadius(float waveCornerRadius) {
        this.waveCornerRadius = waveCornerRadius;
        invalidate();
    }

    public void setWaveGravity(WaveGravity waveGravity) {
        this.waveGravity = waveGravity;
        invalidate();
    }

    public void setWaveBackgroundColor(int color) {
        this.waveBackgroundColor = color;
        invalidate();
    }

    public void setWaveProgressColor(int color) {
        this.waveProgressColor = color;
        invalidate();
    }

    /**
     * This stub has no touch handling, unlike the library's seek bar, where dragging changes the
     * progress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (sample.length == 0) return;
        int max = 1;
        for (int value : sample) max = Math.max(max, value);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float step = waveWidth + waveGap;
        int bars = Math.max(1, (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / step));
        float played = bars * progress / 100f;
        for (int i = 0; i < bars; i++) {
            int value = sample[i * sample.length / bars];
            float h = Math.max(waveMinHeight, height * value / max);
            float left = getPaddingLeft() + i * step;
            float top;
            if (waveGravity == WaveGravity.TOP) {
                top = getPaddingTop();
            } else if (waveGravity == WaveGravity.BOTTOM) {
                top = getPaddingTop() + height - h;
            } else {
                top = getPaddingTop() + (height - h) / 2f;
            }
            bar.set(left, top, left + waveWidth, top + h);
            paint.setColor(i < played ? waveProgressColor : waveBackgroundColor);
            canvas.drawRoundRect(bar, waveCornerRadius, waveCornerRadius, paint);
        }
    }
}
