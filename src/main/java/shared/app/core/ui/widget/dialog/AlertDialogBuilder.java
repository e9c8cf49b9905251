package shared.app.core.ui.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Builds a simple alert whose answer arrives as a Flowable.
 */
public class AlertDialogBuilder {

    private final Context context;
    private CharSequence title;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(int resId) {
        title = context.getText(resId);
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the alert when subscribed to. Emits true for OK or false when the alert is cancelled,
     * then completes once it is closed. Disposing closes it.
     */
    public Flowable<Boolean> create() {
        return Flowable.create(emitter -> {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setPositiveButton(android.R.string.ok, (d, which) -> emitter.onNext(true))
                    .setOnCancelListener(d -> emitter.onNext(false))
                    .setOnDismissListener(d -> emitter.onComplete())
                    .create();
            emitter.setCancellable(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }, BackpressureStrategy.LATEST);
    }

    private CharSequence message;

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Shows the alert with its message; emits as create() does. */
    public Flowable<Boolean> show() {
        return Flowable.<Boolean>create(emitter -> {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, (d, which) -> emitter.onNext(true))
                    .setOnCancelListener(d -> emitter.onNext(false))
                    .setOnDismissListener(d -> emitter.onComplete())
                    .create();
            emitter.setCancellable(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }, BackpressureStrategy.LATEST);
    }

    public AlertDialogBuilder setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    private boolean cancelable = true;

    /** Whether back or a tap outside closes the alert shown by show() (it does unless set otherwise). */
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
