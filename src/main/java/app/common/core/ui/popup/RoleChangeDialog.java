package app.common.core.ui.popup;

public interface RoleChangeDialog {
  public static interface RoleChangeListener {
  }
}
