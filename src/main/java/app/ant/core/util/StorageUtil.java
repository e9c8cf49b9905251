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

    /** The app's folder for temporary copies (e.g. a picture being edited). */
    public static File getTempDir(android.content.Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }

    /**
     * Saves a copy of the attachment in the app's pictures folder (under its own file name, or
     * one made from the time and its type); returns the copy.
     */
    public static File saveAttachment(android.content.Context context, com.beltadex.ant.attachments.DatabaseAttachment attachment)
            throws java.io.IOException, NoExternalStorageException
    {
        File dir = getImageDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new NoExternalStorageException();
        String fileName = attachment.getFileName();
        if (fileName == null || fileName.isEmpty()) {
            String extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(attachment.getContentType());
            fileName = "Ant-" + System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        } else {
            fileName = new File(fileName).getName();
        }
        File target = unusedFile(dir, fileName);
        RandomStringUtil.copy(shared.app.core.media.ContentStreams.openStream(context, attachment.getDataUri()), target);
        return target;
    }

    /**
     * The file of that name in the folder or, when the name is taken, the first free one of
     * "name-1.ext", "name-2.ext", ….
     */
    public static File unusedFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, dot > 0 ? name.substring(0, dot) + "-" + i + name.substring(dot) : name + "-" + i);
        }
        return file;
    }
}
