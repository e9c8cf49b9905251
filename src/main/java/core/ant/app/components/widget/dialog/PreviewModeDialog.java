package core.ant.app.components.widget.dialog;

public class PreviewModeDialog {
}
