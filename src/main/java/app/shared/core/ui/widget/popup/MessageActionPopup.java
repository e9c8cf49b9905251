package app.shared.core.ui.widget.popup;

public class MessageActionPopup {
}
