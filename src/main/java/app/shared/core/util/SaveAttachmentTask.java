/*
 * An AsyncTask copies attachment content from a Uri into a file on a background thread and reports
 * the outcome on the main thread. doInBackground runs save for each SaveTaskParams in turn and
 * keeps only the last file written. The first IOException ends the loop and yields null.
 * onPostExecute then shows a toast through the weakly held Context, so the task does not keep the
 * starting screen alive. File and resolver work uses the application Context instead.
 */
package app.shared.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.beltadex.ant.R;

import app.ant.core.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Saves an attachment of a message as a file in the device's storage for its kind (pictures,
 * movies, music, else downloads), under its own name or one made from its date; a toast tells
 * where it went or that it failed.
 */
public class SaveAttachmentTask extends AsyncTask<SaveAttachmentTask.SaveTaskParams, Void, File> {

    public static class SaveTaskParams {
        public final Uri uri;
        public final String contentType;
        public final long date;
        public final String fileName;
        public final long size;

        public SaveTaskParams(Uri uri, String contentType, long date, String fileName, long size) {
            this.uri = uri;
            this.contentType = contentType;
            this.date = date;
            this.fileName = fileName;
            this.size = size;
        }
    }

    private final WeakReference<Context> contextReference;
    /**
     * Used for storage paths and the ContentResolver, so the background work never touches the
     * screen's Context.
     */
    private final Context appContext;

    public SaveAttachmentTask(Context context) {
        this.contextReference = new WeakReference<>(context);
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected File doInBackground(SaveTaskParams... params) {
        // Stays null when no params are passed, and the toast then reports a failure.
        File saved = null;
        for (SaveTaskParams attachment : params) {
            try {
                saved = save(attachment);
            } catch (IOException e) {
                return null;
            }
        }
        return saved;
    }

    private File save(SaveTaskParams attachment) throws IOException {
        String type = attachment.contentType == null ? "" : attachment.contentType;
        // A null content type becomes "", which matches no prefix and so falls to downloads;
        // "image/png" picks pictures.
        String directory = type.startsWith("image/") ? Environment.DIRECTORY_PICTURES
                : type.startsWith("video/") ? Environment.DIRECTORY_MOVIES
                : type.startsWith("audio/") ? Environment.DIRECTORY_MUSIC
                : Environment.DIRECTORY_DOWNLOADS;
        File dir = appContext.getExternalFilesDir(directory);
        // getExternalFilesDir gives null when shared storage is unavailable; the same subfolder
        // under internal files is used then.
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), directory);
        }
        // exists is checked first because mkdirs returns false for a directory that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't make " + dir);
        }
        String name = attachment.fileName;
        if (TextUtils.isEmpty(name)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            // For example, date 12345 and type "image/png" give "attachment-12345.png"; an unknown
            // type gives no extension.
            name = "attachment-" + attachment.date + (extension == null ? "" : "." + extension);
        }
        // getName keeps only the last path segment, so a name like "a/b.txt" lands in dir as
        // "b.txt".
        File file = StorageUtil.unusedFile(dir, new File(name).getName());
        try (InputStream in = appContext.getContentResolver().openInputStream(attachment.uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream becomes an IOException, so doInBackground reports the failure.
            if (in == null) {
                throw new IOException("Can't read " + attachment.uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            // Writes only the count read, since the last chunk may be shorter than the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    @Override
    protected void onPostExecute(File saved) {
        Context context = contextReference.get();
        // The screen may have been collected during the save; then no toast is shown.
        if (context == null) {
            return;
        }
        Toast.makeText(context, saved != null ? context.getString(R.string.attachment_saved_to, saved.getAbsolutePath())
                : context.getString(R.string.attachment_save_failed), Toast.LENGTH_LONG).show();
    }
}
