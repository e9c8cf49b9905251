package shared.app.core.media;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.beltadex.ant.ApplicationContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the data behind a content or file uri.
 */
public class ContentStreams {

    public static InputStream openStream(Context context, Uri uri) throws IOException {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Unable to open " + uri);
        }
        return stream;
    }

    private static final String AUTHORITY = "com.beltadex.ant.fileprovider";

    /** A file:// uri of the app's files as a content:// uri of its file provider; other uris as they are. */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(ApplicationContext.getInstance(), AUTHORITY, new File(uri.getPath()));
    }
}
