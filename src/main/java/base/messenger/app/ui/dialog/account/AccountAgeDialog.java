/*
 * Builds a single-choice list with one label per entry of MONTHS and checks the row whose length
 * in milliseconds equals the stored lifetime. Tapping a row writes that row's length back and
 * closes the dialog. A stored value that matches no row leaves every row unchecked.
 */
package base.messenger.app.ui.dialog.account;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Lets the user pick how long the account may stay unused before it is deleted: 1, 3, 6 or 12
 * months (of 30 days). The choice is kept as the account's lifetime.
 */
public class AccountAgeDialog extends AlertDialog {

    private static final int[]  MONTHS    = { 1, 3, 6, 12 };
    /**
     * 30 days is 2,592,000,000 ms, which is past the int range, so the 30L literal keeps the whole
     * product in long.
     */
    private static final long   MONTH_MS  = 30L * 24 * 60 * 60 * 1000;

    public AccountAgeDialog(Context context) {
        super(context);
        setTitle(R.string.account_age_title);
        String[] labels  = new String[MONTHS.length];
        int      checked = -1;
        long     current = PreferenceUtil.getAccountLifetimeMillis(context);
        for (int i = 0; i < MONTHS.length; i++) {
            labels[i] = context.getString(R.string.account_age_months, (long) MONTHS[i]);
            // Only an exact match checks a row: 3 months is 7,776,000,000 ms, and any other stored
            // value leaves checked at -1.
            if (current == MONTHS[i] * MONTH_MS) checked = i;
        }
        int selected = checked;
        android.widget.ListView list = new android.widget.ListView(context);
        list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        if (selected >= 0) list.setItemChecked(selected, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Stores the same product the constructor compares against, so the dialog checks this
            // row when it is opened again.
            PreferenceUtil.setAccountLifetimeMillis(context, MONTHS[position] * MONTH_MS);
            dismiss();
        });
        setView(list);
    }
}
