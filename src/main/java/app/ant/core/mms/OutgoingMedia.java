package app.ant.core.mms;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;

import java.util.List;

import lib.im.app.sms.OutgoingMessage;
import shared.ant.app.mms.QuoteRecord;

/** A media message the user sends: its slides, text, expiry, quote and shared contacts. */
public class OutgoingMedia extends OutgoingMessage {

    private String stickerEmoji;

    /**
     * distributionType: how a group message is spread (0: the default); the media message has no
     * parent message.
     */
    public OutgoingMedia(Recipient recipient, SlideDeck slideDeck, String body, long sentTimeMillis, int subscriptionId,
                         long expiresIn, int distributionType, QuoteRecord quote, List<Contact> contacts,
                         String messageUuid, int clientType, SlideDeck.DataType dataType)
    {
        super(recipient, slideDeck, body, sentTimeMillis, subscriptionId, expiresIn, null, quote, contacts,
              messageUuid, clientType, dataType);
    }

    protected OutgoingMedia(OutgoingMedia base) {
        super(base);
        this.stickerEmoji = base.stickerEmoji;
    }

    public void setStickerEmoji(String stickerEmoji) {
        this.stickerEmoji = stickerEmoji;
    }
}
