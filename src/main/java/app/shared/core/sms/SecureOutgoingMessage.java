package app.shared.core.sms;

import com.beltadex.ant.recipients.Recipient;

import lib.im.app.sms.OutgoingMessage;

/**
 * A text message that goes over the encrypted push channel.
 */
public class SecureOutgoingMessage extends OutgoingMessage {

    public SecureOutgoingMessage(Recipient recipient, String body, long expiresIn, int clientType) {
        super(recipient, body, expiresIn, -1, clientType);
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
