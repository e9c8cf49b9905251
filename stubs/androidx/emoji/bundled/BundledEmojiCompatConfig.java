package androidx.emoji.bundled;

public class BundledEmojiCompatConfig {
}
