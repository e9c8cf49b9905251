package lib.app.common;

import android.util.Log;

/**
 * Debug log of the shared app code.
 */
public class CommonLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
