package app.common.core.loading;

import android.content.Context;

import com.beltadex.ant.dialog.ProgressDialogUtil;

/**
 * The "loading" dialog shown while a request runs; one at a time, like ProgressDialogUtil's.
 */
public class LoadingDialog {

    public static void show(Context context) {
        ProgressDialogUtil.show(context, false);
    }

    public static void dismiss() {
        ProgressDialogUtil.dismiss();
    }
}
