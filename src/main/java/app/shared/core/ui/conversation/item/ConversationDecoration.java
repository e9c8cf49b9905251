package app.shared.core.ui.conversation.item;

public class ConversationDecoration {
}
