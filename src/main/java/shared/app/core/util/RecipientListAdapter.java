package shared.app.core.util;

public class RecipientListAdapter {
  public interface OnRecipientDeletedListener {
  }
}
