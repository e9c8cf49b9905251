package app.core.main.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
