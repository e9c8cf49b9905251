package app.core.main.clouddisk.dialog;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.libsignal.CloudDiskCipher;

/**
 * Sets the cloud-disk password: the token and message key derived from the account's number and
 * the password are kept on this device, and the cloud disk counts as set up. A null password is
 * the "forgot" path: the keys are dropped, so the cloud disk asks for a new password.
 */
public class PswDialogHelper {

  /** Told when the cloud disk was opened or its password set. */
  public interface Callback {
    void onSuccess();
  }

  /** Runs on the main thread once the password is stored; the result is not used. */
  public interface OnUpdated {
    boolean onUpdated();
  }

  public static void updateCloudPassword(Activity activity, String password, OnUpdated listener) {
    String number = PreferenceUtil.getLocalNumber(activity);
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
      if (password == null) {
        PreferenceUtil.setCloudToken(activity, "");
        PreferenceUtil.setCloudKey(activity, "");
        PreferenceUtil.setCloudDiskEnabled(activity, false);
      } else {
        PreferenceUtil.setCloudToken(activity, CloudDiskCipher.getToken(number, password));
        PreferenceUtil.setCloudKey(activity, CloudDiskCipher.getMessageKeys(number, password));
        PreferenceUtil.setCloudDiskEnabled(activity, true);
      }
      activity.runOnUiThread(listener::onUpdated);
    });
  }
}
