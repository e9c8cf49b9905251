package app.shared.core.util.concurrent;

import com.beltadex.ant.util.concurrent.SettableFuture;

/** A result that arrives later; listeners hear of it once it is set. */
public class AsyncResult<T> extends SettableFuture<T> {
}
