package app.core.main.clouddisk.dialog;

import android.app.Activity;
import android.os.AsyncTask;

import com.beltadex.ant.R;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.libsignal.CloudDiskCipher;

import java.io.IOException;

/**
 * Sets the cloud-disk password: the server takes the token derived from the account's number and
 * the password, this device keeps the token and the message key, and the cloud disk counts as
 * set up. A null password is the "forgot" path: the cloud disk is removed on the server and its
 * keys here, so it asks for a new password. A failure is shown and the listener not told.
 */
public class PswDialogHelper {

  /** Told when the cloud disk was opened or its password set. */
  public interface Callback {
    void onSuccess();
  }

  /** Runs on the main thread once the password is set; the result is not used. */
  public interface OnUpdated {
    boolean onUpdated();
  }

  public static void updateCloudPassword(Activity activity, String password, OnUpdated listener) {
    String number = PreferenceUtil.getLocalNumber(activity);
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
      String token = password == null ? null : CloudDiskCipher.getToken(number, password);
      try {
        AccountManagerFactory.createManager(activity).setCloudDiskPassword(token);
      } catch (IOException e) {
        activity.runOnUiThread(() -> {
          ProgressDialogUtil.dismiss();
          ToastUtil.showToast(activity, R.string.network_error);
        });
        return;
      }
      PreferenceUtil.setCloudToken(activity, token == null ? "" : token);
      PreferenceUtil.setCloudKey(activity, password == null ? "" : CloudDiskCipher.getMessageKeys(number, password));
      PreferenceUtil.setCloudDiskEnabled(activity, password != null);
      activity.runOnUiThread(listener::onUpdated);
    });
  }
}
