package app.ant.core.util;

public class DownloadTask {
  public static class DownloadParams {
  }
}
