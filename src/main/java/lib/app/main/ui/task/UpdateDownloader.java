/*
 * start hands a request to the download manager and registers a receiver that waits for that one
 * download's completion broadcast. The receiver unregisters itself, checks the stored status, and
 * either opens the installer or reports an error. Every path out of start, whether an early
 * failure or a completion, ends in finished. finished reads the callback at that moment, so
 * setCallback may still be called after start.
 */
package lib.app.main.ui.task;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.R;

/**
 * Downloads a new app version through the system download manager and opens the installer
 * when it is done. A download that cannot start or fails is announced with the local broadcast
 * "DownloadType.ERROR", which lets the screen offer the update again.
 */
public class UpdateDownloader {

    private static final String ACTION_DOWNLOAD_ERROR = "DownloadType.ERROR";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final Context context;
    private final String url;
    private final String version;

    public UpdateDownloader(Context context, String url, String version) {
        // The receiver is registered and later unregistered on this application context, so both
        // calls use one context that outlives the calling screen.
        this.context = context.getApplicationContext();
        this.url = url;
        this.version = version;
    }

    public void start() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId;
        try {
            // Saves the file as update-<version>.apk under the app's own external Downloads
            // folder, and the notification stays after completion.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(context.getString(R.string.app_name) + " " + version)
                    .setMimeType(APK_MIME_TYPE)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                            "update-" + version + ".apk");
            downloadId = downloadManager.enqueue(request);
        } catch (RuntimeException e) {
            // No or no http(s) url, or no storage to download to.
            reportError();
            finished();
            return;
        }

        BroadcastReceiver completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The broadcast arrives for every download in the system, and those for other
                // downloads are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistering first means a repeated broadcast for this id is not handled twice.
                context.unregisterReceiver(this);
                if (isSuccessful(downloadManager, downloadId)) {
                    install(downloadManager.getUriForDownloadedFile(downloadId));
                } else {
                    reportError();
                }
                finished();
            }
        };
        // The completion broadcast comes from the system download manager, which is another
        // process, so the receiver has to be exported to get it.
        ContextCompat.registerReceiver(context, completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    private static boolean isSuccessful(DownloadManager downloadManager, long downloadId) {
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            // False when the row is gone or its status is anything but successful, such as failed.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    private void install(Uri apk) {
        if (apk == null) {
            reportError();
            return;
        }
        // The read grant lets the installer open the downloaded file's content uri.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            reportError();
        }
    }

    /**
     * Sent only inside this app, through the local broadcast manager.
     */
    private void reportError() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DOWNLOAD_ERROR));
    }

    private DownloadCallback callback;

    /** Told when the download has ended, installed or not. */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the main thread after a completion, and on the caller's thread after an early
     * failure.
     */
    private void finished() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface DownloadCallback {
        void onComplete();
    }
}
