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

    /**
     * Makes the panel of that key current: it expands and the others collapse; the current item's
     * view (if it has one) shows in the container, the others' are hidden.
     */
    public void setState(int state) {
        this.state = state;
        for (int i = 0; i < panels.size(); i++) {
            if (panels.keyAt(i) == state) panels.valueAt(i).expand();
            else panels.valueAt(i).collapse();
            View view = panels.valueAt(i).getView();
            if (view == null) continue;
            if (view.getParent() == null && container instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) container).addView(view);
            }
            view.setVisibility(panels.keyAt(i) == state ? View.VISIBLE : View.GONE);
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
