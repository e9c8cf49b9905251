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

    /** The panel's content, shown under the composer while it is current; null when it has none of its own. */
    public android.view.View getView() {
        return null;
    }
}
