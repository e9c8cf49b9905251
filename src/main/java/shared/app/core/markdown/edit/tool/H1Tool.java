package shared.app.core.markdown.edit.tool;

import android.text.Editable;

import app.shared.core.editor.rich.tool.ToolItem;
import app.shared.core.markdown.style.span.HeadingSpan;

/** The heading button of the markdown editor: makes the paragraph at the cursor a heading. */
public class H1Tool extends ToolItem {

    @Override
    protected void applyStyle(Editable text, int start, int end) {
        applyParagraphSpan(text, start, end, new HeadingSpan());
    }

    @Override
    protected void removeStyle(Editable text, int start, int end) {
        removeParagraphSpans(text, start, end, HeadingSpan.class);
    }
}
