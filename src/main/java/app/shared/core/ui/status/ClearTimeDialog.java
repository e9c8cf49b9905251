package app.shared.core.ui.status;

import android.app.TimePickerDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;

import java.util.Calendar;

/**
 * Asks when a custom status clears: one of R.array.custom_status_clear_time_values; the last
 * choice ("pick a time") then asks for the time of day (tomorrow when it has passed today).
 */
public class ClearTimeDialog {

    /** The choice: its index into ClearTimeValues, its label, and the moment picked (for -2). */
    public interface OnClickClearTimeListener {
        void onClearTimeSelected(int selectTimeId, String selectTimeValue, Calendar calendar);
    }

    private final Context context;
    private final int     selected;
    private OnClickClearTimeListener listener;

    /** selected: the index of the choice that shows checked. */
    public ClearTimeDialog(Context context, int selected) {
        this.context  = context;
        this.selected = selected;
    }

    public void setOnClickClearTimeListener(OnClickClearTimeListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = context.getResources().getStringArray(R.array.custom_status_clear_time_values);
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (dialog, which) -> {
                    dialog.dismiss();
                    if (ClearTimeValues.CLEAR_TIME_VALUES[which] == -2) {
                        pickTime(which, labels[which]);
                    } else if (listener != null) {
                        listener.onClearTimeSelected(which, labels[which], Calendar.getInstance());
                    }
                })
                .show();
    }

    private void pickTime(int which, String label) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(context, (view, hour, minute) -> {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hour);
            at.set(Calendar.MINUTE, minute);
            at.set(Calendar.SECOND, 0);
            if (at.before(Calendar.getInstance())) {
                at.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (listener != null) {
                listener.onClearTimeSelected(which, label, at);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }
}
