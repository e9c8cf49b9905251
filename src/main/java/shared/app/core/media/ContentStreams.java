package shared.app.core.media;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Opens the content behind a uri (a file, a content provider's item). */
public class ContentStreams {

    public static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        return in;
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
}
