// Stand-in for Huawei's push SDK (not served): the receiver the SDK's intents reach, turned into its callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's Huawei push receiver (declared in the manifest). The push service's intents arrive
 * here: a token ("com.huawei.android.push.intent.REGISTRATION", extra "device_token"), a
 * pass-through message ("com.huawei.android.push.intent.RECEIVE", extra "msg_data" bytes) and a
 * notification event ("com.huawei.android.push.intent.CLICK", extra "event_type" an Event name);
 * each is handed to its callback with the intent's extras.
 */
public class PushReceiver extends BroadcastReceiver {

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP }

    public static final String ACTION_TOKEN   = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT   = "com.huawei.android.push.intent.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_EVENT.equals(intent.getAction())) {
            onEvent(context, Event.valueOf(extras.getString("event_type")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
