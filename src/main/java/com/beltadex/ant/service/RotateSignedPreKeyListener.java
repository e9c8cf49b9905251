/*
 * Schedules a repeating alarm through PersistentAlarmListener; each time it fires, onAlarm queues
 * a RotateSignedPreKeyJob on the app's job manager, but only once registration is complete.
 */
package com.beltadex.ant.service;

import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.jobmanager.PersistentAlarmListener;
import com.beltadex.ant.jobs.RotateSignedPreKeyJob;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.concurrent.TimeUnit;

/**
 * Every two days, replaces the signed pre-key of a device that has an account.
 */
public class RotateSignedPreKeyListener extends PersistentAlarmListener {

    /**
     * Two days in milliseconds, 172,800,000, which getInterval hands to the base class as the
     * alarm spacing.
     */
    private static final long INTERVAL = TimeUnit.DAYS.toMillis(2);

    public static void schedule(Context context) {
        new RotateSignedPreKeyListener().onReceive(context, new Intent());
    }

    @Override
    protected long getInterval() {
        return INTERVAL;
    }

    @Override
    protected void onAlarm(Context context) {
        // Without completed registration, nothing is queued on this alarm.
        if (PreferenceUtil.isRegistrationComplete(context)) {
            ApplicationContext.from(context).getJobManager().add(new RotateSignedPreKeyJob(context));
        }
    }
}
