/*
 * Handles Huawei push callbacks for the app. A data message is decoded as JSON into PushData, and
 * when its number matches the locally stored number a PushNotificationReceiveJob is queued. A new
 * token is uploaded to the server on a background thread, and only a successful upload records the
 * token state in preferences. Opening a notification, or clicking its button, clears all of the
 * app's notifications and logs the extra "pushMsg" value.
 */
package com.beltadex.ant.hwpush;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.beans.PushData;
import com.beltadex.ant.jobs.PushNotificationReceiveJob;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.util.JsonUtil;

public class HmsMessageReceiver extends PushReceiver {

    /**
     * Queues the job on the application's job manager instead of doing the work inside the
     * receiver callback.
     */
    private void handleReceivedNotification(Context context) {
        ApplicationContext.from(context).getJobManager().add(new PushNotificationReceiveJob(context));
    }

    @Override
    public void onEvent(Context content, Event event, Bundle extras) {
        // Both the opened and the button-click events clear every notification the app is showing,
        // not only the one that was tapped.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            ((NotificationManager) content.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            String notifyMsg = extras.getString("pushMsg");
            showPushMessage("HMSreceive extented notification message: " + notifyMsg);
        }
        // Super is called for every event, including those not handled above.
        super.onEvent(content, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            LogUtil.info("onPushMsg",content);
            // A payload that fails to parse raises IOException, which is caught below, so a
            // malformed message is only printed and dropped.
            PushData data = JsonUtil.fromJson(content, PushData.class);
            String localNumber = PreferenceUtil.getLocalNumber(ApplicationContext.getInstance());
            // TextUtils.equals is null-safe, so when the stored number and the payload number are
            // both null the job is still queued.
            if (TextUtils.equals(localNumber, data.getNumber())) {
                handleReceivedNotification(ApplicationContext.getInstance());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every path returns false, whether or not a job was queued.
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged; sendTokenToServer uses just the token.
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，belongId = " + belongId;
        sendTokenToServer(token);
        showPushMessage(content);
    }

    @SuppressLint("StaticFieldLeak")
    public void sendTokenToServer(final String token) {
        // If the token is empty or no local number is stored yet, nothing is uploaded and no
        // preference is written here.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()))) {
            // Runs on THREAD_POOL_EXECUTOR, so the upload can overlap other AsyncTasks instead of
            // waiting on the default serial queue.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                public Boolean doInBackground(Void... params) {
                    SignalServiceAccountManager signalServiceAccountManager = AccountManagerFactory.createAccountManager(ApplicationContext.getInstance());
                    try {
                        signalServiceAccountManager.uploadHwToken(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    // Runs on the main thread and sets three preferences as a group: registered
                    // becomes true, the token is stored and the upload flag is cleared.
                    if (success) {
                        PreferenceUtil.setHwTokenRegistered(ApplicationContext.getInstance(), true);
                        PreferenceUtil.setHwToken(ApplicationContext.getInstance(), token);
                        PreferenceUtil.setHwTokenNeedsUpload(ApplicationContext.getInstance(), false);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Writes to standard output and also to the debug log.
     */
    public void showPushMessage(String msg) {
        System.out.println("hw: push message type: msg: " + msg);
        LogUtil.debug("[socket] huawei: push message -> " , msg);
    }
}
