package app.messenger.core;

/**
 * A list row that holds on to what it shows (listeners, loads) and lets go of it when recycled.
 */
public interface ListItemBinder {

    void unbind();
}
