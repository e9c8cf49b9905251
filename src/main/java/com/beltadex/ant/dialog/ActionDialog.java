package com.beltadex.ant.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

/**
 * The actions a chat's action dialog offers. As the delete dialog of a message: the question, and
 * "delete for both" (the second line, when both sides can lose it) or "delete for me".
 */
public class ActionDialog {

    /** Override the actions the dialog offers. */
    public static class DialogActionListener {
        /** Clear the chat's messages but keep the chat. */
        public void onClearAction() {
        }

        /** Delete the chat. */
        public void onDeleteAction() {
        }

        /** Delete the message here and on the other side. */
        public void onDeleteBoth() {
        }

        /** Delete the message here only. */
        public void onDeleteSelf() {
        }
    }

    private final AlertDialog.Builder builder;
    private DialogActionListener listener;

    public ActionDialog(Context context, boolean canDeleteBoth, String firstLine, String secondLine) {
        String[] labels = canDeleteBoth
                ? new String[] {secondLine, context.getString(R.string.delete_for_me)}
                : new String[] {secondLine};
        builder = new AlertDialog.Builder(context)
                .setTitle(firstLine)
                .setItems(labels, (dialog, which) -> {
                    if (listener == null) {
                        return;
                    }
                    if (canDeleteBoth && which == 0) {
                        listener.onDeleteBoth();
                    } else {
                        listener.onDeleteSelf();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }
}
