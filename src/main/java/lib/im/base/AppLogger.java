package lib.im.base;

public class AppLogger {
}
