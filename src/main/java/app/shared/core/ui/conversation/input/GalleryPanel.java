package app.shared.core.ui.conversation.input;

public class GalleryPanel {
}
