/*
 * Writes byte arrays or streams to files in a "blobs" folder under the app's cache directory and
 * returns file uris for them. The constructor makes the folder, and both create methods pick a
 * file name, write the data and return null instead of a uri when writing fails.
 */
package app.shared.core.providers;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Keeps bytes the app produces (map pictures, recordings) as files and hands out their uris. */
public class PersistentBlobProvider {

    private final File directory;

    private PersistentBlobProvider(Context context) {
        directory = new File(context.getCacheDir(), "blobs");
        directory.mkdirs();
    }

    /**
     * Each call makes a new provider bound to the application context, and every provider uses the
     * same folder.
     */
    public static PersistentBlobProvider getInstance(Context context) {
        return new PersistentBlobProvider(context.getApplicationContext());
    }

    public Uri createFromBytes(Context context, byte[] data, String mimeType, String fileName) {
        // Without a name, the file is named from System.nanoTime(). A given name that already
        // exists is truncated and overwritten.
        File file = new File(directory, fileName != null ? fileName : "blob_" + System.nanoTime());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    public Uri createFromStream(Context context, InputStream in, String mimeType, String fileName, long size) {
        File file = new File(directory, fileName != null ? fileName : "blob_" + System.nanoTime());
        // The caller's stream is closed here along with the file, on success and on failure; data
        // is copied in 8 KB chunks until read returns -1.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
