package app.ui.contacts;

public class FriendListAdapter {
}
