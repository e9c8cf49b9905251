package app.core.main.chat.options.model;

public class ChatOptionsModel {
}
