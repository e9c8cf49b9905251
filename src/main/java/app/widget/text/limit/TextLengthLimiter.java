package app.widget.text.limit;

/**
 * Measures text the way a name field limits it: a character of the ASCII range counts 1, any
 * other character (Chinese, emoji, accented letters, ...) counts 2, since it takes about twice
 * the room on screen.
 */
public class TextLengthLimiter {

    public static final TextLengthLimiter INSTANCE = new TextLengthLimiter();

    private TextLengthLimiter() {
    }

    public int getLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            length += unitsOf(codePoint);
            i += Character.charCount(codePoint);
        }
        return length;
    }

    /** The longest start of the text that measures at most maxLength; no character is split. */
    public String truncate(String text, int maxLength) {
        int length = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int units = unitsOf(codePoint);
            if (length + units > maxLength) {
                break;
            }
            length += units;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    private static int unitsOf(int codePoint) {
        return codePoint < 0x80 ? 1 : 2;
    }
}
