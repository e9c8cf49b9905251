package app.base.core.media.keys;

import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Media keys name images kept in the app's local store (files/stickers/&lt;key&gt;); a key the store
 * doesn't hold yet is fetched from the server, as an attachment is.
 */
public class MediaKeys {

    private static final String TAG = MediaKeys.class.getSimpleName();

    /** The stored file's path for the key (fetched first if not held yet), as a model Glide loads; null for no key. */
    public static String toModel(String key) {
        if (TextUtils.isEmpty(key)) return null;
        return fetch(key).getPath();
    }

    /**
     * The key's file in the store. One not held yet is first downloaded from the server; when that
     * fails the file stays missing.
     */
    public static synchronized File fetch(String key) {
        File dir = new File(ApplicationContext.getInstance().getFilesDir(), "stickers");
        File file = new File(dir, key);
        if (!file.exists()) {
            try {
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Key outside the store: " + key);
                }
                byte[] data = ApplicationContext.getInstance().getCommunicationModule()
                                                .provideSignalMessageReceiver().retrieveAttachment(key);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            } catch (IOException e) {
                LogUtil.warn(TAG, "Can't fetch " + key, e);
                file.delete();
            }
        }
        return file;
    }
}
