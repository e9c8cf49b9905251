package com.beltadex.ant.crypto.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.beltadex.ant.log.LogUtil;

import org.whispersystems.libsignal.state.SessionRecord;

import java.io.IOException;
import java.util.Map;

/**
 * This device's Signal sessions, one record per remote address and device, kept serialized in
 * their own private preferences.
 */
public class TextSecureSessionStore {

    private static final String TAG         = TextSecureSessionStore.class.getSimpleName();
    private static final String PREFERENCES = "sessions";

    private final Context context;

    public TextSecureSessionStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Archives the current state of every session; the next message to each device starts a new one. */
    public synchronized void archiveAllSessions() {
        SharedPreferences        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor      = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                SessionRecord record = new SessionRecord(Base64.decode((String) entry.getValue(), Base64.NO_WRAP));
                record.archiveCurrentState();
                editor.putString(entry.getKey(), Base64.encodeToString(record.serialize(), Base64.NO_WRAP));
            } catch (IOException | IllegalArgumentException e) {
                LogUtil.warn(TAG, "Dropping unreadable session " + entry.getKey());
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /** Deletes the sessions with every device of the address (keys "address" or "address.device"). */
    public synchronized void deleteAllSessions(String address) {
        SharedPreferences        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor      = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.equals(address) || key.startsWith(address + ".")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
