/*
 * Retries a sticker load by calling loadStickerDrawable again with the failed observer's view and
 * sticker data.
 */
package com.beltadex.ant.ui.friends;

public class StickerRetryRunnable implements Runnable {

  private final StickerLoadObserver observer;

  public StickerRetryRunnable(StickerLoadObserver observer) {
    this.observer = observer;
  }

  @Override
  public void run() {
    observer.activity.loadStickerDrawable(observer.view,observer.data);
  }
}
