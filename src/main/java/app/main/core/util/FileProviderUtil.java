package app.main.core.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris through which other apps (e.g. the camera) may write or read the app's files.
 */
public class FileProviderUtil {

    /**
     * A content uri from the app's FileProvider (authority: package name + ".fileprovider") on
     * Android 7 and later, where file uris may not leave the app; a file uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
