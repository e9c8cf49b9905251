package com.beltadex.ant.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.util.KeyHelper;

/**
 * This device's long-term identity key pair, kept in its own private preferences.
 */
public class IdentityKeyUtil {

    private static final String PREFERENCES       = "identity_keys";
    private static final String IDENTITY_KEY_PAIR = "identity_key_pair";

    /** The stored identity key pair; the first call makes and stores one. */
    public static synchronized IdentityKeyPair getIdentityKeyPair(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String            stored      = preferences.getString(IDENTITY_KEY_PAIR, null);
        if (stored != null) {
            try {
                return new IdentityKeyPair(Base64.decode(stored, Base64.NO_WRAP));
            } catch (InvalidKeyException | IllegalArgumentException e) {
                throw new IllegalStateException("Stored identity key is damaged", e);
            }
        }
        return generateIdentityKeys(context);
    }

    /** Makes a new identity key pair and stores it in place of the old one. */
    public static synchronized IdentityKeyPair generateIdentityKeys(Context context) {
        SharedPreferences preferences     = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        IdentityKeyPair   identityKeyPair = KeyHelper.generateIdentityKeyPair();
        preferences.edit().putString(IDENTITY_KEY_PAIR, Base64.encodeToString(identityKeyPair.serialize(), Base64.NO_WRAP)).commit();
        return identityKeyPair;
    }
}
