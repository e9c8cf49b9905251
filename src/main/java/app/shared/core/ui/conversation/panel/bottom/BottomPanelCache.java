/*
 * A single process-wide map from int keys to bottom panels; clear ends each panel's work and then
 * empties the map.
 */
package app.shared.core.ui.conversation.panel.bottom;

import java.util.HashMap;
import java.util.Map;

/** Panels under the composer kept between conversations; cleared when a conversation is released. */
public class BottomPanelCache {

    private static final BottomPanelCache INSTANCE = new BottomPanelCache();
    private final Map<Integer, BottomPanel> panels = new HashMap<>();

    public static BottomPanelCache getInstance() {
        return INSTANCE;
    }

    public BottomPanel get(int key) {
        return panels.get(key);
    }

    public void put(int key, BottomPanel panel) {
        panels.put(key, panel);
    }

    public void clear() {
        // Each panel is disposed before the map is emptied, so its subscriptions do not outlive
        // the cache entry.
        for (BottomPanel panel : panels.values()) panel.dispose();
        panels.clear();
    }
}
