package app.shared.core.ui.widget.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.beltadex.ant.R;

/**
 * The menu of a message that failed to send, anchored at its bubble: 1 delete, 2 resend it,
 * 3 resend all the failed messages of the conversation (when there are several), 4 why it was
 * not sent (when that can be told).
 */
public class MultiSelectMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(int itemId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final int failedCount;
    private final boolean showFailureInfo;
    private OnItemSelectedListener listener;
    private OnDismissListener dismissListener;
    private PopupMenu popupMenu;

    public MultiSelectMenu(Activity activity, int failedCount, boolean showFailureInfo) {
        this.activity = activity;
        this.failedCount = failedCount;
        this.showFailureInfo = showFailureInfo;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Builds the menu at the anchor; a null gravity places it the default way. */
    public void setAnchor(View list, View anchor, Integer gravity) {
        popupMenu = new PopupMenu(activity, anchor, gravity == null ? Gravity.NO_GRAVITY : gravity);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 2, 0, R.string.message_action_resend);
        if (failedCount > 1) {
            menu.add(0, 3, 0, activity.getString(R.string.message_action_resend_all, failedCount));
        }
        if (showFailureInfo) {
            menu.add(0, 4, 0, R.string.message_action_failure_info);
        }
        menu.add(0, 1, 0, R.string.message_action_delete);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onItemSelected(item.getItemId());
            }
            return true;
        });
        popupMenu.setOnDismissListener(menuView -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public void show() {
        if (popupMenu != null) {
            popupMenu.show();
        }
    }
}
