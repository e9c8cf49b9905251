package app.modules.core.sms;

import lib.im.app.sms.OutgoingMessage;

/**
 * Tells the recipient that the secure session with it was reset; it is sent, not shown.
 */
public class EndSessionMessage extends OutgoingMessage {

    public EndSessionMessage(OutgoingMessage base) {
        super(base);
    }

    @Override
    public boolean isEndSession() {
        return true;
    }
}
