package app.shared.core.editor.rich.tool;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

/**
 * One button of the markdown editor's toolbar (bold, italic, heading, lists). A tool is either
 * active or not; toggling it styles the selection, or the paragraph at the cursor, of the edit
 * text it is bound to, and while it is active the text typed next takes its style.
 */
public abstract class ToolItem {

    /** Told whenever the tool turns active or inactive. */
    public interface StyleStateListener {
        void onStyleStateChanged(boolean isActive);
    }

    private boolean            active;
    private boolean            heading;
    private StyleStateListener styleStateListener;
    private EditText           editText;

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isActive() {
        return active;
    }

    /** Sets the state without touching the text. */
    public void setActive(boolean active) {
        if (this.active == active) return;
        this.active = active;
        if (styleStateListener != null) styleStateListener.onStyleStateChanged(active);
    }

    /** Whether a list item made by this tool is also a heading. */
    public boolean isHeading() {
        return heading;
    }

    public void setHeading(boolean heading) {
        this.heading = heading;
    }

    public void setOnStyleStateListener(StyleStateListener listener) {
        this.styleStateListener = listener;
    }

    /** Flips the state and styles (or unstyles) the selection or the paragraph at the cursor. */
    public void toggle() {
        setActive(!active);
        if (editText == null || editText.getText() == null) return;
        Editable text  = editText.getText();
        int      start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int      end   = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        if (active) {
            applyStyle(text, start, end);
        } else {
            removeStyle(text, start, end);
        }
    }

    protected abstract void applyStyle(Editable text, int start, int end);

    protected abstract void removeStyle(Editable text, int start, int end);

    /** Text [start, end) was just typed while this tool is active. */
    public void onTextTyped(Editable text, int start, int end) {
    }

    // ---- character styles (bold, italic) ----

    protected static void applyCharacterStyle(Editable text, int start, int end, int style) {
        if (start >= end) return;
        removeCharacterStyle(text, start, end, style);
        text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Takes the style off [start, end); a span reaching out of the range keeps its outer parts. */
    protected static void removeCharacterStyle(Editable text, int start, int end, int style) {
        if (start >= end) return;
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() != style) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd   = text.getSpanEnd(span);
            if (spanEnd <= start || spanStart >= end) continue;
            text.removeSpan(span);
            if (spanStart < start) text.setSpan(new StyleSpan(style), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > end) text.setSpan(new StyleSpan(style), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Typed text joins the style run that ends where it starts, or starts a new one. */
    protected static void extendCharacterStyle(Editable text, int start, int end, int style) {
        if (start >= end) return;
        int runStart = start;
        for (StyleSpan span : text.getSpans(Math.max(0, start - 1), end, StyleSpan.class)) {
            if (span.getStyle() != style) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd   = text.getSpanEnd(span);
            if (spanStart <= start && spanEnd >= end) return;
            if (spanEnd >= start && spanStart < start) {
                runStart = spanStart;
                text.removeSpan(span);
            }
        }
        text.setSpan(new StyleSpan(style), runStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // ---- paragraph styles (heading, lists) ----

    protected static int paragraphStart(CharSequence text, int position) {
        int index = position;
        while (index > 0 && text.charAt(index - 1) != '\n') index--;
        return index;
    }

    protected static int paragraphEnd(CharSequence text, int position) {
        int index = position;
        while (index < text.length() && text.charAt(index) != '\n') index++;
        return index;
    }

    /**
     * Lays the span over the paragraphs of [start, end). An empty paragraph gets a zero-width
     * space to hold the span; it is dropped again when the message is sent.
     */
    protected static void applyParagraphSpan(Editable text, int start, int end, Object span) {
        int paragraphStart = paragraphStart(text, start);
        int paragraphEnd   = paragraphEnd(text, end);
        if (paragraphStart == paragraphEnd) {
            text.insert(paragraphStart, "\u200b");
            paragraphEnd = paragraphStart + 1;
        }
        removeParagraphSpans(text, paragraphStart, paragraphEnd, span.getClass());
        text.setSpan(span, paragraphStart, paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    protected static void removeParagraphSpans(Editable text, int start, int end, Class<?> type) {
        int paragraphStart = paragraphStart(text, start);
        int paragraphEnd   = paragraphEnd(text, end);
        for (Object span : text.getSpans(paragraphStart, paragraphEnd, type)) {
            if (span.getClass() == type) text.removeSpan(span);
        }
    }
}
