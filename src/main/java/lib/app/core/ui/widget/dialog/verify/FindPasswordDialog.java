package lib.app.core.ui.widget.dialog.verify;

public class FindPasswordDialog {
  public static class FindPasswordListener {
  }
}
