package app.modules.core.extension.chat;

public class ChatExtension {
}
