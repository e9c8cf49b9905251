package app.shared.core.ui.conversation.panel.bottom;

public class BottomPanelCache {
}
