package shared.app.core.markdown.edit.tool;

import android.text.Editable;

import app.shared.core.editor.rich.tool.ToolItem;
import app.shared.core.markdown.style.span.UnorderedListSpan;

/** The bullet-list button of the markdown editor: makes the paragraph at the cursor a list item. */
public class ListBulletTool extends ToolItem {

    @Override
    protected void applyStyle(Editable text, int start, int end) {
        applyParagraphSpan(text, start, end, new UnorderedListSpan(isHeading() ? 1 : 0));
    }

    @Override
    protected void removeStyle(Editable text, int start, int end) {
        removeParagraphSpans(text, start, end, UnorderedListSpan.class);
    }
}
