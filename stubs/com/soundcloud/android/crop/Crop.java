// Stand-in for the android-crop library (com.soundcloud.android:android-crop, not served by the registry): the crop request and its result.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Asks the image cropper to crop the source image into the output file; the result comes back to
 * the activity with {@link #REQUEST_CROP}, and {@link #getOutput} names the cropped file. The
 * cropper is the device's crop activity ("com.android.camera.action.CROP").
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(source, "image/*");
    }

    /** Where the cropped image goes. */
    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** A square crop. */
    public Crop asSquare() {
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /** The cropped image of a crop's result. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
