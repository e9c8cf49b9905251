/*
 * Shows a plain list of three notification-preview choices, built in code with no layout file.
 * Each tap stores that option's mode through PreferenceUtil and closes the dialog. The chosen mode
 * is not passed back, so the preference is the only place it appears.
 */
package core.ant.app.components.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.PreviewMode;

/**
 * Picks what a message notification shows: detailed, normal or nothing. The choice is saved
 * before the dialog closes.
 */
public class PreviewModeDialog extends Dialog {

    /**
     * MODES and LABELS are parallel: index i pairs a mode with its label, so both arrays must keep
     * the same order and length.
     */
    private static final String[] MODES  = {PreviewMode.DETAILED, PreviewMode.NORMAL, PreviewMode.HIDDEN};
    private static final int[]    LABELS = {R.string.detailed, R.string.normal, R.string.not_show};

    public PreviewModeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < MODES.length; i++) {
            // Copied into a final local so each click listener saves its own row's mode, not the
            // loop's last value.
            final String mode = MODES[i];
            TextView option = new TextView(getContext());
            option.setText(LABELS[i]);
            option.setPadding(48, 32, 48, 32);
            option.setOnClickListener(v -> {
                // The mode is saved before dismiss(), so it is stored by the time the dialog has
                // closed.
                PreferenceUtil.setPreviewMode(getContext(), mode);
                dismiss();
            });
            list.addView(option);
        }
        setContentView(list);
    }
}
