package app.ant.core.ui.chat;

public class MoreMenuPopup {
}
