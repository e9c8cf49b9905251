package com.beltadex.ant.util;

import android.provider.Settings;

import androidx.core.text.BidiFormatter;

import com.beltadex.ant.ApplicationContext;

public class Constant {

    /** The page that explains calls, opened from a call message's "learn more". */
    public static final String WEB_HELP_URL = "https://www.chatapp.example/help/call";

    /** The ringtones a friend's chat starts with: the device's default sounds. */
    public static final String MESSAGE_RINGTONE = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    public static final String CALL_RINGTONE = Settings.System.DEFAULT_RINGTONE_URI.toString();

    /**
     * The server's clock for a local time, using the offset stored by the last online-status
     * send (server time minus local time).
     */
    public static long getServerTime(long localTimeMillis) {
        return localTimeMillis + PreferenceUtil.getServerTimeOffset(ApplicationContext.getInstance());
    }

    /** A person's name for use inside a sentence, kept whole whatever its writing direction. */
    public static String formatName(String name) {
        return name == null ? "" : BidiFormatter.getInstance().unicodeWrap(name);
    }

    /**
     * Whether the id is one of the server's own accounts: "1" sends the official notices, "2" is
     * the user's cloud disk.
     */
    public static boolean isSystemUser(String id) {
        return "1".equals(id) || "2".equals(id);
    }

    /** A name as shown in a conversation: trimmed, and cut to 32 characters with an ellipsis. */
    public static String formatDisplayName(String name) {
        if (name == null) return "";
        String trimmed = name.trim();
        return trimmed.length() > 32 ? trimmed.substring(0, 32) + "\u2026" : trimmed;
    }

    /** The signed-in account's number, as screens last read it. */
    public static volatile String localNumber;

    public static void updateLocalNumber(String number) {
        localNumber = number;
    }
    /** The device's default sounds, as a chat's ringtone settings store them. */
    public static final android.net.Uri DEFAULT_MESSAGE_RINGTONE = Settings.System.DEFAULT_NOTIFICATION_URI;
    public static final android.net.Uri DEFAULT_CALL_RINGTONE = Settings.System.DEFAULT_RINGTONE_URI;
}
