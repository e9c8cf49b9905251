package app.ui.chat.bubble;

public interface ChatBubbleView {
}
