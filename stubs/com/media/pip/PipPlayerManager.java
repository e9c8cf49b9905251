// Stand-in for the picture-in-picture video player library (not served by the registry): keeps which floating players are shown, by tag.
package com.media.pip;

import java.util.HashSet;
import java.util.Set;

public class PipPlayerManager {

    private static final Set<String> shown = new HashSet<>();

    public static synchronized boolean isShowing(String tag) {
        return shown.contains(tag);
    }

    /**
     * @param force close it even while it is playing
     */
    public static synchronized void dismiss(String tag, boolean force) {
        shown.remove(tag);
    }

    public static synchronized void clear() {
        shown.clear();
    }
}
