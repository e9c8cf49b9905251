package com.beltadex.ant.database;

public class IdentityDatabase {
  public static class IdentityRecord {
  }
  public static class VerifiedStatus {
  }
}
