package com.beltadex.ant.service;

import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.jobmanager.PersistentAlarmListener;
import com.beltadex.ant.log.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * The daily alarm for the local backup. No backup job is in the build, so a due alarm is only
 * logged and the next one set.
 */
public class LocalBackupListener extends PersistentAlarmListener {

    private static final String TAG = LocalBackupListener.class.getSimpleName();

    private static final long INTERVAL = TimeUnit.DAYS.toMillis(1);

    public static void schedule(Context context) {
        new LocalBackupListener().onReceive(context, new Intent());
    }

    @Override
    protected long getInterval() {
        return INTERVAL;
    }

    @Override
    protected void onAlarm(Context context) {
        LogUtil.info(TAG, "Local backup due; no backup is made in this build");
    }
}
