package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import app.main.core.ui.conversation.input.AttachmentList;
import gallery.entity.MediaEntity;

/**
 * The composer's gallery panel: keeps the media the user ticked and reports choices and previews
 * to the subclass.
 */
public class GalleryPanel extends PanelItem implements AttachmentList {

    private final List<MediaEntity> attachments = new ArrayList<>();

    public GalleryPanel(Context context, LayoutInflater inflater) {
        super(context, inflater);
    }

    /** The media ticked in the panel. */
    public List<MediaEntity> getAttachments() {
        return attachments;
    }

    @Override
    public List<MediaEntity> getMediaEntities() {
        return attachments;
    }

    public void reload() {
        attachments.clear();
    }

    public void onMediaSelected(boolean multiChoice, int selected, List<MediaEntity> mediaEntities) {
    }

    public void onMediaPreview(List<MediaEntity> mediaEntities) {
    }

    public void onSelectionChanged(int selectionCount) {
    }
}
