package app.common.core.ui.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;

import java.io.IOException;

import lib.ant.core.util.DeviceInfoUtil;

/**
 * Checks, with the server, how many accounts have been used on this device: a device may hold
 * at most three.
 */
public class AccountCheckUtil {

    private static final String TAG = AccountCheckUtil.class.getSimpleName();

    /** The check passed. */
    private static final int RESULT_OK            = 0;
    /** The device holds as many accounts as it may. */
    private static final int RESULT_LIMIT_REACHED = 1;

    private static final int MAX_ACCOUNTS_PER_DEVICE = 3;

    public interface OnCheckListener {
        void onChecked(int result);
    }

    /**
     * Asks the server how many accounts have signed in on this device and tells the listener, on
     * the main thread, {@link #RESULT_LIMIT_REACHED} when the device holds three or more. When the
     * server can't be asked, the check passes (the request that follows fails on its own).
     */
    @SuppressLint("StaticFieldLeak")
    public static void checkAccountLimit(Context context, OnCheckListener listener) {
        Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    int accounts = AccountManagerFactory.createAccountManager(appContext)
                                                        .getAccountCountOfDevice(DeviceInfoUtil.getDeviceName(appContext));
                    return accounts >= MAX_ACCOUNTS_PER_DEVICE ? RESULT_LIMIT_REACHED : RESULT_OK;
                } catch (IOException e) {
                    LogUtil.warn(TAG, e);
                    return RESULT_OK;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.onChecked(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
