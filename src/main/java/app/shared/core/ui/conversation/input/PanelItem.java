package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * A panel that opens under the composer in place of the keyboard (gallery, stickers, the
 * attachment menu).
 */
public class PanelItem {

    protected final Context context;
    protected final LayoutInflater inflater;
    private boolean expanded;

    public PanelItem(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void expand() {
        expanded = true;
    }

    public void collapse() {
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** The view shown in the panel while this item is current; null for an item with none. */
    public android.view.View getView() {
        return null;
    }
}
