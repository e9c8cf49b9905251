package com.beltadex.ant.ui.friends;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.sticker.bean.IStickerData;

import com.beltadex.ant.util.rx.ResultObserver;

import rlottie.RLottieDrawable;

/**
 * Puts a loaded sticker into the view and starts it if it is animated. A failed load is retried
 * after 5000 ms, until the screen is destroyed.
 */
public class StickerLoadObserver extends ResultObserver<Drawable> {

  final FriendDetailActivity activity;
  final ImageView view;
  final IStickerData data;


  public StickerLoadObserver(FriendDetailActivity activity,ImageView view,IStickerData data) {
    this.activity = activity;
    this.view = view;
    this.data = data;
  }

  @Override
  public void onNext(Drawable drawable) {
    view.setImageDrawable(drawable);
    if (drawable instanceof RLottieDrawable) {
      ((RLottieDrawable)drawable).start();
    }
  }

  @Override
  public void onError(Throwable e) {
    if (activity.isDestroyed()) {
      return;
    }
    // 加载失败，5秒后重试
    ApplicationContext.getInstance().postDelayedToHandler(new StickerRetryRunnable(StickerLoadObserver.this), 5000L);
  }

  @Override
  public void onComplete() {
  }

}
