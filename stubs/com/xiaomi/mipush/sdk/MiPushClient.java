// Stand-in for Xiaomi's push SDK (not served): Xiaomi's push service can't be reached here, so registering does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** Registers the app with Xiaomi's push service (no push service here: nothing is sent). */
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
