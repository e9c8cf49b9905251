package shared.app.core.markdown.edit.tool;

import android.text.Editable;

import app.shared.core.editor.rich.tool.ToolItem;
import app.shared.core.markdown.style.span.OrderedListSpan;

/**
 * The numbered-list button of the markdown editor: makes the paragraph at the cursor a numbered
 * item, numbered after the items above it (the items are numbered again when the message is sent).
 */
public class ListNumberTool extends ToolItem {

    @Override
    protected void applyStyle(Editable text, int start, int end) {
        int paragraphStart = paragraphStart(text, start);
        int number         = 1;
        for (OrderedListSpan span : text.getSpans(0, paragraphStart, OrderedListSpan.class)) {
            if (text.getSpanEnd(span) <= paragraphStart) number++;
        }
        applyParagraphSpan(text, start, end, new OrderedListSpan(isHeading() ? 1 : 0, number));
    }

    @Override
    protected void removeStyle(Editable text, int start, int end) {
        removeParagraphSpans(text, start, end, OrderedListSpan.class);
    }
}
