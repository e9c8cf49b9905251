package core.ant.app.notifications;

public class NotificationHelper {
}
