package com.beltadex.ant.audio;

public class PlayerBase {
  public static class PlayerListener {
  }
}
