package com.beltadex.ant.audio;

public class AudioPlayer {
  public static class AudioPlayerListener {
  }
}
