package app.shared.core;

public interface MessageView {
  public static class ViewEventListener {
  }
}
