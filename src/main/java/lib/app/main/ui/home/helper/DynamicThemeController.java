package lib.app.main.ui.home.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home screen's theme-dependent parts (the activity, its tab fragments, their
 * inflaters and title bars) while the home screen lives, so a theme change reaches all of them;
 * the home screen clears it when it is destroyed.
 */
public class DynamicThemeController {

    private final List<Object> registered = new ArrayList<>();

    /** A part that follows the theme for as long as the home screen lives. */
    public void register(Object part) {
        if (part != null && !registered.contains(part)) {
            registered.add(part);
        }
    }

    /** A part of one tab's view (its inflater or title bar). */
    public void attach(Object part) {
        register(part);
    }

    public void clear() {
        registered.clear();
    }
}
