package app.base.core;

public class ConversationActions {
  public static class ActionCallback {
  }
}
