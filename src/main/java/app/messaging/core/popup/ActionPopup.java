package app.messaging.core.popup;

public class ActionPopup {
}
