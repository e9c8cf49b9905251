package app.ant.core.ui.chat.popup;

public class CustomStatusPopup {
}
