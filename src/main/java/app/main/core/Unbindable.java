package app.main.core;

/**
 * A list row that may hold listeners or loads for the item it shows; the list calls unbind when
 * the row is recycled, so the row lets go of them. A row that keeps nothing needs no unbinding.
 */
public interface Unbindable {
    default void unbind() {
    }
}
