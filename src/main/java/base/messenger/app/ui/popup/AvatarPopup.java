package base.messenger.app.ui.popup;

public class AvatarPopup {
  public static class GroupDetailListener {
  }
}
