package shared.app.core.util;

public class RecipientListAdapter {
  public static class OnRecipientDeletedListener {
  }
}
