/*
 * Holds one received media message as data built from the push service's optional fields, plus
 * four extras (uuid, sticker JSON, forward sender and forward id) that are set after construction.
 * The constructor unwraps each Optional into a plain value. An absent or null body, group or quote
 * becomes null, and absent contacts become an empty list. Attachment pointers become Attachment
 * objects through PointerAttachment.forPointers. Everything else is read back through plain
 * getters.
 */
package lib.im.app.mms;

import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.PointerAttachment;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.mms.SlideDeck;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;

import java.util.Collections;
import java.util.List;

/**
 * A media message another user (or a system account) sent: who from which device, when sent and
 * taken by the server, how long it lasts (or whether it only changes that time), the text, the
 * group it is in, the attachments still on the server, the quote, the shared contacts, and who it
 * was forwarded from.
 */
public class IncomingMediaMessage {

    private final Address            from;
    private final long               sentTimeMillis;
    private final long               serverTimeMillis;
    private final long               expiresIn;
    private final boolean            expirationUpdate;
    private final String             body;
    private final String             groupId;
    private final List<Attachment>   attachments;
    private final QuoteModel         quote;
    private final List<Contact>      sharedContacts;
    private final int                senderDeviceId;
    private final int                clientType;
    private final SlideDeck.DataType dataType;
    /**
     * The constructor does not set these four; they stay null until their setters run.
     */
    private String msgUUID;
    private String emoji;
    private String relayBy;
    private String relayId;

    public IncomingMediaMessage(Address from, long sentTimeMillis, long serverTimeMillis, int subscriptionId,
                                long expiresIn, boolean expirationUpdate, Optional<String> relay, Optional<String> body,
                                Optional<SignalServiceGroup> group, Optional<List<SignalServiceAttachment>> attachments,
                                Optional<QuoteModel> quote, Optional<List<Contact>> sharedContacts, int senderDeviceId,
                                int clientType, SlideDeck.DataType dataType)
    {
        this.from             = from;
        this.sentTimeMillis   = sentTimeMillis;
        this.serverTimeMillis = serverTimeMillis;
        this.expiresIn        = expiresIn;
        this.expirationUpdate = expirationUpdate;
        // A null Optional is treated like an absent one, so body is null in both cases.
        this.body             = body == null ? null : body.orNull();
        // Only the group's id is kept; a null or absent group both leave groupId null.
        this.groupId          = group != null && group.isPresent() ? group.get().getGroupId() : null;
        // A null Optional is replaced by absent before the call, so forPointers is never handed
        // null.
        this.attachments      = PointerAttachment.forPointers(attachments == null ? Optional.<List<SignalServiceAttachment>>absent() : attachments);
        this.quote            = quote == null ? null : quote.orNull();
        // Absent or null contacts become an immutable empty list, so callers can loop without a
        // null check but must not add to it. A present list is kept as given, not copied.
        this.sharedContacts   = sharedContacts != null && sharedContacts.isPresent() ? sharedContacts.get() : Collections.<Contact>emptyList();
        this.senderDeviceId   = senderDeviceId;
        this.clientType       = clientType;
        this.dataType         = dataType;
    }

    public Address getFrom() {
        return from;
    }

    /**
     * The time on the sender's clock, kept apart from the server's time.
     */
    public long getSentTimeMillis() {
        return sentTimeMillis;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public boolean isExpirationUpdate() {
        return expirationUpdate;
    }

    public String getBody() {
        return body;
    }

    /** The group it was sent in; null for a message to this account alone. */
    public String getGroupId() {
        return groupId;
    }

    public List<Attachment> getAttachments() {
        return attachments;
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

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public String getEmoji() {
        return emoji;
    }

    /** The sticker or emoji it carries, as JSON ("" for none). */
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
