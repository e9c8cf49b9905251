package shared.ant.app.ui.media;

public class MediaSelection {
}
