package com.beltadex.ant.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Message notifications and the launcher badge.
 */
public class MessageNotifier {

    private static final String PREFS = "message_notifier";
    private static final String BADGE_COUNT = "badge_count";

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
}
