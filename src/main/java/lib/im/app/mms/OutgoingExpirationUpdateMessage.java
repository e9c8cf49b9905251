package lib.im.app.mms;

public class OutgoingExpirationUpdateMessage {
}
