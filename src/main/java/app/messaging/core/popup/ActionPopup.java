/*
 * Builds a bottom bar in a PopupWindow whose only content is one centred TextView that serves as
 * the delete action. The constructor starts it in the empty state through setSelectedCount(0).
 * Callers then update the count as the selection changes, attach the click listener, and show the
 * bar at the bottom of the anchor's window.
 */
package app.messaging.core.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.theme.ThemeColors;

/**
 * The bar an edit mode shows under its list: one delete action, labelled with how many items are
 * selected, and disabled while none is.
 */
public class ActionPopup {

    private final Context     context;
    private final TextView    actionView;
    private final PopupWindow popupWindow;

    public ActionPopup(Context context) {
        this.context = context;
        actionView = new TextView(context);
        actionView.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels by screen density; at density 2.0 this gives 24px on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        actionView.setPadding(padding, padding, padding, padding);
        actionView.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.common_dialog_bg_color));
        popupWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setSelectedCount(0);
    }

    public void setSelectedCount(int count) {
        String label = context.getString(R.string.chat_delete_title);
        // For a count of 3 this shows the label followed by " (3)". At zero it shows the bare
        // label and disables the view, so it takes no clicks.
        actionView.setText(count > 0 ? label + " (" + count + ")" : label);
        actionView.setEnabled(count > 0);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    public void showAsDropDown(View anchor) {
        // Calling this again while the bar is visible does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
