package com.beltadex.ant.database;

public class MediaDatabase {
  public static class MediaRecord {
  }
}
