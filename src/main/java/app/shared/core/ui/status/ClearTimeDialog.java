package app.shared.core.ui.status;

public class ClearTimeDialog {
  public static class OnClickClearTimeListener {
  }
}
