package lib.app.main.ui.widget;

public class UpdateDialog {
  public static class UpdateDialogListener {
  }
}
