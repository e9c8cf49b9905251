package app.common.core.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.main.core.util.FileProviderUtil;

/** A uri of one of the app's files that another app (the camera) may write to. */
public class FileUriUtil {

    public static Uri getUriForFile(Context context, File file) {
        return FileProviderUtil.getUriForFile(context, file);
    }
}
