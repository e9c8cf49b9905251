package lib.im.app.sms;

public class OutgoingGreetingMessage {
}
