package base.messenger.app.ui.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.beltadex.ant.R;

/**
 * Offers the ways to set the own avatar: take a photo or pick one from the gallery. The screen
 * that shows it does the work through the listener.
 */
public class AvatarPopup extends AppCompatDialog {

    public interface GroupDetailListener {
        void openGallery();

        void openCamera();
    }

    private GroupDetailListener listener;

    public AvatarPopup(Context context) {
        super(context);
    }

    public void setListener(GroupDetailListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_picker);
        findViewById(R.id.avatar_remove).setVisibility(View.GONE);
        findViewById(R.id.avatar_take_photo).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.openCamera();
        });
        findViewById(R.id.avatar_gallery).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.openGallery();
        });
        findViewById(R.id.avatar_cancel).setOnClickListener(v -> dismiss());
    }
}
