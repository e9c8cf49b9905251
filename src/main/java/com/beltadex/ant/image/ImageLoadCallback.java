/*
 * A Glide target that draws a loaded drawable into its ImageView and then completes a
 * SettableFuture, so a caller can wait for the load to end and learn whether it worked.
 */
package com.beltadex.ant.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.util.concurrent.SettableFuture;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a loaded image in its view and completes the future with whether it loaded.
 */
public class ImageLoadCallback extends DrawableImageViewTarget {

    private final SettableFuture<Boolean> result;

    public ImageLoadCallback(ImageView view, SettableFuture<Boolean> result) {
        super(view);
        this.result = result;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // The superclass puts the drawable on the view first, so a caller woken by the future
        // finds the image already shown.
        super.onResourceReady(resource, transition);
        result.set(true);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A failure completes the future with false rather than an exception, so waiters learn
        // nothing of the cause.
        result.set(false);
    }
}
