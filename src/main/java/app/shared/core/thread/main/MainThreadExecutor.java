package app.shared.core.thread.main;

public class MainThreadExecutor {
}
