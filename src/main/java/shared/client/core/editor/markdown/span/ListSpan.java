package shared.client.core.editor.markdown.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A list item in the markdown editor: the paragraph is indented and its first line shows the
 * item's marker (none for a plain item).
 */
public class ListSpan implements LeadingMarginSpan {

    private static final int MARGIN_PX = 48;

    /** The marker drawn in the margin, e.g. "•" or "3."; empty for none. */
    protected String getMarker() {
        return "";
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN_PX;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout)
    {
        String marker = getMarker();
        if (marker.isEmpty() || !first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) return;
        Paint.Style style = p.getStyle();
        p.setStyle(Paint.Style.FILL);
        c.drawText(marker, x + dir * MARGIN_PX / 4f, baseline, p);
        p.setStyle(style);
    }
}
