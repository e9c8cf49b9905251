/*
 * Posted by StickerLoadSubscriber.onError; restarts the sticker load with the failed subscriber's
 * view, context and sticker data.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

public class StickerRetryRunnable implements Runnable {

    public final StickerLoadSubscriber subscriber;

    public StickerRetryRunnable(StickerLoadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void run() {
        BaseBubbleView.loadSticker(subscriber.context, subscriber.imageView, subscriber.stickerData);
    }
}
