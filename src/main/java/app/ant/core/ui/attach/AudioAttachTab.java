package app.ant.core.ui.attach;

public class AudioAttachTab {
}
