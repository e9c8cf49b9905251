/*
 * Shows a short toast through the application context rather than the caller's context; off the
 * main thread the toast is posted to the main looper, and on it the toast shows at once.
 */
package com.beltadex.ant.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public class ToastUtil {

    /**
     * One handler for the whole class, bound to the main looper so that posted toasts run on the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
        }
    }

    /** The same as {@link #showToast(Context, String)}. */
    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }
}
