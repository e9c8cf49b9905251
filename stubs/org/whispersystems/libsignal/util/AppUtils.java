// Stand-in for a helper of the messaging server's client library: whether the app is a debug build.
package org.whispersystems.libsignal.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Lets the library follow the app's build type (it logs its requests only in debug builds).
 */
public class AppUtils {

    private static volatile boolean debug;

    /** Reads whether the app is debuggable. */
    public static void syncIsDebug(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
