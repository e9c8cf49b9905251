package app.ant.core.ui.chat.listener;

/**
 * Touches inside a chat bubble, as the bubble tells them apart (coordinates are raw screen
 * coordinates).
 */
public interface BubbleClickListener {

    void onContentClick();

    void onBubbleDoubleClick(int x, int y);

    void onBubbleLongClick(int x, int y);

    void onForwardClick();

    void onCustomStatusClick();

    void onCustomStatusLongClick();

    void onQuoteClick();

    void onMediaClicked();

    void onMapClick();
}
