package app.core.lib.storage;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;

import java.util.List;

/**
 * What the screens and jobs change on stored attachments: their transfer state and the start of
 * their expiry. The attachment table (AttachmentDatabase) is the one implementation.
 */
public interface AttachmentManager {

    /** Moves the attachment of the message to a transfer state, in the database and on the attachment. */
    void setTransferState(long messageId, Attachment attachment, int transferState);

    /** Moves the stored attachment of the message to a transfer state. */
    void updateTransferState(long messageId, AttachmentId attachmentId, int transferState);

    /** Records when the expiry of the message's attachments at these server locations started. */
    void setExpirationStarted(long messageId, List<String> attachmentLocations, long expireStarted);
}
