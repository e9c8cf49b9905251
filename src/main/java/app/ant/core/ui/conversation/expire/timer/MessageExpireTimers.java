package app.ant.core.ui.conversation.expire.timer;

public class MessageExpireTimers {
}
