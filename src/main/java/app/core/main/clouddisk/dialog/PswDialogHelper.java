package app.core.main.clouddisk.dialog;

public class PswDialogHelper {
  public static class Callback {
  }
}
