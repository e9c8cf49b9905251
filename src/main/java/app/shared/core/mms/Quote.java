/*
 * Holds a fixed record of a quoted message; the no-argument constructor gives an empty quote with
 * id 0, null author and text, not missing, no attachments and type 0.
 */
package app.shared.core.mms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.database.Address;

import java.util.Collections;
import java.util.List;

/** The message a message quotes: its id, author, text, attachments and kind. */
public class Quote {

    private final long id;
    private final Address author;
    private final String text;
    private final boolean missing;
    private final List<Attachment> attachments;
    private final int type;

    public Quote() {
        this(0, null, null, false, Collections.emptyList(), 0);
    }

    /**
     * The given list is kept as is rather than copied, so later changes to the caller's list show
     * through getAttachments.
     */
    public Quote(long id, Address author, String text, boolean missing, List<Attachment> attachments, int type) {
        this.id = id;
        this.author = author;
        this.text = text;
        this.missing = missing;
        // A null list becomes an empty one, so getAttachments never returns null.
        this.attachments = attachments == null ? Collections.emptyList() : attachments;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public Address getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    /** The quoted message is no longer there. */
    public boolean isOriginalMissing() {
        return missing;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getType() {
        return type;
    }
}
