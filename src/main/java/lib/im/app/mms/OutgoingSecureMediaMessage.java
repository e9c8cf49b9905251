package lib.im.app.mms;

/**
 * A media message that goes (or went) end-to-end encrypted.
 */
public class OutgoingSecureMediaMessage extends OutgoingMediaMessage {

    public OutgoingSecureMediaMessage(OutgoingMediaMessage base) {
        super(base);
    }
}
