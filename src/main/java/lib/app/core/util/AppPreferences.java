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

    public static String getTwoStepVerifyEmail(Context context) {
        return PreferenceUtil.getStepVerificationEmail(context);
    }

    public static void setTwoStepVerifyEmail(Context context, String email) {
        PreferenceUtil.setStepVerificationEmail(context, email);
    }

    public static String getTwoStepVerifyPhone(Context context) {
        return PreferenceUtil.getStepVerificationMobile(context);
    }

    public static void setTwoStepVerifyPhone(Context context, String phone) {
        PreferenceUtil.setStepVerificationMobile(context, phone);
    }

    public static String getTwoStepVerifyCountryCode(Context context) {
        return PreferenceUtil.getStepVerificationMobileCountryCode(context);
    }

    public static void setTwoStepVerifyCountryCode(Context context, String countryCode) {
        PreferenceUtil.setStepVerificationMobileCountryCode(context, countryCode);
    }

    public static void setTwoStepVerifyEnabled(Context context, boolean enabled) {
        PreferenceUtil.setStepVerification(context, enabled);
    }
}
