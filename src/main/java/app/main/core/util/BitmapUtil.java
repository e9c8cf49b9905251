package app.main.core.util;

public class BitmapUtil {
}
