package shared.app.core.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A list of reasons to pick one from; the pick goes to the listener by its position.
 */
public class ReasonDialog extends AlertDialog {

    /** Told the position of the reason picked. */
    public interface OnReasonClickListener {
        void onClick(int position);
    }

    private OnReasonClickListener listener;

    public ReasonDialog(Context context, String[] reasons) {
        super(context);
        android.widget.ListView list = new android.widget.ListView(context);
        list.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_1, reasons));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onClick(position);
            dismiss();
        });
        setView(list);
    }

    public void setOnClickListener(OnReasonClickListener listener) {
        this.listener = listener;
    }
}
