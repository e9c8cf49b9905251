package com.beltadex.ant.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The account's profile key (32 random bytes), which the profile is stored under on the server;
 * kept in its own private preferences. A login stores the key the server has for the account; a
 * new account gets a fresh one.
 */
public class ProfileKeyUtil {

    private static final String PREFERENCES = "profile_key";
    private static final String PROFILE_KEY = "profile_key";

    /** The stored profile key; the first call makes and stores one. */
    public static synchronized byte[] getProfileKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String            stored      = preferences.getString(PROFILE_KEY, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] profileKey = new byte[32];
        new SecureRandom().nextBytes(profileKey);
        preferences.edit().putString(PROFILE_KEY, Base64.encodeToString(profileKey, Base64.NO_WRAP)).commit();
        return profileKey;
    }

    /** The profile key in Base64. */
    public static String getProfileKeyString(Context context) {
        return Base64.encodeToString(getProfileKey(context), Base64.NO_WRAP);
    }

    /** A profile key given in Base64 (e.g. a friend's, from the server); null when there is none. */
    public static byte[] getProfileKeyBytes(String profileKey) {
        if (TextUtils.isEmpty(profileKey)) {
            return null;
        }
        try {
            return Base64.decode(profileKey, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores the account's profile key (Base64); none drops the stored one, so a fresh one is made. */
    public static synchronized void setProfileKey(Context context, String profileKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(profileKey)) {
            editor.remove(PROFILE_KEY);
        } else {
            editor.putString(PROFILE_KEY, profileKey);
        }
        editor.commit();
    }
}
