package com.beltadex.ant.ui.chat;

public class SlideLayoutInfo {
  public static class Entry {
  }
}
