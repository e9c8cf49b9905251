package shared.app.core.ui.popup;

public class PrivacyModeDialog {
  public static class PrivacyModeCallback {
  }
}
