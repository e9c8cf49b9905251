package app.core.common.ui.conversation.listener;

/**
 * Touches on a message row around its bubble: the row itself, the swipe-to-reply gesture, the
 * sender's avatar and the send-state icon (raw screen coordinates).
 */
public interface BubbleActionListener {

    void onBubbleClick(int x, int y);

    void onReply();

    void onAvatarClick();

    void onAvatarLongClick();

    void onSendStatusClick();
}
