package picker.ui.task;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gallery.entity.MediaEntity;
import picker.config.MediaPickerBuilder;

/**
 * Loads the media of a pick: keeps the items that pass the size limit, then reports them
 * (onLoaded, onResult). A missing file counts as size zero and is kept: the send reports it.
 * The subclass sends them (onSend) or drops them; complete and cancel end the task.
 */
public class MediaLoadTask {

    protected final Context context;
    protected final int mode;
    protected final List<MediaEntity> mediaEntities;
    private int selectedCount;
    private boolean multiChoice;
    private boolean finished;

    public MediaLoadTask(Context context, int mode, List<MediaEntity> mediaEntities) {
        this.context = context;
        this.mode = mode;
        this.mediaEntities = mediaEntities == null ? new ArrayList<>() : mediaEntities;
    }

    public MediaLoadTask setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        return this;
    }

    public MediaLoadTask setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
        return this;
    }

    /** Runs the load with these settings. */
    public MediaLoadTask setConfig(MediaPickerBuilder config) {
        execute(config);
        return this;
    }

    public void execute(MediaPickerBuilder config) {
        onPrepare();
        List<MediaEntity> loaded = new ArrayList<>();
        for (MediaEntity entity : mediaEntities) {
            String path = entity.getLocalPath();
            long size = path == null ? 0 : new File(path).length();
            if (config != null && config.sizeFilter != null && config.sizeFilter.accept(size)) continue;
            loaded.add(entity);
        }
        onLoaded(loaded);
        onResult(!loaded.isEmpty(), loaded);
    }

    public void onPrepare() {
    }

    public void onLoaded(List<MediaEntity> mediaList) {
    }

    public void onResult(boolean result, List<MediaEntity> media) {
    }

    public void onSend(List<MediaEntity> list) {
    }

    public void complete() {
        finish();
    }

    public void cancel() {
        finish();
    }

    public void dismiss() {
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
