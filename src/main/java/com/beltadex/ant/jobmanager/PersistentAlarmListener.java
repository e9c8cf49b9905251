package com.beltadex.ant.jobmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * A receiver woken by AlarmManager at a fixed interval. The time of its next alarm is stored, so
 * scheduling again (at each start of the app, or after a reboot) keeps the interval instead of
 * starting it over. The first scheduling only sets the alarm.
 */
public abstract class PersistentAlarmListener extends BroadcastReceiver {

    private static final String PREFERENCES = "alarm_listeners";

    /** Time between two alarms, in milliseconds. */
    protected abstract long getInterval();

    /** The listener's work, when its alarm is due. */
    protected abstract void onAlarm(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences   = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String            key           = getClass().getName();
        long              scheduledTime = preferences.getLong(key, 0);
        long              now           = System.currentTimeMillis();

        if (now >= scheduledTime) {
            if (scheduledTime != 0) {
                onAlarm(context);
            }
            scheduledTime = now + getInterval();
            preferences.edit().putLong(key, scheduledTime).apply();
        }

        int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()), flags);
        AlarmManager  alarmManager  = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime, pendingIntent);
    }
}
