package com.beltadex.ant.crypto;

import android.content.Context;

import com.beltadex.ant.crypto.storage.TextSecureSessionStore;

/**
 * Operations on this device's Signal sessions with other devices.
 */
public class SessionUtil {

    /**
     * Archives every session: a device that registers again with a new registration id starts
     * each conversation with a new session.
     */
    public static void archiveAllSessions(Context context) {
        new TextSecureSessionStore(context).archiveAllSessions();
    }
}
