package core.ant.app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.core.main.util.NotificationUtils;

/**
 * The app's notification channels. On API 26+ a channel keeps its importance, sound and vibration
 * once created, so init() creates each one only if it is not there yet.
 */
public class NotificationHelper {

    private static final String MESSAGES_CHANNEL_ID = "messages";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = NotificationUtils.getNotificationManager(context);
        if (manager.getNotificationChannel(MESSAGES_CHANNEL_ID) == null) {
            NotificationChannel messages = new NotificationChannel(MESSAGES_CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(messages);
        }
    }

    /** The recipient changed (name, mute): the shown notifications are drawn again. */
    public static void update(Context context, com.beltadex.ant.recipients.Recipient recipient) {
        com.beltadex.ant.notifications.MessageNotifier.updateNotification(context);
    }

    /** The messages channel's id. */
    public static String getMessagesChannelId(Context context) {
        return MESSAGES_CHANNEL_ID;
    }

    /** Keeps the sound message notifications play (Uri.EMPTY: none). */
    public static void setMessageRingtone(Context context, android.net.Uri ringtone) {
        context.getSharedPreferences("notification_channels", Context.MODE_PRIVATE).edit()
               .putString("message_ringtone", ringtone.toString()).apply();
    }

    /** Keeps whether message notifications vibrate. */
    public static void setMessageVibrate(Context context, boolean vibrate) {
        context.getSharedPreferences("notification_channels", Context.MODE_PRIVATE).edit()
               .putBoolean("message_vibrate", vibrate).apply();
    }
}
