package picker.send.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.beltadex.ant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import gallery.entity.MediaEntity;
import gallery.ui.widget.MosaicView;

/**
 * Sends the media the user picked, after the image editor: startEdit shows the first picture in
 * the editor (a mosaic brush over the picture); "send" keeps the edited picture as the media's
 * edit copy and hands the media to sendMedias, "cancel" to onCancel.
 */
public abstract class MediaSendHelper {

    private static final int MAX_SIDE = 2048;

    private final Activity activity;

    public MediaSendHelper(Activity activity) {
        this.activity = activity;
    }

    public abstract void sendMedias(List<MediaEntity> medias);

    public abstract void onCancel();

    public void startEdit(List<MediaEntity> medias) {
        MediaEntity media = medias.get(0);
        Dialog editor = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        editor.setContentView(R.layout.image_editor);
        MosaicView image = editor.findViewById(R.id.editor_image);
        Bitmap bitmap = decode(media.getLocalPath());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
        editor.findViewById(R.id.editor_cancel).setOnClickListener(v -> {
            editor.dismiss();
            onCancel();
        });
        editor.findViewById(R.id.editor_send).setOnClickListener(v -> {
            if (bitmap != null && !image.strokes.isEmpty()) {
                try {
                    saveEdit(media, image.getImageBitmap());
                } catch (IllegalStateException e) {
                    Toast.makeText(activity, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            editor.dismiss();
            sendMedias(medias);
        });
        editor.setOnCancelListener(dialog -> onCancel());
        editor.show();
    }

    /** The picture scaled down to at most MAX_SIDE pixels a side; null when it can't be read. */
    private static Bitmap decode(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the edited picture next to the original and makes it the media's edit copy. */
    private static void saveEdit(MediaEntity media, Bitmap edited) {
        File original = new File(media.getLocalPath());
        File copy = new File(original.getParentFile(), "edit_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            edited.compress(Bitmap.CompressFormat.JPEG, 90, out);
            media.setEditPath(copy.getPath());
            media.setMimeType("image/jpeg");
        } catch (IOException e) {
            copy.delete();
            throw new IllegalStateException("edited picture not written", e);
        }
    }
}
