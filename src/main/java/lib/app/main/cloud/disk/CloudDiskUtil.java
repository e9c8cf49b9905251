package lib.app.main.cloud.disk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * The cloud disk: the account's own encrypted message store, opened with its own password. Its
 * password screens are PswLockFirstActivity (type 3 sets the password) and PswLockCloudActivity
 * (asks for it and opens the disk).
 */
public class CloudDiskUtil {

    private static final String TAG = CloudDiskUtil.class.getSimpleName();

    private static final String SET_PASSWORD_SCREEN = "com.beltadex.ant.ui.pswlock.PswLockFirstActivity";
    private static final String UNLOCK_SCREEN       = "com.beltadex.ant.ui.pswlock.PswLockCloudActivity";
    private static final int    CLOUD_PASSWORD      = 3;

    public interface EncryptedCallback {
        /**
         * @param result      whether the state could be read
         * @param isEncrypted whether the cloud disk has its password
         * @param messageTips what to tell the user when result is false
         */
        void onResult(boolean result, boolean isEncrypted, String messageTips);
    }

    /** Tells whether the cloud disk has its password (it is set up). */
    public static void checkEncrypted(Context context, EncryptedCallback callback) {
        callback.onResult(true, PreferenceUtil.isCloudDiskEnabled(context), null);
    }

    /** Opens the screen that sets the cloud disk's password. */
    public static void openSetup(Activity activity) {
        Intent intent = new Intent().setClassName(activity, SET_PASSWORD_SCREEN);
        intent.putExtra("bundle_type", CLOUD_PASSWORD);
        start(activity, intent);
    }

    /** Opens the cloud disk (its password first), or its set-up while it has no password. */
    public static void openCloudDisk(Activity activity) {
        if (PreferenceUtil.isCloudDiskEnabled(activity)) {
            start(activity, new Intent().setClassName(activity, UNLOCK_SCREEN));
        } else {
            openSetup(activity);
        }
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "Cloud disk screen not available", e);
        }
    }
}
