package app.main.core.ui.conversation.input;

import java.util.List;

import gallery.entity.MediaEntity;

/** The media a composer panel holds ready to send. */
public interface AttachmentList {

    List<MediaEntity> getMediaEntities();
}
