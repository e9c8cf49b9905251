package shared.app.core.image;

import android.graphics.Bitmap;

/** How a scaled image is encoded: JPEG unless asked otherwise (PNG keeps transparency). */
public class ImageOptions {

    private final Bitmap.CompressFormat format;

    public ImageOptions() {
        this(Bitmap.CompressFormat.JPEG);
    }

    public ImageOptions(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }
}
