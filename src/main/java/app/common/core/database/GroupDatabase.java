package app.common.core.database;

public class GroupDatabase {
  public static class GroupRecord {
  }
}
