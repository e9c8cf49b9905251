package lib.im.app.mms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.database.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The message a reply quotes: the quoted message's timestamp and author, its text and
 * attachments, and whether the quoted message could not be found here.
 */
public class QuoteModel {

    private final long id;
    private final Address author;
    private final String text;
    private final boolean missing;
    private final List<Attachment> attachments;

    public QuoteModel(long id, Address author, String text, boolean missing, List<? extends Attachment> attachments) {
        this.id = id;
        this.author = author;
        this.text = text;
        this.missing = missing;
        this.attachments = attachments == null ? new ArrayList<>() : new ArrayList<>(attachments);
    }

    /** The quoted message's timestamp, which with its author names it. */
    public long getQuoteId() {
        return id;
    }

    public Address getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public boolean isMissing() {
        return missing;
    }

    public List<Attachment> getAttachment() {
        return attachments;
    }
}
