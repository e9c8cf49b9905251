package com.beltadex.ant.ui.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with a confirm and a cancel button, reported to a {@link ConfirmDialogListener}.
 * Either button closes the dialog. Built either in one go by the constructor with the texts, or
 * step by step: new ConfirmDialog(context).setTitleText(..)...show(listener).
 */
public class ConfirmDialog extends AlertDialog {

    private ConfirmDialogListener listener;

    private Integer cancelTextColor;

    private Integer confirmTextColor;

    public ConfirmDialog(Context context) {
        this(context, "", "", "");
    }

    public ConfirmDialog(Context context, String content, String confirmText, String cancelText) {
        super(context);
        setMessage(content);
        setButtonText(BUTTON_POSITIVE, confirmText);
        setButtonText(BUTTON_NEGATIVE, cancelText);
    }

    /** A dialog with a title above the message. */
    public ConfirmDialog(Context context, String title, String content, String confirmText, String cancelText) {
        this(context, content, confirmText, cancelText);
        setTitle(title);
    }

    /** A notice with the one confirming button. */
    public ConfirmDialog(Context context, String content, String confirmText) {
        super(context);
        setMessage(content);
        setButtonText(BUTTON_POSITIVE, confirmText);
    }

    /** Builds the dialog's views now, so its buttons exist and can be styled before it shows. */
    public void initButtons() {
        create();
    }

    public ConfirmDialog setConfirmColor(int color) {
        confirmTextColor = color;
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (confirmTextColor != null && getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setTextColor(confirmTextColor);
        }
    }

    /** The colour behind the dialog's content. */
    public void setBackgroundColor(int color) {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(color));
        }
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public ConfirmDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        setMessage(message);
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        setButtonText(BUTTON_POSITIVE, confirmText);
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        setButtonText(BUTTON_NEGATIVE, cancelText);
        return this;
    }

    public ConfirmDialog setCancelTextColor(int color) {
        cancelTextColor = color;
        return this;
    }

    /** Shows the dialog and reports the tapped button to listener. */
    public void show(ConfirmDialogListener listener) {
        setListener(listener);
        show();
        if (cancelTextColor != null) {
            getButton(BUTTON_NEGATIVE).setTextColor(cancelTextColor);
        }
    }

    private void setButtonText(int whichButton, String text) {
        setButton(whichButton, text, (dialog, which) -> {
            if (listener == null) {
                return;
            }
            if (whichButton == BUTTON_POSITIVE) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        });
    }

    /** Override the buttons that matter. */
    public static class ConfirmDialogListener {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    /** Leaves only the confirming button. */
    public void hideCancel() {
        setButton(BUTTON_NEGATIVE, null, (android.content.DialogInterface.OnClickListener) null);
    }

    /** A dialog with a title; cancelable and cancelOnTouchOutside as given. */
    public ConfirmDialog(Context context, String title, String content, String confirmText, String cancelText,
                         boolean cancelable, boolean cancelOnTouchOutside)
    {
        this(context, title, content, confirmText, cancelText);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /** The colour of the message text (applied once the dialog shows). */
    public ConfirmDialog setMessageColor(int color) {
        setOnShowListener(dialog -> {
            android.widget.TextView message = findViewById(android.R.id.message);
            if (message != null) message.setTextColor(color);
        });
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        setMessage(getContext().getText(resId));
        return this;
    }
}
