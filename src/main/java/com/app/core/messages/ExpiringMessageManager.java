package com.app.core.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.database.DatabaseFactory;

/**
 * Deletes disappearing messages when their timer runs out. Built by ApplicationContext's deferred
 * start.
 */
public class ExpiringMessageManager {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExpiringMessageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Deletes, off the main thread, the messages whose timer has run out by now. */
    public void checkSchedule() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            long now = System.currentTimeMillis();
            DatabaseFactory.getSmsDatabase(context).deleteExpiredMessages(now);
            DatabaseFactory.getMmsDatabase(context).deleteExpiredMessages(now);
        });
    }

    /**
     * A read message with a disappearing timer: its timer starts at startedAt (ms), and it is
     * deleted once expiresIn (ms) have passed from then.
     */
    public void scheduleDeletion(String address, long dateSent, long startedAt, boolean isMms, long expiresIn) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (isMms) {
                DatabaseFactory.getMmsDatabase(context).markExpireStarted(address, dateSent, startedAt);
            } else {
                DatabaseFactory.getSmsDatabase(context).markExpireStarted(address, dateSent, startedAt);
            }
        });
        handler.postDelayed(this::checkSchedule, Math.max(0L, startedAt + expiresIn - System.currentTimeMillis()));
    }
}
