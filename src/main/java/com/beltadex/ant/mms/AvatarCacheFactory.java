package com.beltadex.ant.mms;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Where screens get the Glide requests that load avatars into views. Glide ties the requests to
 * the screen's (or the application's) lifecycle and keeps its memory and disk caches.
 */
public class AvatarCacheFactory {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /** The avatar requests a list row keeps for its avatars, tied to the given context. */
    public static app.shared.core.image.RequestManager create(Context context) {
        return new app.shared.core.image.RequestManager(context);
    }

    /** The avatar requests a list of members keeps, tied to the given context. */
    public static app.common.core.images.AvatarRequests get(Context context) {
        return new app.common.core.images.AvatarRequests(context);
    }
}
