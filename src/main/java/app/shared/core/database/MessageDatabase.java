package app.shared.core.database;

public class MessageDatabase {
  public static class Reader {
  }
}
