package app.listener;

public class FriendSelectListener {
}
