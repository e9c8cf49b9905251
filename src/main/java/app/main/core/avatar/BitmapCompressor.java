package app.main.core.avatar;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a bitmap into image bytes: JPEG unless another format is given.
 */
public class BitmapCompressor {

    private static final int QUALITY = 80;

    private final Bitmap.CompressFormat format;

    public BitmapCompressor() {
        this(Bitmap.CompressFormat.JPEG);
    }

    public BitmapCompressor(Bitmap.CompressFormat format) {
        this.format = format;
    }

    /** The bitmap encoded in this compressor's format (quality 80; PNG ignores quality). */
    public byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, QUALITY, out);
        return out.toByteArray();
    }
}
