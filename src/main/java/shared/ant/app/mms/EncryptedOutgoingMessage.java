package shared.ant.app.mms;

import lib.im.app.sms.OutgoingMessage;

/**
 * A message (text or media) that goes over the encrypted push channel.
 */
public class EncryptedOutgoingMessage extends OutgoingMessage {

    public EncryptedOutgoingMessage(OutgoingMessage base) {
        super(base);
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
