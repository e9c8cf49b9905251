package app.core.common.ui.conversation.listener;

public class BubbleActionListener {
}
