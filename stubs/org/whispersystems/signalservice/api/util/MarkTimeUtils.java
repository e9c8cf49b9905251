// Stand-in for the messaging server's client library (signal-service-java): its timing log helper.
package org.whispersystems.signalservice.api.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a stretch of work by name: the first mark of a name starts the clock, the next mark of
 * the same name logs the time since then and clears it.
 */
public class MarkTimeUtils {

    private static final String TAG = "MarkTimeUtils";

    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void addMark(String name) {
        long now   = SystemClock.elapsedRealtime();
        Long start = starts.remove(name);
        if (start == null) {
            starts.put(name, now);
        } else {
            Log.d(TAG, name + ": " + (now - start) + " ms");
        }
    }
}
