package picker;

/** Tells whether a media item's value (its size in bytes) is over the picker's limit. */
public interface MediaSizeFilter<T> {

    boolean accept(T value);
}
