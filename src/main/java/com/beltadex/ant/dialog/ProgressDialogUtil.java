package com.beltadex.ant.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The one "please wait" spinner of the app. Showing a new one closes the previous one.
 */
public class ProgressDialogUtil {

    private static AppCompatDialog dialog;

    /** A spinner the user cannot cancel; the work that showed it dismisses it. */
    public static void show(Context context) {
        show(context, false);
    }

    public static void show(Context context, boolean cancelable) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        spinner.setPadding(padding, padding, padding, padding);
        FrameLayout content = new FrameLayout(context);
        content.addView(spinner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dialog = new AppCompatDialog(context);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window of its activity is already gone.
                }
            }
            dialog = null;
        }
    }
}
