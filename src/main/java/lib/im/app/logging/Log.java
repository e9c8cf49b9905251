package lib.im.app.logging;

public class Log {
}
