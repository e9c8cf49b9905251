package app.common.core.providers;

import android.net.Uri;

import java.io.IOException;

import shared.app.core.provider.TempUriProvider;

/** Bytes kept for a while to be read back through a uri (an avatar to upload). */
public class BlobProvider {

    private static final BlobProvider INSTANCE = new BlobProvider();

    public static BlobProvider getInstance() {
        return INSTANCE;
    }

    public Uri createUri(byte[] data) throws IOException {
        return TempUriProvider.getInstance().createUri(data);
    }
}
