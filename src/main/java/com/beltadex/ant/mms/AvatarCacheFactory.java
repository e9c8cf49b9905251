package com.beltadex.ant.mms;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Where screens get the Glide requests that load avatars into views. Glide ties the requests to
 * the screen's (or the application's) lifecycle and keeps its memory and disk caches.
 */
public class AvatarCacheFactory {

    public static RequestManager getRequests(Context context) {
        return Glide.with(context);
    }
}
