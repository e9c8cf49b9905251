/*
 * Carries a fixed set of EXIF tags from a source image over to an image file. copyExif opens the
 * output's EXIF and copies each listed tag that the source has. It then overwrites the width,
 * length and orientation and saves the file.
 */
package gallery.ucrop.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ImageHeaderParser {

    /**
     * Only these tags are copied from the source; no other tag in its header is carried over.
     */
    private static final String[] ATTRIBUTES = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FLASH
    };

    /**
     * Copies the source's EXIF fields to the image at imageOutputPath, with the new size and
     * normal orientation (its pixels are already turned).
     */
    public static void copyExif(ExifInterface originalExif, int width, int height, String imageOutputPath) throws IOException {
        ExifInterface newExif = new ExifInterface(imageOutputPath);
        for (String attribute : ATTRIBUTES) {
            String value = originalExif.getAttribute(attribute);
            // A tag the source lacks is skipped, so the output keeps whatever value it had.
            if (value != null) {
                newExif.setAttribute(attribute, value);
            }
        }
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
        newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        // Nothing is written to the file until saveAttributes, which rewrites it and may throw an
        // IOException to the caller.
        newExif.saveAttributes();
    }
}
