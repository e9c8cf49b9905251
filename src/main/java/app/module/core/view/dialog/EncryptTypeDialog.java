package app.module.core.view.dialog;

public class EncryptTypeDialog {
  public static class OnClickEncryptedListener {
  }
}
