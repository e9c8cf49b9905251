package app.shared.core.ui.conversation.input;

import android.util.SparseArray;
import android.view.View;

/**
 * Which composer panel is current (0 gallery, 1 stickers, 2 attachment menu) and whether the
 * keyboard is shown (0) or hidden (1) under it.
 */
public class InputState {

    private final View container;
    private final SparseArray<PanelItem> panels;
    private int state = -1;
    private int keyboardState = 1;

    public InputState(View container, SparseArray<PanelItem> panels) {
        this.container = container;
        this.panels = panels;
    }

    public int getState() {
        return state;
    }

    /** Makes the panel of that key current: it expands (its content shows in the container) and the others collapse. */
    public void setState(int state) {
        this.state = state;
        for (int i = 0; i < panels.size(); i++) {
            if (panels.keyAt(i) == state) panels.valueAt(i).expand();
            else panels.valueAt(i).collapse();
        }
        PanelItem current = panels.get(state);
        if (container instanceof android.view.ViewGroup && current != null && current.getView() != null) {
            android.view.View content = current.getView();
            if (content.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) content.getParent()).removeView(content);
            ((android.view.ViewGroup) container).removeAllViews();
            ((android.view.ViewGroup) container).addView(content);
        }
    }

    public int getSize() {
        return panels.size();
    }

    public int getKeyboardState() {
        return keyboardState;
    }

    public void setKeyboardState(int keyboardState) {
        this.keyboardState = keyboardState;
    }
}
