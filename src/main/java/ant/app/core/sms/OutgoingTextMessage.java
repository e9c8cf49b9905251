package ant.app.core.sms;

import com.beltadex.ant.recipients.Recipient;

import lib.im.app.sms.OutgoingMessage;

/**
 * A plain text message with nothing that expires it, from this app.
 */
public class OutgoingTextMessage extends OutgoingMessage {

    public OutgoingTextMessage(Recipient recipient, String body) {
        super(recipient, body, 0, -1, 4);
    }
}
