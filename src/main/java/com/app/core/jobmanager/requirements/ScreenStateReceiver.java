package com.app.core.jobmanager.requirements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.events.ScreenStatusEvent;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.event.EventBusUtils;

/**
 * Receives the screen on/off broadcasts (registered at runtime: they reach no manifest receiver)
 * and passes the change to the job manager's screen provider and, as a {@link ScreenStatusEvent},
 * to the screens (a playing video pauses when the screen goes off).
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            LogUtil.debug(TAG, action);
            ScreenJobFactory.onScreenStateChanged();
            EventBusUtils.post(new ScreenStatusEvent(Intent.ACTION_SCREEN_ON.equals(action)));
        }
    }
}
