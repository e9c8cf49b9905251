package lib.im.app.mms;

public class OutgoingSecureMediaMessage {
}
