package support.core.app.util;

public class DebugLogger {
}
