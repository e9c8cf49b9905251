package com.beltadex.ant.database;

public class RecipientDatabase {
  public static class VibrateState {
  }
}
