package picker;

import android.content.Context;

import java.io.File;

/**
 * Compression of the pictures picked for sending (Luban). init() at start binds it to the
 * application and prepares the folder the compressed copies go to.
 */
public class LubanUtil {

    private static final LubanUtil instance = new LubanUtil();

    private File cacheDir;

    public static LubanUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "luban");
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    /** Deletes the compressed copy made for the media, if any. */
    public void removeCompressed(gallery.entity.MediaEntity media) {
        if (cacheDir == null || media.getLocalPath() == null) return;
        File copy = new File(cacheDir, new File(media.getLocalPath()).getName());
        if (copy.exists()) copy.delete();
    }

    /** Deletes every compressed copy. */
    public void clearCache() {
        if (cacheDir == null) return;
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }
}
