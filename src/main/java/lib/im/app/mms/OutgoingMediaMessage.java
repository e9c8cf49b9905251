/*
 * Carries one outgoing media message as data. The full constructor stores every argument as given,
 * with no copying of lists and no null checks. The protected copy constructor lets subclasses such
 * as OutgoingSecureMediaMessage take over an existing message field for field. The emoji and
 * forward fields can be changed and are filled after construction.
 */
package lib.im.app.mms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;

import java.util.List;

/**
 * A media message this account sends (or sent from another device): to whom, the text, the
 * attachments, when, how long it lasts, the quote, the shared contacts, its uuid, and who it was
 * forwarded from.
 */
public class OutgoingMediaMessage {

    private final Recipient          recipient;
    private final String             body;
    private final List<Attachment>   attachments;
    private final long               sentTimeMillis;
    private final int                subscriptionId;
    private final long               expiresIn;
    private final int                distributionType;
    private final QuoteModel         quote;
    private final List<Contact>      sharedContacts;
    private final String             msgUUID;
    private final int                clientType;
    private final SlideDeck.DataType dataType;
    /**
     * These three start null; only their setters or the copy constructor fill them.
     */
    private String emoji;
    private String relayBy;
    private String relayId;

    public OutgoingMediaMessage(Recipient recipient, String body, List<Attachment> attachments, long sentTimeMillis,
                                int subscriptionId, long expiresIn, int distributionType, QuoteModel quote,
                                List<Contact> sharedContacts, String msgUUID, int clientType, SlideDeck.DataType dataType)
    {
        this.recipient        = recipient;
        this.body             = body;
        // The list is kept by reference, so later changes by the caller show through
        // getAttachments.
        this.attachments      = attachments;
        this.sentTimeMillis   = sentTimeMillis;
        this.subscriptionId   = subscriptionId;
        this.expiresIn        = expiresIn;
        this.distributionType = distributionType;
        this.quote            = quote;
        // Also kept by reference, and a null list stays null here, unlike the incoming message,
        // which substitutes an empty list.
        this.sharedContacts   = sharedContacts;
        this.msgUUID          = msgUUID;
        this.clientType       = clientType;
        this.dataType         = dataType;
    }

    /**
     * Builds the copy with the main constructor, so the lists end up shared with base rather than
     * copied.
     */
    protected OutgoingMediaMessage(OutgoingMediaMessage base) {
        this(base.recipient, base.body, base.attachments, base.sentTimeMillis, base.subscriptionId, base.expiresIn,
             base.distributionType, base.quote, base.sharedContacts, base.msgUUID, base.clientType, base.dataType);
        // Set after the this(...) call because the main constructor has no parameters for these
        // three; without these lines a copied message would lose its sticker and forward details.
        this.emoji   = base.emoji;
        this.relayBy = base.relayBy;
        this.relayId = base.relayId;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public String getBody() {
        return body;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public long getSentTimeMillis() {
        return sentTimeMillis;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public QuoteModel getQuote() {
        return quote;
    }

    public List<Contact> getSharedContacts() {
        return sharedContacts;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getRelayBy() {
        return relayBy;
    }

    public void setRelayBy(String relayBy) {
        this.relayBy = relayBy;
    }

    public String getRelayId() {
        return relayId;
    }

    public void setRelayId(String relayId) {
        this.relayId = relayId;
    }
}
