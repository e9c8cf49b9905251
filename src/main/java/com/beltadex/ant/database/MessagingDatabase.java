package com.beltadex.ant.database;

public class MessagingDatabase {
  public static class ReadMessageInfo {
  }
}
