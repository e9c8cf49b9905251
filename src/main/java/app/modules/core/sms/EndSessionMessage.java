package app.modules.core.sms;

public class EndSessionMessage {
}
