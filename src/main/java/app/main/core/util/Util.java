package app.main.core.util;

import android.os.Handler;
import android.os.Looper;

public class Util {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
