/*
 * show lists the encrypted choice first and the ordinary one second, and a tap maps its position
 * to a type code. The listener is read at tap time, so it can be set after show; with no listener,
 * a tap does nothing.
 */
package lib.app.main.ui.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

/**
 * Asks which kind of group to create: an encrypted group (1) or an ordinary one (0). The choice
 * goes to the EncryptListener; cancelling creates nothing.
 */
public class EncryptedGroupDialog {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ENCRYPTED = 1;

    private final Context context;
    private EncryptListener listener;

    public EncryptedGroupDialog(Context context) {
        this.context = context;
    }

    public void setOnClickEncryptedListener(EncryptListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = {
                context.getString(R.string.group_type_encrypted),
                context.getString(R.string.group_type_normal)
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.home_add_group_chat)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        // Position and code are reversed: tapping the first item (0) gives
                        // TYPE_ENCRYPTED (1), and the second (1) gives TYPE_NORMAL (0).
                        listener.onClickEncrypted(which == 0 ? TYPE_ENCRYPTED : TYPE_NORMAL);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public interface EncryptListener {
        void onClickEncrypted(int selectItem);
    }
}
