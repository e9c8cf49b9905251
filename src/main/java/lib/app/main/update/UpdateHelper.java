package lib.app.main.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.AppLog;

import lib.app.main.ui.dialog.confirm.AppVersionHelper;

import org.whispersystems.signalservice.internal.push.UpdateInfo;
import org.whispersystems.signalservice.internal.util.JsonUtil;

/**
 * Asks the server whether a newer release of the app exists. The answer goes out as the local
 * broadcast BROARCAST_CHECK_APK_UPDATE_RESULT (extra ACTION_CHECK_APK_RESULT: the answer as JSON),
 * which the home screen turns into the update dialog.
 */
public class UpdateHelper {

    private static final String TAG = UpdateHelper.class.getSimpleName();

    /** Set while the update dialog is shown. */
    public static volatile boolean dialogShowing;

    public static void checkUpdate(Context context) {
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                UpdateInfo info = AccountManagerFactory.getAccountManager(appContext)
                                                       .checkUpdateApk(AppVersionHelper.getVersionName(appContext));
                if (info == null) {
                    return;
                }
                Intent intent = new Intent("BROARCAST_CHECK_APK_UPDATE_RESULT");
                intent.putExtra("ACTION_CHECK_APK_RESULT", JsonUtil.toJson(info));
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            } catch (Exception e) {
                AppLog.warn(TAG, "Update check failed", e);
            }
        });
    }

    /** Set once a check found a newer release; About shows its badge from it. */
    public static volatile boolean updateAvailable;
}
