package gallery.ucrop.callback;

public class BitmapLoadCallback {
}
