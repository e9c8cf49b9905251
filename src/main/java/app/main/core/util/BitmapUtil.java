package app.main.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.beltadex.ant.util.BitmapDecodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.main.core.avatar.BitmapCompressor;

/**
 * Reads images picked by the user into bitmaps of a size fit for an avatar.
 */
public class BitmapUtil {

    /** The longest side, in pixels, of a decoded image. */
    private static final int MAX_SIZE = 640;

    /**
     * Decodes the image at uri, scaled down so that its longest side is at most 640 pixels, to be
     * encoded by the compressor.
     */
    public static Decoded decode(Context context, Uri uri, BitmapCompressor compressor)
            throws BitmapDecodingException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        read(context, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new BitmapDecodingException("Not an image: " + uri);
        }

        // Powers of two keep the first decode cheap; the exact size comes from scaling below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = read(context, uri, options);
        if (bitmap == null) {
            throw new BitmapDecodingException("Unable to decode: " + uri);
        }

        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return new Decoded(bitmap, compressor);
    }

    private static Bitmap read(Context context, Uri uri, BitmapFactory.Options options)
            throws BitmapDecodingException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new BitmapDecodingException("Unable to open: " + uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            throw new BitmapDecodingException(e);
        }
    }

    /** A decoded image, with the compressor that turns it into bytes. */
    public static class Decoded {

        private final Bitmap bitmap;
        private final BitmapCompressor compressor;

        Decoded(Bitmap bitmap, BitmapCompressor compressor) {
            this.bitmap = bitmap;
            this.compressor = compressor;
        }

        public byte[] toBytes() {
            return compressor.compress(bitmap);
        }
    }

    /** The bitmap as PNG bytes. */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** The image at uri scaled down (longest side at most 640 pixels) and encoded as the options say. */
    public static Scaled scaleToBytes(Context context, Uri uri, shared.app.core.image.ImageOptions options)
            throws BitmapDecodingException {
        return new Scaled(decode(context, uri, new BitmapCompressor(options.getFormat())).toBytes());
    }

    /** The encoded image of a scaled one. */
    public static class Scaled {

        private final byte[] data;

        Scaled(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
