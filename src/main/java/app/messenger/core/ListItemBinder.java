package app.messenger.core;

public class ListItemBinder {
}
