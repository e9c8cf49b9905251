package app.ant.core.mms;

/** A media message that goes end-to-end encrypted (not as an SMS). */
public class OutgoingMediaWrapper extends OutgoingMedia {

    public OutgoingMediaWrapper(OutgoingMedia base) {
        super(base);
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
