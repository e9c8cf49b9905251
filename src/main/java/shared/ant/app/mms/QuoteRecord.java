package shared.ant.app.mms;

/**
 * The message an outgoing message quotes, as the conversation's quote bar holds it.
 */
public class QuoteRecord extends app.shared.core.mms.Quote {

    public QuoteRecord(long id, com.beltadex.ant.database.Address author, String text, boolean missing,
                       java.util.List<com.beltadex.ant.attachments.Attachment> attachments, int type) {
        super(id, author, text, missing, attachments, type);
    }
}
