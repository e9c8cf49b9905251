package lib.im.app.sms;

import com.beltadex.ant.recipients.Recipient;

/**
 * A notice in a conversation about a control message (an UpdateTypeMessage as JSON, e.g. "took a
 * screenshot").
 */
public class OutgoingUpdateTypeMessage extends OutgoingMessage {

    public OutgoingUpdateTypeMessage(Recipient recipient, String updateTypeJson) {
        super(recipient, updateTypeJson, 0, -1, 0);
    }
}
