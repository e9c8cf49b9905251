package picker.task.preview;

import android.content.Context;

import java.util.List;

import gallery.entity.MediaEntity;

/**
 * The preview of picked media before they are sent: the subclass sends them (onSend); complete
 * and cancel end the preview.
 */
public class MediaPreviewTask {

    protected final Context context;
    private boolean finished;

    public MediaPreviewTask(Context context) {
        this.context = context;
    }

    /** Shows the media; sending them is the user's choice (onSend). */
    public MediaPreviewTask start(List<MediaEntity> mediaEntities) {
        onPrepare();
        return this;
    }

    public void onPrepare() {
    }

    public void onSend(List<MediaEntity> mediaEntities) {
    }

    public void complete() {
        finish();
    }

    public void cancel() {
        finish();
    }

    private void finish() {
        if (finished) return;
        finished = true;
        onDismiss();
    }

    public void onDismiss() {
    }
}
