package app.ant.core.ui.chat.model;

import android.net.Uri;

import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.recipients.Recipient;

/** One attachment of a chat as a preview page shows it: what, from whom, when. */
public class AttachRecord {

    public final DatabaseAttachment attachment;
    public final Recipient recipient;
    public final Uri uri;
    public final String mimeType;
    public final long date;
    public final boolean outgoing;

    public AttachRecord(DatabaseAttachment attachment, Recipient recipient, long date, boolean outgoing) {
        this.attachment = attachment;
        this.recipient = recipient;
        this.uri = attachment.getDataUri();
        this.mimeType = attachment.getContentType();
        this.date = date;
        this.outgoing = outgoing;
    }
}
