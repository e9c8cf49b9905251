package com.beltadex.ant.conversation;

public class ConversationDataLoader {
  public static class ConversationDataListener {
  }
}
