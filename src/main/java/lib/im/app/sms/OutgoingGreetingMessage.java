package lib.im.app.sms;

import com.beltadex.ant.recipients.Recipient;

/**
 * The greeting shown in a new friend's conversation ("we are friends now, say hello").
 */
public class OutgoingGreetingMessage extends OutgoingMessage {

    public OutgoingGreetingMessage(Recipient recipient, String body) {
        super(recipient, body, 0, -1, 0);
    }
}
