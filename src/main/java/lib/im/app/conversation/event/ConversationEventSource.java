package lib.im.app.conversation.event;

public class ConversationEventSource {
  public static class ConversationEvent {
  }
}
