package app.shared.core.tasks.scheduler;

import android.os.Handler;
import android.os.Looper;

/** Runs short tasks on the main thread after a delay. */
public final class TaskScheduler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
