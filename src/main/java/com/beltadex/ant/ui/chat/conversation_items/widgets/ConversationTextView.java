package com.beltadex.ant.ui.chat.conversation_items.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view used for message bodies and captions inside chat bubbles.
 */
public class ConversationTextView extends AppCompatTextView {

    public ConversationTextView(Context context) {
        super(context);
    }

    public ConversationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tap at the given screen point: a link under it is followed, else the view's own click
     * runs. Returns whether anything handled it.
     */
    public boolean performClickAt(int rawX, int rawY) {
        ClickableSpan span = spanAt(rawX, rawY);
        if (span != null) {
            span.onClick(this);
            return true;
        }
        return hasOnClickListeners() && performClick();
    }

    /**
     * A long press at the given screen point; a link under it does not take long presses, so the
     * view's own long click runs.
     */
    public boolean performLongClickAt(int rawX, int rawY) {
        return isLongClickable() && performLongClick();
    }

    private ClickableSpan spanAt(int rawX, int rawY) {
        if (!(getText() instanceof Spanned) || getLayout() == null) return null;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = rawX - location[0] - getTotalPaddingLeft() + getScrollX();
        int y = rawY - location[1] - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        if (y < 0 || y > layout.getHeight()) return null;
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
