package androidx.emoji.text;

public class EmojiCompat {
}
