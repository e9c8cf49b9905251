package com.beltadex.ant.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.libsignal.util.Medium;

import java.security.SecureRandom;
import java.util.List;

/**
 * Makes this device's pre-keys (one-time ones in batches, and signed ones) and keeps them, with
 * the ids of the next ones and of the active signed one, in its own private preferences.
 */
public class PreKeyUtil {

    private static final String PREFERENCES   = "signed_prekeys";
    private static final String NEXT_ID       = "next_signed_prekey_id";
    private static final String ACTIVE_ID     = "active_signed_prekey_id";
    private static final String RECORD_PREFIX = "signed_prekey_";
    private static final String NEXT_PREKEY_ID = "next_prekey_id";
    private static final String PREKEY_PREFIX  = "prekey_";
    /** One-time pre-keys made at a time. */
    private static final int    BATCH_SIZE     = 100;

    /** Makes the next batch of one-time pre-keys and stores them. */
    public static synchronized List<PreKeyRecord> generatePreKeys(Context context) {
        SharedPreferences  preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int                start       = preferences.getInt(NEXT_PREKEY_ID, 1 + new SecureRandom().nextInt(Medium.MAX_VALUE - 1));
        List<PreKeyRecord> records     = KeyHelper.generatePreKeys(start, BATCH_SIZE);
        SharedPreferences.Editor editor = preferences.edit();
        for (PreKeyRecord record : records) {
            editor.putString(PREKEY_PREFIX + record.getId(), Base64.encodeToString(record.serialize(), Base64.NO_WRAP));
        }
        int last = records.get(records.size() - 1).getId();
        editor.putInt(NEXT_PREKEY_ID, (last % (Medium.MAX_VALUE - 1)) + 1).commit();
        return records;
    }

    /**
     * Makes a signed pre-key under the next id and stores it; when {@code active} it becomes the
     * key in use at once, otherwise see {@link #setActiveSignedPreKeyId}.
     */
    public static synchronized SignedPreKeyRecord generateSignedPreKey(Context context, IdentityKeyPair identityKeyPair, boolean active) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int               id          = preferences.getInt(NEXT_ID, new SecureRandom().nextInt(Medium.MAX_VALUE));
        try {
            SignedPreKeyRecord record = KeyHelper.generateSignedPreKey(identityKeyPair, id);
            SharedPreferences.Editor editor = preferences.edit()
                    .putString(RECORD_PREFIX + id, Base64.encodeToString(record.serialize(), Base64.NO_WRAP))
                    .putInt(NEXT_ID, (id + 1) % Medium.MAX_VALUE);
            if (active) {
                editor.putInt(ACTIVE_ID, id);
            }
            editor.commit();
            return record;
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void setActiveSignedPreKeyId(Context context, int id) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(ACTIVE_ID, id).commit();
    }
}
