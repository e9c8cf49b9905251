package app.shared.core.util;

public class SaveAttachmentTask {
  public static class SaveTaskParams {
  }
}
