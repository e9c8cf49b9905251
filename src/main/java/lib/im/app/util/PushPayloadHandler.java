package lib.im.app.util;

public class PushPayloadHandler {
}
