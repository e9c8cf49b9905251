package shared.app.core.markdown.edit.tool;

import android.graphics.Typeface;
import android.text.Editable;

import app.shared.core.editor.rich.tool.ToolItem;

/** The italic button of the markdown editor: italic spans over the selection and the text typed next. */
public class ItalicTool extends ToolItem {

    @Override
    protected void applyStyle(Editable text, int start, int end) {
        applyCharacterStyle(text, start, end, Typeface.ITALIC);
    }

    @Override
    protected void removeStyle(Editable text, int start, int end) {
        removeCharacterStyle(text, start, end, Typeface.ITALIC);
    }

    @Override
    public void onTextTyped(Editable text, int start, int end) {
        extendCharacterStyle(text, start, end, Typeface.ITALIC);
    }
}
