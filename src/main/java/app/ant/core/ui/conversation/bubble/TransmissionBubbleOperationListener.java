package app.ant.core.ui.conversation.bubble;

public class TransmissionBubbleOperationListener {
}
