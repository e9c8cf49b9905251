package app.common.core.ui.popup;

public class AvatarMenuPopup {
  public static class GroupDetailListener {
  }
}
