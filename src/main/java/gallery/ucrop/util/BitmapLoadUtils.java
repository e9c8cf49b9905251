package gallery.ucrop.util;

public class BitmapLoadUtils {
}
