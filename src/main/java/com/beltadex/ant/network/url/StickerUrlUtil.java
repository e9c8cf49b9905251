package com.beltadex.ant.network.url;

import com.beltadex.ant.ApplicationContext;

/** Where a sticker file is fetched from: the sticker store's address and the file's key. */
public class StickerUrlUtil {

    public static String getUrl(String key) {
        String base = ApplicationContext.getInstance().getStickerUrl();
        return base == null ? key : base + key;
    }
}
