package app.core.main.util;

public class NotificationUtils {
}
