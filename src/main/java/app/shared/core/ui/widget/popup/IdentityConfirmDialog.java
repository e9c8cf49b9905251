package app.shared.core.ui.widget.popup;

public class IdentityConfirmDialog {
  public static class IdentityConfirmListener {
  }
}
