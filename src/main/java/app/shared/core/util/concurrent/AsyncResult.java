package app.shared.core.util.concurrent;

public class AsyncResult<T> {
}
