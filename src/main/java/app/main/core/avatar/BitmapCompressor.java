package app.main.core.avatar;

public class BitmapCompressor {
}
