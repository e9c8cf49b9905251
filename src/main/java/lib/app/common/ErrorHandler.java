package lib.app.common;

public class ErrorHandler {
  public static class Callback {
  }
}
