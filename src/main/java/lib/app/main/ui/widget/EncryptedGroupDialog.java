package lib.app.main.ui.widget;

public class EncryptedGroupDialog {
  public static class EncryptListener {
  }
}
