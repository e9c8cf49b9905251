package app.module.common.media.model;

import app.base.core.media.keys.MediaKeys;

/** The model Glide loads for a thumbnail named by its media key. */
public class ThumbnailModel {

    /** The thumbnail's stored file path; null for no key. */
    public static String fromKey(String key) {
        return MediaKeys.toModel(key);
    }
}
