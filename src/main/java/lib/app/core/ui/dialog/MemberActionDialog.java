package lib.app.core.ui.dialog;

public interface MemberActionDialog {
  public static interface RoleChangeListener {
  }
}
