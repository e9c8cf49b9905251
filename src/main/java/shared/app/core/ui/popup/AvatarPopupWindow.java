package shared.app.core.ui.popup;

public class AvatarPopupWindow {
  public static class GroupDetailListener {
  }
}
