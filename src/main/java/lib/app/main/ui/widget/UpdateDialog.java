package lib.app.main.ui.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

/**
 * Offers a new app version with its release notes. An optional update can be put off ("Later");
 * a forced one (not cancelable) can only be installed or the screen left ("Exit").
 */
public class UpdateDialog extends AlertDialog {

    private UpdateDialogListener listener;

    public UpdateDialog(Context context, String message, boolean cancelable) {
        super(context);
        setTitle(R.string.update_dialog_title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_dialog_update), (dialog, which) -> {
            if (listener != null) {
                listener.onUpdate();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(cancelable ? R.string.update_dialog_later : R.string.update_exit),
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        // Backing out of an optional update counts as "Later".
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    /** Override the buttons that matter. */
    public static class UpdateDialogListener {
        /** The update button; by default the same as onConfirm. */
        public void onUpdate() {
            onConfirm();
        }

        /** The user agreed to the update. */
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    /** The listener the About screen gives: confirm and cancel. */
    public abstract static class Listener extends UpdateDialogListener {
    }
}
