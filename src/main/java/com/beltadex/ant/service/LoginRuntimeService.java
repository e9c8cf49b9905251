package com.beltadex.ant.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * Keeps the app's process running while the user is signed in, so that its connection to the
 * server (MessageRetrievalService, started here) is not cut when the app leaves the screen. Started on entering home and again when a
 * request found no connection; stopped on logout. Without a signed-in account it stops itself.
 */
public class LoginRuntimeService extends Service {

    private static final String TAG = LoginRuntimeService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!PreferenceUtil.isLoginComplete(this)) {
            LogUtil.info(TAG, "Not signed in, stopping");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        LogUtil.info(TAG, "Running while signed in");
        startService(new Intent(this, MessageRetrievalService.class));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
