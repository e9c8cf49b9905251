package app.shared.core.ui.widget.popup;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks whether to look at a contact's changed safety number: a title, a message and a confirm
 * button; cancelling dismisses it.
 */
public class IdentityConfirmDialog {

    public interface IdentityConfirmListener {

        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final String  title;
    private final String  message;
    private final String  confirmText;

    public IdentityConfirmDialog(Context context, String title, String message, String confirmText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
    }

    public void show(IdentityConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
