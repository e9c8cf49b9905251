/*
 * Looks up the notification manager and the vibrator from the given context's system services and
 * casts each to its type.
 */
package app.core.main.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

public class NotificationUtils {

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
