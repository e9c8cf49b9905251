/*
 * Reissues a failed sticker load with the row, view and sticker data held by the given observer.
 */
package com.beltadex.ant;

public class StickerRetryRunnable implements Runnable {

    public final StickerLoadObserver observer;

    public StickerRetryRunnable(StickerLoadObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        ConversationListItem.loadStickerInto(observer.listItem, observer.imageView, observer.stickerData);
    }
}
