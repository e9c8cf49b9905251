/*
 * Asks the user to pick a privacy mode from two list items and reports the pick to the callback
 * set through the chainable setCallback().
 */
package shared.app.core.ui.popup;

import android.app.AlertDialog;
import android.content.Context;

import com.beltadex.ant.R;

/**
 * The choice of a new group's privacy mode: public (up to 100 members) or private (up to 500).
 */
public class PrivacyModeDialog {

    public interface PrivacyModeCallback {
        void onPublic();

        void onPrivate();
    }

    private final Context context;
    private PrivacyModeCallback callback;

    public PrivacyModeDialog(Context context) {
        this.context = context;
    }

    public PrivacyModeDialog setCallback(PrivacyModeCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setItems(new String[] {context.getString(R.string.privacy_public_desc), context.getString(R.string.privacy_private_des)},
                        (d, which) -> {
                            // Index 0 is the public item, so any other index (here only 1) means
                            // private. A callback must be set before the user picks.
                            if (which == 0) callback.onPublic();
                            else callback.onPrivate();
                        })
                .show();
    }
}
