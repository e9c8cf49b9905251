package app.messenger.core.ui.contacts.adapter;

public class FriendRequestAdapter {
}
