package app.shared.core.util.concurrent;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

/** Work done off the main thread whose result goes back to a screen while that screen lives. */
public class LifecycleUtil {

    public interface BackgroundTask<E> {
        E run();
    }

    public interface ForegroundTask<E> {
        void run(E result);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs backgroundTask on a background thread, then foregroundTask with its result on the main
     * thread, unless the lifecycle has been destroyed by then.
     */
    public static <E> void run(Lifecycle lifecycle, BackgroundTask<E> backgroundTask, ForegroundTask<E> foregroundTask) {
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            E result = backgroundTask.run();
            MAIN.post(() -> {
                if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                    foregroundTask.run(result);
                }
            });
        });
    }
}
