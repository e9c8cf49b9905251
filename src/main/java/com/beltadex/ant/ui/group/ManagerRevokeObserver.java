/*
 * Receives the result of a revoke request started by MemberActionCallback on the main thread. On
 * completion it dismisses the progress dialog, clears the member's manager flag in memory and has
 * the activity rebind its rows so the badge disappears. On error it dismisses the dialog and shows
 * a toast chosen by exception type.
 */
package com.beltadex.ant.ui.group;

import com.beltadex.ant.R;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;
import com.beltadex.ant.dialog.ProgressDialogUtil;

import java.util.concurrent.TimeoutException;

import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;

public class ManagerRevokeObserver extends ResultObserver {
    public final MemberActionCallback callback;

    public ManagerRevokeObserver(MemberActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        ProgressDialogUtil.dismiss();
        // Only the in-memory flag is changed here; rebinding reads it to hide the manager badge.
        callback.recipient.group_manager = false;
        callback.activity.refreshMembers();
    }

    @Override public void onError(Throwable error) {
        ProgressDialogUtil.dismiss();
        if(error instanceof TimeoutException) {
            ToastUtil.showToast(callback.activity, R.string.request_timeout);
        } else if (error instanceof PushNetworkException) {
            ToastUtil.showToast(callback.activity, R.string.request_failed);
        } else if (error instanceof PermissionDeniedException) {
            ToastUtil.showToast(callback.activity, R.string.group_no_permission);
        } else if (error instanceof ServiceErrorException) {
            // Server errors show their message inside the format string; any type not matched
            // above gets the generic failure toast.
            ToastUtil.showToast(callback.activity, String.format(callback.activity.getString(R.string.server_error_s), error.getMessage()));
        } else {
            ToastUtil.showToast(callback.activity, R.string.operation_failed);
        }
    }

}
