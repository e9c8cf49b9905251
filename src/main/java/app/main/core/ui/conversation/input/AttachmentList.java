package app.main.core.ui.conversation.input;

public class AttachmentList {
}
