package androidx.emoji.widget;

public class EmojiTextView {
}
