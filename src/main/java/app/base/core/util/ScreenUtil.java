package app.base.core.util;

import android.content.res.Resources;

/**
 * Measures of the device's screen.
 */
public class ScreenUtil {

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
