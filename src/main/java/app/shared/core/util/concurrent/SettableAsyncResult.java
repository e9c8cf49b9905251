package app.shared.core.util.concurrent;

public class SettableAsyncResult<T> {
}
