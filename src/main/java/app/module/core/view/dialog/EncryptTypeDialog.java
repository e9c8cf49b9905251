/*
 * Shows a two-item list dialog for choosing a new group's type and reports the choice to the
 * listener as an EncryptedGroupDialog type constant. The listener may be set any time before a
 * tap. Without one, a tap only closes the dialog, and cancel reports nothing.
 */
package app.module.core.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.beltadex.ant.R;

import lib.app.main.ui.widget.EncryptedGroupDialog;

/**
 * The kind of group to create: encrypted or normal.
 */
public class EncryptTypeDialog {

    public interface OnClickEncryptedListener {
        /** encryptType: EncryptedGroupDialog.TYPE_ENCRYPTED or TYPE_NORMAL. */
        void onClickEncrypted(int encryptType);
    }

    private final Context context;
    private OnClickEncryptedListener listener;

    public EncryptTypeDialog(Context context) {
        this.context = context;
    }

    public void setOnClickEncryptedListener(OnClickEncryptedListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = {context.getString(R.string.group_type_encrypted), context.getString(R.string.group_type_normal)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.home_add_group_chat)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        // which is the index of the tapped item in items: 0 is the encrypted
                        // label, and the only other value, 1, is the normal one.
                        listener.onClickEncrypted(which == 0 ? EncryptedGroupDialog.TYPE_ENCRYPTED : EncryptedGroupDialog.TYPE_NORMAL);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
