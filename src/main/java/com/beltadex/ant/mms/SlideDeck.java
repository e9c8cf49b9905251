package com.beltadex.ant.mms;

public class SlideDeck {
  public static class DataType {
    public static class Album {
    }
    public static class Normal {
    }
  }
}
