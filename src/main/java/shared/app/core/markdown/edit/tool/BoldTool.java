package shared.app.core.markdown.edit.tool;

import android.graphics.Typeface;
import android.text.Editable;

import app.shared.core.editor.rich.tool.ToolItem;

/** The bold button of the markdown editor: bold spans over the selection and the text typed next. */
public class BoldTool extends ToolItem {

    @Override
    protected void applyStyle(Editable text, int start, int end) {
        applyCharacterStyle(text, start, end, Typeface.BOLD);
    }

    @Override
    protected void removeStyle(Editable text, int start, int end) {
        removeCharacterStyle(text, start, end, Typeface.BOLD);
    }

    @Override
    public void onTextTyped(Editable text, int start, int end) {
        extendCharacterStyle(text, start, end, Typeface.BOLD);
    }
}
