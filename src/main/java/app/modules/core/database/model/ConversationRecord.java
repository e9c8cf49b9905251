package app.modules.core.database.model;

public class ConversationRecord {
}
