package app.common.core.ui.contacts.friends.adapter;

public class BlackListAdapter {
  public static class Listener {
  }
}
