package base.messenger.app.progress;

import android.content.Context;

import com.beltadex.ant.dialog.ProgressDialogUtil;

/**
 * The progress dialog shown while a request runs; one at a time, like ProgressDialogUtil's.
 */
public class ProgressDialogHelper {

    public static void show(Context context, boolean cancelable) {
        ProgressDialogUtil.show(context, cancelable);
    }

    public static void dismiss() {
        ProgressDialogUtil.dismiss();
    }
}
