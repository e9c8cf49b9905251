package app.shared.core.ui.conversation.input;

/** The photo strip over the composer; told when its panel closes. */
public class PhotosPanel {

    private boolean open;

    public void onPanelOpened() {
        open = true;
    }

    public void onPanelClosed() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
