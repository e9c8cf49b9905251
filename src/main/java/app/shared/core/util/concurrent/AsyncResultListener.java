package app.shared.core.util.concurrent;

public class AsyncResultListener {
}
