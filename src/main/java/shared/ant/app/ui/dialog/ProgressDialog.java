package shared.ant.app.ui.dialog;

public class ProgressDialog {
}
