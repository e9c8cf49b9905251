/*
 * Builds a single-choice list whose labels come from ExpireTimeFormatter, one per timer. The row
 * for the current timer is pre-checked. Cancel closes the dialog without telling the listener.
 */
package app.base.core.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

import lib.im.app.util.ExpireTimeFormatter;

/**
 * Lets the user choose a disappearing-message timer, from off to one week, with the current one
 * checked. Choosing one closes the dialog and hands the timer in seconds to the listener.
 */
public class ExpireTimerDialog {

    /**
     * The values are in seconds. Row index i shows and returns TIMERS[i].
     */
    private static final int[] TIMERS = {0, 5, 10, 30, 60, 5 * 60, 30 * 60, 60 * 60, 6 * 60 * 60,
            12 * 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60};

    private final Context         context;
    private final int             currentSeconds;
    private       OnClickListener listener;

    public ExpireTimerDialog(Context context, int currentSeconds) {
        this.context        = context;
        this.currentSeconds = currentSeconds;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels  = new String[TIMERS.length];
        int      checked = -1;
        for (int i = 0; i < TIMERS.length; i++) {
            labels[i] = ExpireTimeFormatter.format(context, TIMERS[i]);
            // A negative current value counts as off (0). A value not in the list, such as 120,
            // leaves checked at -1, so no row is checked.
            if (TIMERS[i] == Math.max(currentSeconds, 0)) checked = i;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.ExpireTimer_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // The dialog closes before the listener runs. With no listener set, the choice
                    // only closes the dialog.
                    dialog.dismiss();
                    if (listener != null) listener.onClick(TIMERS[which]);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnClickListener {
        void onClick(int expirationSeconds);
    }
}
