package app.ant.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import shared.app.core.media.ContentStreams;

/** Saves a chat file into the shared downloads folder, after the user confirms. */
public class DownloadTask extends AsyncTask<DownloadTask.DownloadParams, Void, File> {

    /** The file to save: where it is, its type, its message, its name and size. */
    public static class DownloadParams {
        final Uri uri;
        final String contentType;
        final long messageId;
        final String fileName;
        final long size;

        public DownloadParams(Uri uri, String contentType, long messageId, String fileName, long size) {
            this.uri = uri;
            this.contentType = contentType;
            this.messageId = messageId;
            this.fileName = fileName;
            this.size = size;
        }
    }

    private final Context context;

    public DownloadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.download_confirm)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected File doInBackground(DownloadParams... params) {
        DownloadParams file = params[0];
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        String name = file.fileName == null || file.fileName.isEmpty()
                ? "Ant-" + file.messageId + "-" + System.currentTimeMillis() : new File(file.fileName).getName();
        File target = StorageUtil.unusedFile(dir, name);
        try {
            RandomStringUtil.copy(ContentStreams.openStream(context, file.uri), target);
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File saved) {
        if (saved == null) {
            ToastUtil.showToast(context, R.string.download_failed);
        } else {
            ToastUtil.showToast(context, context.getString(R.string.download_saved, saved.getName()));
        }
    }
}
