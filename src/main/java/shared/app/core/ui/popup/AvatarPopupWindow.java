package shared.app.core.ui.popup;

public class AvatarPopupWindow {
  public interface GroupDetailListener {
  }
}
