/*
 * Offers a chat's delete and clear actions as a tappable list under a title, with a cancel button.
 * The labels and their actions are fixed when the dialog is built. The listener is read only when
 * a row is tapped, so setListener may be called after construction as long as it comes before the
 * tap.
 */
package com.beltadex.ant.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks what to do with a chat: the delete action (deleteText) and, when clearText is given, the
 * clear action, as a list under the title, with the system's cancel button.
 */
public class ConfirmActionDialog {

    private final AlertDialog.Builder builder;
    private ActionDialog.DialogActionListener listener;

    public ConfirmActionDialog(Context context, String title, String deleteText, String clearText) {
        final List<String> labels = new ArrayList<>();
        // This list runs parallel to labels, index for index. For example, with an empty
        // deleteText and a clearText of "Clear", labels is ["Clear"] and this list is [false], so
        // tapping row 0 calls onClearAction. With both texts empty, the list is empty and only the
        // title and cancel are shown.
        final List<Boolean> isDelete = new ArrayList<>();
        if (!TextUtils.isEmpty(deleteText)) {
            labels.add(deleteText);
            isDelete.add(true);
        }
        if (!TextUtils.isEmpty(clearText)) {
            labels.add(clearText);
            isDelete.add(false);
        }
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // With no listener, a tap only closes the dialog.
                    if (listener == null) {
                        return;
                    }
                    if (isDelete.get(which)) {
                        listener.onDeleteAction();
                    } else {
                        listener.onClearAction();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }

    public void setListener(ActionDialog.DialogActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }
}
