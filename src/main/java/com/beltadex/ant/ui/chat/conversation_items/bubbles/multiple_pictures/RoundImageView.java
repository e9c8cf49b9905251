package com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures;

public class RoundImageView {
  public static class DisplayType {
  }
}
