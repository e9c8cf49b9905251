package com.beltadex.ant.mms;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The Glide requests a view loads its images through, tied to the view's context.
 */
public class ImageRequests {

    private final RequestManager glide;

    public ImageRequests(Context context) {
        this.glide = Glide.with(context);
    }

    public RequestManager getGlide() {
        return glide;
    }

    /** Cancels the view's load and frees what it showed. */
    public void clear(ImageView view) {
        glide.clear(view);
    }
}
