package app.common.core.ui.widget.dialog;

public class TipDialog {
  public static class OnDialogClickListener {
  }
}
