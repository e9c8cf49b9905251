package gallery.ucrop.model;

/**
 * The orientation a decoded image carried in its EXIF header, and the turn it took to undo it.
 */
public class ExifInfo {

    public final int exifOrientation;
    public final int exifDegrees;

    public ExifInfo(int exifOrientation, int exifDegrees) {
        this.exifOrientation = exifOrientation;
        this.exifDegrees     = exifDegrees;
    }
}
