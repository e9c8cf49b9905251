package app.core.main.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltadex.ant.R;

/** Picks the kind of a lock password: option 1 six digits, option 2 four digits. */
public class PswOptionDialog {

    public interface OnOptionSelected {
        void onSelected(int option);
    }

    public static void show(Activity activity, OnOptionSelected listener) {
        String[] options = {activity.getString(R.string.psw_lock_option_six), activity.getString(R.string.psw_lock_option_four)};
        new AlertDialog.Builder(activity)
                .setItems(options, (dialog, which) -> listener.onSelected(which == 0 ? 1 : 2))
                .show();
    }
}
