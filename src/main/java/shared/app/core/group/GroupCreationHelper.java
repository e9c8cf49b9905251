package shared.app.core.group;

public class GroupCreationHelper {
  public static class GroupCreationResult {
  }
}
