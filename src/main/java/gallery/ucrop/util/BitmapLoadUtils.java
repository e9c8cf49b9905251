/*
 * Decodes an image from a content Uri into a bitmap that is sampled down to a size limit and
 * turned upright. calculateMaxBitmapSize gives a side limit from the screen.
 * decodeBitmapInBackground opens the Uri three times on a new thread: once for the bounds, once
 * for the pixels and once for the EXIF orientation. It rotates the bitmap by the angle from
 * exifToDegrees and posts the bitmap, or any exception, to the BitmapLoadCallback on the main
 * thread.
 */
package gallery.ucrop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import gallery.ucrop.callback.BitmapLoadCallback;
import gallery.ucrop.model.ExifInfo;

import java.io.InputStream;

public class BitmapLoadUtils {

    /**
     * Caps calculateMaxBitmapSize's result whatever the screen's size.
     */
    private static final int MAX_BITMAP_SIZE = 4096;

    /**
     * The largest side a decoded bitmap may have here: the screen's diagonal, at most 4096.
     */
    public static int calculateMaxBitmapSize(@NonNull Context context) {
        int width  = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Takes the screen's diagonal: a 1080 × 2400 screen gives sqrt(1166400 + 5760000) ≈
        // 2631.8, truncated to 2631, which is under the 4096 cap.
        int size   = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
        return Math.min(size, MAX_BITMAP_SIZE);
    }

    /**
     * Decodes imageUri off the main thread, sampled down to fit requiredWidth × requiredHeight and
     * turned upright by its EXIF orientation; the callback is called on the main thread.
     */
    public static void decodeBitmapInBackground(@NonNull Context context, @NonNull Uri imageUri, @Nullable Uri outputUri,
                                                int requiredWidth, int requiredHeight, BitmapLoadCallback loadCallback) {
        // The thread captures only the application context, so it does not hold the caller's
        // context, such as an Activity, while decoding.
        Context app = context.getApplicationContext();
        // The handler is created on the calling thread but bound to the main looper, so both
        // callback methods run on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                try (InputStream in = app.getContentResolver().openInputStream(imageUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inSampleSize = 1;
                // Doubles the sample size until both sampled sides fit. A 4000 × 3000 image fitted
                // to 1080 × 1080 goes 1 → 2 (2000 × 1500) → 4 (1000 × 750).
                while (options.outWidth / options.inSampleSize > requiredWidth
                        || options.outHeight / options.inSampleSize > requiredHeight) {
                    options.inSampleSize *= 2;
                }
                // The second pass decodes the pixels from a fresh stream, because the first stream
                // was read and closed.
                options.inJustDecodeBounds = false;
                Bitmap bitmap;
                try (InputStream in = app.getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                // decodeStream returns null for data it cannot decode; throwing here sends that
                // case through the catch to onFailure.
                if (bitmap == null) {
                    throw new IllegalArgumentException("Bitmap could not be decoded from the Uri: [" + imageUri + "]");
                }
                int orientation;
                try (InputStream in = app.getContentResolver().openInputStream(imageUri)) {
                    // ExifInterface reads its own third stream, and a missing tag reads as
                    // ORIENTATION_NORMAL, which means no rotation.
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                int degrees = exifToDegrees(orientation);
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    // Builds a new filtered bitmap with the rotation; a 90 or 270 degree turn
                    // swaps its width and height.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                // bitmap is reassigned above, so it is copied into a local the posted lambda can
                // capture.
                Bitmap result = bitmap;
                ExifInfo exifInfo = new ExifInfo(orientation, degrees);
                // Only the path parts of the Uris reach the callback; a null outputUri gives a
                // null output path.
                main.post(() -> loadCallback.onBitmapLoaded(result, exifInfo, imageUri.getPath(),
                        outputUri == null ? null : outputUri.getPath()));
            } catch (Exception e) {
                // Any exception from the three reads, the decode or the rotation ends up here and
                // reaches the callback on the main thread.
                main.post(() -> loadCallback.onFailure(e));
            }
        }).start();
    }

    /**
     * Maps only the three plain rotations; flips, transposes and unknown values give 0, so such
     * images stay as decoded.
     */
    private static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
