package app.shared.core.tasks;

public class ExecutorTask {
}
