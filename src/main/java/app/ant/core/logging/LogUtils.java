package app.ant.core.logging;

public class LogUtils {
}
