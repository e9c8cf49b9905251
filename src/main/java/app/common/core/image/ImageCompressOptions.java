package app.common.core.image;

import android.graphics.Bitmap;

import shared.app.core.image.ImageOptions;

/** How a picked image is encoded once scaled: JPEG unless asked otherwise. */
public class ImageCompressOptions extends ImageOptions {

    public ImageCompressOptions() {
        super();
    }

    public ImageCompressOptions(Bitmap.CompressFormat format) {
        super(format);
    }
}
