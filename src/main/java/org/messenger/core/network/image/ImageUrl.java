package org.messenger.core.network.image;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Turns the address of a remote image, as messages carry it, into what the image loader loads.
 */
public final class ImageUrl {

    private ImageUrl() {
    }

    /** The image's Uri, or null (nothing to load) for an empty address. */
    public static Uri of(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
