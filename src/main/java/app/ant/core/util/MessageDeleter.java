package app.ant.core.util;

import android.content.Context;

import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.AttachmentDatabase;
import com.beltadex.ant.database.DatabaseFactory;

import java.util.List;

/** Deletes parts of stored messages. */
public class MessageDeleter {

    /**
     * Deletes the message's attachments whose server location is in the list (their files go
     * too); the message itself stays.
     */
    public static void deleteAttachments(Context context, long messageId, List<String> attachmentLocations) {
        if (attachmentLocations == null || attachmentLocations.isEmpty()) return;
        AttachmentDatabase database = DatabaseFactory.getAttachmentDatabase(context);
        for (DatabaseAttachment attachment : database.getAttachmentsForMessage(messageId)) {
            if (attachmentLocations.contains(attachment.getLocation())) {
                database.deleteAttachment(attachment.getAttachmentId());
            }
        }
    }

    /**
     * Deletes the attachment (and its file); its message goes too once it has no attachment left.
     */
    public static void delete(Context context, DatabaseAttachment attachment) {
        AttachmentDatabase database = DatabaseFactory.getAttachmentDatabase(context);
        database.deleteAttachment(attachment.getAttachmentId());
        if (database.getAttachmentsForMessage(attachment.getMmsId()).isEmpty()) {
            DatabaseFactory.getMmsDatabase(context).delete(attachment.getMmsId());
        }
    }
}
