package lib.im.app.mms;

import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;

import java.util.Collections;

/**
 * The notice that this account (on another device) changed how long a conversation's messages
 * last; body says so, expiresIn is the new time (ms).
 */
public class OutgoingExpirationUpdateMessage extends OutgoingSecureMediaMessage {

    public OutgoingExpirationUpdateMessage(Recipient recipient, String body, long sentTimeMillis, long expiresIn,
                                           String msgUUID, int clientType)
    {
        super(new OutgoingMediaMessage(recipient, body, Collections.emptyList(), sentTimeMillis, -1, expiresIn, 2,
                                       null, Collections.emptyList(), msgUUID, clientType, SlideDeck.DataType.Normal));
    }
}
