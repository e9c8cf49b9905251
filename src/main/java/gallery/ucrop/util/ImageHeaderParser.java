package gallery.ucrop.util;

public class ImageHeaderParser {
}
