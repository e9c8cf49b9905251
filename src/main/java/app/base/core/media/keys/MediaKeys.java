package app.base.core.media.keys;

import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;

import java.io.File;

/** Media keys name images kept in the app's local store (files/stickers/&lt;key&gt;). */
public class MediaKeys {

    /** The stored file's path for the key, as a model Glide loads; null for no key. */
    public static String toModel(String key) {
        if (TextUtils.isEmpty(key)) return null;
        return new File(new File(ApplicationContext.getInstance().getFilesDir(), "stickers"), key).getPath();
    }
}
