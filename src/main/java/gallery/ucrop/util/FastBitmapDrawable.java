package gallery.ucrop.util;

public class FastBitmapDrawable {
}
