package app.modules.core.ui.conversation.input;

public class InputPanelController {
}
