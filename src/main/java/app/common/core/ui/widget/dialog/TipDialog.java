package app.common.core.ui.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A notice with a title, a text, and a confirm and a cancel button, built step by step:
 * new TipDialog(context).setTitle(..).setContent(..)...show(listener).
 */
public class TipDialog {

    /** Override the buttons that matter. */
    public static class OnDialogClickListener {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    private final AlertDialog.Builder builder;
    private String  confirmText;
    private String  cancelText;
    private Integer cancelTextColor;

    public TipDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public TipDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public TipDialog setContent(String content) {
        builder.setMessage(content);
        return this;
    }

    public TipDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public TipDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TipDialog setCancelTextColor(int color) {
        this.cancelTextColor = color;
        return this;
    }

    /** Shows the notice and reports the tapped button to the listener. */
    public void show(OnDialogClickListener listener) {
        builder.setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm());
        builder.setNegativeButton(cancelText, (dialog, which) -> listener.onCancel());
        AlertDialog dialog = builder.show();
        if (cancelTextColor != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelTextColor);
        }
    }
}
