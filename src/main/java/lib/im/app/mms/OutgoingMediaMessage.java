package lib.im.app.mms;

public class OutgoingMediaMessage {
}
