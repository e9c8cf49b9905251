package com.beltadex.ant.ui.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with a confirm and a cancel button, reported to a {@link ConfirmDialogListener}.
 * Either button closes the dialog.
 */
public class ConfirmDialog extends AlertDialog {

    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context, String content, String confirmText, String cancelText) {
        super(context);
        setMessage(content);
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, cancelText, (dialog, which) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /** Override the buttons that matter. */
    public static class ConfirmDialogListener {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }
}
