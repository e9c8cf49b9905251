package com.beltadex.ant.database;

public class Address {
  public static class Type {
  }
}
