package scheduler;

public class HandlerScheduler {
}
