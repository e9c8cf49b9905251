package app.ui.chat.bubble;

import android.view.View;

/**
 * The bubble a message row lays out beside the avatar: the view itself, its direction, and how it
 * shows that its message is selected or highlighted.
 */
public interface ChatBubbleView {

    View getLayout();

    void setOutgoing(boolean outgoing);

    /** Tints the bubble as selected (or clears the tint). */
    void setBubbleSelected(boolean selected, boolean touch);

    /**
     * Marks the message as the one the conversation jumped to. Bubbles without their own
     * highlight show it as a selection.
     */
    default void setHighlighted(boolean highlighted, boolean immediate) {
        setHighlight(highlighted, immediate);
    }

    default void setHighlight(boolean highlight, boolean animate) {
        setBubbleSelected(highlight, false);
    }

    /** Media bubbles show whether their media plays and hide their overlays while it does. */
    default void setChildrenState(boolean playing, boolean hideOverlays) {
    }
}
