package com.beltadex.ant.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.ThreadDatabase;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.view.chat.state.ChatStateManager;

import java.util.Map;

import app.core.main.util.NotificationUtils;

/**
 * Message notifications and the launcher badge.
 */
public class MessageNotifier {

    private static final String PREFS = "message_notifier";
    private static final String BADGE_COUNT = "badge_count";
    /** The channel NotificationHelper creates for messages. */
    private static final String MESSAGES_CHANNEL = "messages";
    private static final int MESSAGES_NOTIFICATION_ID = 1338;
    private static final int FRIEND_REQUEST_NOTIFICATION_ID = 1339;

    /** The conversation on screen (-1 for none); its new messages raise no notification. */
    private static volatile long visibleThread = -1;

    public static void setVisibleThread(long threadId) {
        visibleThread = threadId;
    }

    /** After a message arrived in threadId: notifies; a conversation on screen is marked read instead. */
    public static void updateNotification(Context context, long threadId) {
        if (threadId == visibleThread) {
            ChatStateManager.getInstance().markRead(context, threadId);
            return;
        }
        updateNotification(context);
    }

    /**
     * Shows how many messages are unread over all conversations, or removes the notification when
     * none are or message notifications are switched off; updates the badge. A tap opens the home
     * screen, on the conversation when all the unread messages are in one.
     */
    public static void updateNotification(Context context) {
        int unread = DatabaseFactory.getThreadDatabase(context).getUnreadCount();
        NotificationManager manager = NotificationUtils.getNotificationManager(context);
        if (unread == 0 || !PreferenceUtil.isMessageNotificationsEnabled(context)) {
            manager.cancel(MESSAGES_NOTIFICATION_ID);
        } else {
            manager.notify(MESSAGES_NOTIFICATION_ID, new NotificationCompat.Builder(context, MESSAGES_CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(unread == 1 ? "1 new message" : unread + " new messages")
                    .setNumber(unread)
                    .setContentIntent(PendingIntent.getActivity(context, 0, openIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build());
        }
        updateBadge(context, unread);
    }

    /**
     * The home screen; with the extras of its "open conversation" action (home_action 101, as the
     * app's other screens send it) when exactly one conversation has unread messages.
     */
    private static Intent openIntent(Context context) {
        Intent intent = new Intent(context, AntHomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ThreadDatabase threads = DatabaseFactory.getThreadDatabase(context);
        String only = null;
        for (Map.Entry<String, Integer> entry : threads.getUnreadCounts().entrySet()) {
            if (entry.getValue() > 0) {
                if (only != null) return intent;
                only = entry.getKey();
            }
        }
        if (only == null) return intent;
        Address address = Address.fromSerialized(only);
        long threadId = threads.getThreadIdFor(Recipient.from(context, address, false));
        ChatMessage thread = threads.getThreadRecord(threadId);
        intent.putExtra("home_action", 101);
        intent.putExtra("address", address);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("distribution_type", thread != null ? thread.getDistributionType() : ThreadDatabase.DISTRIBUTION_CONVERSATION);
        intent.putExtra("timing", System.currentTimeMillis());
        intent.putExtra("last_seen", thread != null ? thread.getLastSeen() : -1L);
        intent.putExtra("starting_position", -1);
        return intent;
    }

    /**
     * Tells the user of a friend request; text says who asked. A tap opens the new friends through
     * the home screen (home_action 102), which cancels this notification.
     */
    public static void notifyFriendRequest(Context context, String text) {
        Intent open = new Intent(context, AntHomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("home_action", 102)
                .putExtra("new_friend_notify", FRIEND_REQUEST_NOTIFICATION_ID);
        NotificationUtils.getNotificationManager(context).notify(FRIEND_REQUEST_NOTIFICATION_ID,
                new NotificationCompat.Builder(context, MESSAGES_CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(text)
                        .setContentIntent(PendingIntent.getActivity(context, FRIEND_REQUEST_NOTIFICATION_ID, open,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true)
                        .build());
    }

    /**
     * Stores the count and tells the launcher through the badge broadcast that launchers with
     * badge support listen to (count, package, launcher activity). 0 clears the badge.
     */
    public static void updateBadge(Context context, int count) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(BADGE_COUNT, count).apply();

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getClassName());
        }
        context.sendBroadcast(intent);
    }

    /** When the user last looked at a chat screen that is on screen now; -1 while none is. */
    private static volatile long activeTime = -1;

    public static void setActiveTime(long time) {
        activeTime = time;
    }


    private static final int SYSTEM_NOTIFICATION_ID = 1340;
    /** When the account last read its messages on another device (server time). */
    private static volatile long lastReadTime;

    /** Removes the message notification (its messages were dealt with elsewhere). */
    public static void clearNotifications(Context context) {
        NotificationUtils.getNotificationManager(context).cancel(MESSAGES_NOTIFICATION_ID);
    }

    /** A notice about the account itself (type 2: a friend was added), text saying what happened. */
    public static void showSystemNotification(Context context, int type, String text) {
        NotificationUtils.getNotificationManager(context).notify(SYSTEM_NOTIFICATION_ID + type,
                new NotificationCompat.Builder(context, MESSAGES_CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .build());
    }

    public static void setLastReadTime(long time) {
        lastReadTime = time;
    }

    /** Nothing is reminded of again once the messages were read. */
    public static void cancelReminder() {
        NotificationUtils.getNotificationManager(ApplicationContext.getInstance()).cancel(MESSAGES_NOTIFICATION_ID);
    }
}
