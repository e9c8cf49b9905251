package core.ant.app.components.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Picks how long received files are kept (forever, a day, a week, a month). The choice is saved
 * and the listener gets the string of its summary.
 */
public class FileDestroyDialog extends Dialog {

    private static final int[] TIMES     = {0, 1, 7, 30};
    private static final int[] SUMMARIES = {R.string.file_destroy_never, R.string.file_destroy_day,
                                            R.string.file_destroy_week, R.string.file_destroy_month};

    public interface Listener {
        void onSelected(int summaryRes);
    }

    private final Listener listener;

    public FileDestroyDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    /** The summary string of a keeping time in days (0 = forever). */
    public static int getSummaryRes(int time) {
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i] == time) return SUMMARIES[i];
        }
        return SUMMARIES[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TIMES.length; i++) {
            final int index = i;
            TextView option = new TextView(getContext());
            option.setText(SUMMARIES[i]);
            option.setPadding(48, 32, 48, 32);
            option.setOnClickListener(v -> {
                PreferenceUtil.setFileDestroyTime(getContext(), TIMES[index]);
                listener.onSelected(SUMMARIES[index]);
                dismiss();
            });
            list.addView(option);
        }
        setContentView(list);
    }
}
