package shared.app.core.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.common.core.util.FileUriUtil;

/** The uri another app (the camera) is given to write a file of this app. */
public class FileUriHelper {

    public static Uri getUriForFile(Context context, File file) {
        return FileUriUtil.getUriForFile(context, file);
    }
}
