package app.main.core;

public interface BindableConversationListItem {
}
