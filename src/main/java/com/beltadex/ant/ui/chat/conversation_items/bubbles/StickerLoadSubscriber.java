/*
 * Puts a loaded sticker drawable into its ImageView and starts it when it is an animated
 * RLottieDrawable. When loading fails it posts a StickerRetryRunnable, which reloads through
 * BaseBubbleView.loadSticker with a new subscriber built from the same view, context and sticker
 * data.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.sticker.bean.IStickerData;

import com.beltadex.ant.util.rx.ResultObserver;

import rlottie.RLottieDrawable;

public class StickerLoadSubscriber extends ResultObserver<Drawable> {
    /**
     * These fields are kept so that a retry can repeat exactly the same load request.
     */
    public final ImageView imageView;
    public final Context context;
    public final IStickerData stickerData;

    public StickerLoadSubscriber(ImageView imageView, Context context, IStickerData stickerData) {
        this.imageView = imageView;
        this.context = context;
        this.stickerData = stickerData;
    }

    @Override
    public void onNext(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (drawable instanceof RLottieDrawable) {
            ((RLottieDrawable) drawable).start();
        }
    }

    /**
     * Each failure posts another attempt until the screen that shows the sticker is destroyed.
     */
    @Override
    public void onError(Throwable throwable) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // Retry loading the sticker after 5 seconds
        ApplicationContext.getInstance().postDelayedToHandler(new StickerRetryRunnable(this), 5000);
    }

    @Override
    public void onComplete() {

    }
}
