package shared.app.core.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Readies a picture that is sent as it is: copies it to the given cache file and reads its size.
 */
public class AttachmentPreparer {

    /** The copy to send: where it is, its size in pixels and in bytes. */
    public static class PreparedImage {
        public final Uri  uri;
        public final int  width;
        public final int  height;
        public final long size;

        PreparedImage(Uri uri, int width, int height, long size) {
            this.uri    = uri;
            this.width  = width;
            this.height = height;
            this.size   = size;
        }
    }

    /** The copy of the picture at sourcePath in targetPath; null when it is no picture or can't be copied. */
    public static PreparedImage prepare(Context context, String sourcePath, String targetPath, String mimeType) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        File target = new File(targetPath);
        if (!target.exists()) {
            File directory = target.getParentFile();
            if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
                return null;
            }
            try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                target.delete();
                return null;
            }
        }
        return new PreparedImage(Uri.fromFile(target), bounds.outWidth, bounds.outHeight, target.length());
    }
}
