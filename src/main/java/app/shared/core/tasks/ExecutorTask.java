package app.shared.core.tasks;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** Hands a command to an Executor from a background thread, so the executor's own work runs there. */
public class ExecutorTask {

    private final Executor executor;

    public ExecutorTask(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> executor.execute(command));
    }
}
