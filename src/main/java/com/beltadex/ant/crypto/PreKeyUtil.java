package com.beltadex.ant.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;
import org.whispersystems.libsignal.util.Medium;

import java.security.SecureRandom;

/**
 * Makes this device's signed pre-keys and keeps them, with the id of the next one and of the
 * active one, in its own private preferences.
 */
public class PreKeyUtil {

    private static final String PREFERENCES   = "signed_prekeys";
    private static final String NEXT_ID       = "next_signed_prekey_id";
    private static final String ACTIVE_ID     = "active_signed_prekey_id";
    private static final String RECORD_PREFIX = "signed_prekey_";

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
