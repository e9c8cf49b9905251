package app.ant.core.util;

import android.os.Environment;

import com.beltadex.ant.database.NoExternalStorageException;

import java.io.File;

/**
 * Where the app keeps files in shared storage.
 */
public class StorageUtil {

    /** The app's folder in the shared pictures folder (where saved images go). */
    public static File getImageDir() throws NoExternalStorageException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new NoExternalStorageException();
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!pictures.isDirectory() && !pictures.mkdirs()) {
            throw new NoExternalStorageException();
        }
        return new File(pictures, "Ant");
    }
}
