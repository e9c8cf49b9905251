package shared.app.core.util;

public class AttachmentPreparer {
  public static class PreparedImage {
  }
}
