package shared.app.core.media;

import android.content.Context;
import android.net.Uri;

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
