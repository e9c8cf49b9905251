/*
 * Receives the drawable from a sticker load started by ConversationListItem.loadSticker and puts
 * it into the target view, starting playback when it is an RLottieDrawable. On error it posts a
 * StickerRetryRunnable carrying this observer to the application's handler, unless the row's
 * context is an Activity that has already been destroyed.
 */
package com.beltadex.ant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.beltadex.ant.sticker.bean.IStickerData;

import com.beltadex.ant.util.rx.ResultObserver;

import rlottie.RLottieDrawable;

public class StickerLoadObserver extends ResultObserver<Drawable> {

    public final ConversationListItem listItem;
    public final ImageView            imageView;
    public final IStickerData         stickerData;

    public StickerLoadObserver(ConversationListItem listItem, ImageView imageView, IStickerData stickerData) {
        super();
        this.listItem    = listItem;
        this.imageView   = imageView;
        this.stickerData = stickerData;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
        if (drawable instanceof RLottieDrawable)  {
            ((RLottieDrawable)drawable).start();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // A destroyed host activity ends the retry chain, since no screen remains to show the
        // sticker.
        if (listItem.getContext() instanceof Activity && ((Activity) listItem.getContext()).isDestroyed()) {
            return;
        }
        // Retry loading the sticker after five seconds
        ApplicationContext.getInstance().postDelayedToHandler(new StickerRetryRunnable(this), 5000L);
    }
}
