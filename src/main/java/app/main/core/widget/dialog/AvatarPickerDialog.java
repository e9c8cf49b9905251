package app.main.core.widget.dialog;

public class AvatarPickerDialog {
  public interface GroupDetailListener {
  }
}
