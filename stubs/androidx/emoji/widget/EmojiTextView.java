// Stand-in for androidx.emoji (not served): declared for the code that names it; members come with their callers.
package androidx.emoji.widget;

public class EmojiTextView {
}
