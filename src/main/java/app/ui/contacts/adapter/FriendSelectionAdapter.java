package app.ui.contacts.adapter;

public class FriendSelectionAdapter {
  public static class SelectionListener {
  }
}
