package app.core.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Text shaping for input fields.
 */
public class TextFormatUtil {

    /** Hint text size in sp: smaller than what the user types, so the hint reads as a hint. */
    private static final int HINT_TEXT_SIZE_SP = 14;

    /** The hint at the hint size, whatever text size its field has. */
    public static CharSequence formatHint(String hint) {
        SpannableString text = new SpannableString(hint);
        text.setSpan(new AbsoluteSizeSpan(HINT_TEXT_SIZE_SP, true), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    /** What a file icon shows for a file name: its extension in capitals ("report.pdf" → "PDF"); "" without one. */
    public static String getDisplayName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1).toUpperCase(java.util.Locale.ROOT);
    }
}
