/*
 * Offers the user a list of avatar sources and passes the pick to a listener. The owner sets the
 * listener and the two permission flags, then calls show(). show() lists only the allowed sources,
 * with the camera first. isShowing() checks the dialog from the latest show().
 */
package shared.app.core.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;

import com.beltadex.ant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a new avatar comes from: the camera or the gallery, as far as the permissions allow.
 */
public class AvatarPopupWindow {

    /** Hears which source the user picked, and when the choice closes. */
    public interface GroupDetailListener {
        void onLoadFromCamera();

        void onPickFromGallery();

        void onAvatarPopupDismiss();
    }

    private final Activity activity;
    private GroupDetailListener listener;
    private boolean cameraAllowed;
    private boolean storageAllowed;
    private AlertDialog dialog;

    public AvatarPopupWindow(Activity activity) {
        this.activity = activity;
    }

    public void setListener(GroupDetailListener listener) {
        this.listener = listener;
    }

    public void setCameraAllowed(boolean cameraAllowed) {
        this.cameraAllowed = cameraAllowed;
    }

    public void setStorageAllowed(boolean storageAllowed) {
        this.storageAllowed = storageAllowed;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        List<String> choices = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (cameraAllowed) {
            choices.add(activity.getString(R.string.avatar_picker_take_photo));
            // Actions grow in step with choices, so the dialog's item index runs the matching
            // action; with only storage allowed, index 0 is the gallery.
            actions.add(() -> listener.onLoadFromCamera());
        }
        if (storageAllowed) {
            choices.add(activity.getString(R.string.avatar_picker_gallery));
            actions.add(() -> listener.onPickFromGallery());
        }
        // Each call builds and keeps a new dialog. The dismiss callback also runs after a pick, so
        // the listener must be set by then.
        dialog = new AlertDialog.Builder(activity)
                .setItems(choices.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .setOnDismissListener(d -> listener.onAvatarPopupDismiss())
                .show();
    }
}
