package lib.app.core.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.internal.push.CustomStatus;

/**
 * The account values the chat list rows read: the user's own number and name, the statuses of
 * friends and the VIP membership, from the app's default SharedPreferences.
 */
public class AppPreferences {

    private static final String VIP_INFO = "vip_info";

    public static String getLocalNumber(Context context) {
        return PreferenceUtil.getLocalNumber(context);
    }

    public static String getProfileName(Context context) {
        return PreferenceUtil.getProfileName(context);
    }

    public static CustomStatus getCustomStatus(Context context, String number) {
        return PreferenceUtil.getCustomStatus(context, number);
    }

    /** The account's VIP membership info as sent by the server; empty for a regular account. */
    public static String getVipInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(VIP_INFO, "");
    }
}
