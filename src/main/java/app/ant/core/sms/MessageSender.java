package app.ant.core.sms;

public class MessageSender {
}
