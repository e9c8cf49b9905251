package app.main.core.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.beltadex.ant.R;

/**
 * Offers the ways to change a profile photo: take one with the camera, pick one from the gallery,
 * or (when there is one to remove) go back to the default picture. The screen that shows the
 * dialog does the work through the listener.
 */
public class AvatarPickerDialog extends AppCompatDialog {

    public interface GroupDetailListener {
        /** The camera was chosen; the screen asks for the camera permission, then captures. */
        void requestCameraPermission();

        /** The gallery was chosen; the screen asks for the storage permission, then picks. */
        void requestGalleryPermission();

        /** Removal was chosen; the screen shows the profile's default picture again. */
        void loadRecipientProfile();
    }

    private GroupDetailListener listener;
    private boolean             avatarRemovable;

    public AvatarPickerDialog(Context context) {
        super(context);
    }

    public void setListener(GroupDetailListener listener) {
        this.listener = listener;
    }

    /** Whether the remove option is offered; set before the dialog is shown. */
    public void setAvatarRemovable(boolean avatarRemovable) {
        this.avatarRemovable = avatarRemovable;
    }

    public void showDialog() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_picker);
        findViewById(R.id.avatar_remove).setVisibility(avatarRemovable ? View.VISIBLE : View.GONE);
        findViewById(R.id.avatar_take_photo).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.requestCameraPermission();
        });
        findViewById(R.id.avatar_gallery).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.requestGalleryPermission();
        });
        findViewById(R.id.avatar_remove).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.loadRecipientProfile();
        });
        findViewById(R.id.avatar_cancel).setOnClickListener(v -> dismiss());
    }
}
