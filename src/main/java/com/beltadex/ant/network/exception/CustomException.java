package com.beltadex.ant.network.exception;

import android.content.Context;
import android.text.TextUtils;

import com.beltadex.ant.R;
import com.beltadex.ant.util.ToastUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Failures of the app's own network requests, and how the user is told about them.
 */
public class CustomException extends Exception {

    /**
     * A toast for a failed request: the server's message for an {@link ApiException}, a
     * time-out notice for a time-out, else the poor-network notice. Nothing for null.
     */
    public static void tipsNetworkFailure(Context context, Throwable error) {
        if (context == null || error == null) {
            return;
        }
        if (error instanceof ApiException) {
            String message = error.getMessage();
            ToastUtil.showToast(context, context.getString(R.string.server_error_s,
                    TextUtils.isEmpty(message) ? String.valueOf(((ApiException) error).getCode()) : message));
        } else if (error instanceof SocketTimeoutException || error instanceof TimeoutException) {
            ToastUtil.showToast(context, R.string.request_timeout);
        } else {
            ToastUtil.showToast(context, R.string.app_bad_network);
        }
    }
}
