/*
 * Enlarges text 1.3 times and fakes bold, making the same paint change for measuring and for
 * drawing so that line layout and the drawn glyphs agree.
 */
package app.shared.core.markdown.style.span;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** A heading: larger, bold text. */
public class HeadingSpan extends MetricAffectingSpan {

    private static final float SCALE = 1.3f;

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private static void apply(TextPaint paint) {
        // Multiplies the size the paint already has, so a 14px paint becomes 18.2px.
        paint.setTextSize(paint.getTextSize() * SCALE);
        paint.setFakeBoldText(true);
    }
}
