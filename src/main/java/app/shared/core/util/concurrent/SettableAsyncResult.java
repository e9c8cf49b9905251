package app.shared.core.util.concurrent;

/** An AsyncResult its producer sets (set or setException). */
public class SettableAsyncResult<T> extends AsyncResult<T> {
}
