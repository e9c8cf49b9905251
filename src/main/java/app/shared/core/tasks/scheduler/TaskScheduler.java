package app.shared.core.tasks.scheduler;

public class TaskScheduler {
}
