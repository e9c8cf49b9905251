package app.core.main.chat.conversation.state;

public class ConversationMediaState {
}
