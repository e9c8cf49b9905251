/*
 * Each call to showPopup builds a new three-item dialog and passes the tapped item to the listener
 * from setGroupDetailListener, which has to be set before any tap arrives. isShowing reports on
 * the last dialog built.
 */
package app.common.core.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltadex.ant.R;

/**
 * A group avatar's menu: pick a picture, take a photo, or show the avatar.
 */
public class AvatarMenuPopup {

    public interface GroupDetailListener {
        void onPickAvatar();

        void onCaptureAvatar();

        void onShowAvatar();
    }

    private final Activity activity;
    private GroupDetailListener listener;
    /**
     * Stays null until showPopup first runs; isShowing allows for that.
     */
    private AlertDialog dialog;

    public AvatarMenuPopup(Activity activity) {
        this.activity = activity;
    }

    public void setGroupDetailListener(GroupDetailListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showPopup() {
        String[] choices = {activity.getString(R.string.avatar_picker_gallery),
                activity.getString(R.string.avatar_picker_take_photo),
                activity.getString(R.string.avatar_show)};
        dialog = new AlertDialog.Builder(activity)
                .setItems(choices, (d, which) -> {
                    // The index follows the order of the choices array: 0 is the gallery, 1 the
                    // camera, and any other index shows the avatar.
                    if (which == 0) listener.onPickAvatar();
                    else if (which == 1) listener.onCaptureAvatar();
                    else listener.onShowAvatar();
                })
                .show();
    }
}
