package shared.app.core.provider;

import android.net.Uri;

import com.beltadex.ant.ApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps bytes in a file of the app's cache for a while, to be read back through its uri (as an
 * attachment to upload).
 */
public class TempUriProvider {

    private static final TempUriProvider INSTANCE = new TempUriProvider();

    public static TempUriProvider getInstance() {
        return INSTANCE;
    }

    public Uri createUri(byte[] data) throws IOException {
        File file = new File(ApplicationContext.getInstance().getCacheDir(), "temp-" + UUID.randomUUID());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }
}
