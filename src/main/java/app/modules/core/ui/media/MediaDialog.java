package app.modules.core.ui.media;

public class MediaDialog {
}
