package shared.app.core.media;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.beltadex.ant.ApplicationContext;

import java.io.File;

/** Uris of the app's stored files as other apps may open them. */
public class ContentStreams {

    private static final String AUTHORITY = "com.beltadex.ant.fileprovider";

    /** A file:// uri of the app's files as a content:// uri of its file provider; other uris as they are. */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(ApplicationContext.getInstance(), AUTHORITY, new File(uri.getPath()));
    }
}
