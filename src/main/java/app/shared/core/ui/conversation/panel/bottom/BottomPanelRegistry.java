/*
 * A single process-wide holder of the current panel's key, with -1 meaning none.
 */
package app.shared.core.ui.conversation.panel.bottom;

/** Which panel under the composer is the current one (-1 none). */
public class BottomPanelRegistry {

    private static final BottomPanelRegistry INSTANCE = new BottomPanelRegistry();
    private int current = -1;

    public static BottomPanelRegistry getInstance() {
        return INSTANCE;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void reset() {
        // Back to -1, the same value it starts with.
        current = -1;
    }
}
