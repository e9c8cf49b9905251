/*
 * Shows a single sticker in a quick-send overlay with its emoji and with send and collect buttons,
 * and reports taps on those buttons to an OnQuicklySendListener. bindSticker has to run before the
 * buttons do anything useful. It stores the sticker, reads its collected state from Realm and
 * starts an image load: a StickerManager load that may yield a Lottie drawable, or a Glide load
 * that falls back to the thumbnail. The request manager and both load handles are kept in fields
 * so releaseImage can cancel them when another sticker is bound or a tap on the root hides the
 * overlay.
 */
package com.beltadex.ant.sticker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.R;
import com.beltadex.ant.sticker.bean.CollectPackBean;
import com.beltadex.ant.sticker.bean.StickerBean;

import com.beltadex.ant.mms.AvatarCacheFactory;
import app.base.core.glide.GlideRequests;
import app.base.core.media.keys.MediaKeys;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.util.rx.ResultObserver;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.subscribers.DisposableSubscriber;
import io.realm.Realm;

import rlottie.RLottieDrawable;

/**
 * 快速发送表情view
 */
public class QuicklySendStickerView extends FrameLayout {

    public Context context;
    public EmojiTextView emojiText;
    public ImageView stickerImage;
    public TextView sendText;
    public TextView collectText;

    /**
     * Sticker from the last bindSticker call; before the first bind it is null, and the listener
     * receives null.
     */
    public StickerBean sticker;

    /**
     * Stays null until bindSticker, so onRootClick can tell that nothing has been loaded yet;
     * releaseImage dereferences it.
     */
    public com.bumptech.glide.RequestManager requestManager = null;
    public com.bumptech.glide.request.target.CustomTarget<Drawable> imageTarget;
    /**
     * Subscriber of the StickerManager load, kept so releaseImage can dispose of a load that
     * hasn't finished.
     */
    public DisposableSubscriber<Drawable> imageRequest;

    public OnQuicklySendListener listener;

    public interface OnQuicklySendListener {
        void onSendSticker(StickerBean sticker);
        void onToggleCollect(StickerBean sticker, boolean collect);
    }


    public QuicklySendStickerView(@NonNull Context context) {
        this(context, null);
    }

    public QuicklySendStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuicklySendStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Static accessor the anonymous load callbacks use to reach the image view of the enclosing
     * instance.
     */
    public static ImageView getImageView(QuicklySendStickerView view) {
        return view.stickerImage;
    }


    public final void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_quicksend_layout, this);
        emojiText = view.findViewById(R.id.tv_emoji);
        stickerImage = view.findViewById(R.id.iv_sticker);
        sendText = view.findViewById(R.id.tv_send);
        collectText = view.findViewById(R.id.tv_collect);

        sendText.setOnClickListener(v -> onSendClick(v));
        collectText.setOnClickListener(v -> onCollectClick(v));
        setOnClickListener(v -> onRootClick(v));
    }

    private void onSendClick(View v) {
        if (null != listener) {
            listener.onSendSticker(sticker);
        }
    }

    private void onCollectClick(View v) {
        if (null != listener) {
            // Passes the state the sticker should move to, the opposite of what is shown: a
            // selected (collected) button asks for false, meaning uncollect.
            listener.onToggleCollect(sticker, !collectText.isSelected());
        }
    }

    private void onRootClick(View v) {
        setVisibility(GONE);

        if (null != requestManager) {
            releaseImage();
        }
    }

    /** Stops the loads still running for the shown sticker and drops its image. */
    private void releaseImage() {
        // Clears both Glide targets: the custom target of the origin load and the image view that
        // the thumbnail fallback loads into directly.
        requestManager.clear(imageTarget);
        requestManager.clear(stickerImage);

        if (null != imageRequest && !imageRequest.isDisposed()) {
            imageRequest.dispose();
        }

        // A Lottie drawable is recycled before the view lets go of it, so its animation resources
        // are freed.
        if (stickerImage.getDrawable() instanceof RLottieDrawable) {
            ((RLottieDrawable) stickerImage.getDrawable()).recycle();
        }

        stickerImage.setImageDrawable(null);
    }


    public void bindSticker(StickerBean stickerBean, boolean isSticker) {

        requestManager = AvatarCacheFactory.with(getContext());
        sticker = stickerBean;

        // The Realm instance is closed right after the query; the result is only tested for null
        // and never read.
        Realm realm = Realm.getDefaultInstance();
        CollectPackBean collectPackBean = realm.where(CollectPackBean.class).equalTo("stickerCollects.id", sticker.getId()).findFirst();
        realm.close();

        // The send button shows only when the caller binds the item as a sticker.
        sendText.setVisibility(isSticker ? VISIBLE : GONE);

        if (collectPackBean == null) {
            collectText.setText(R.string.collect);
            collectText.setSelected(false);
        } else {
            collectText.setText(R.string.collected);
            collectText.setSelected(true);
        }

        // Drops the previous sticker's image and cancels its loads first, so the old load can't
        // deliver into the view after the new one starts.
        releaseImage();

        // Type 1 with an origin key goes through StickerManager at size "100_100", and a Lottie
        // result is started as soon as it is shown; every other case loads the origin key with
        // Glide and caches all versions on disk.
        if (sticker.getType() == 1 && !TextUtils.isEmpty(stickerBean.getOriginKey())) {
            StickerManager.getInstance().loadSticker(getContext(), stickerBean, "100_100").subscribe(imageRequest = new ResultObserver<Drawable>() {
                @Override
                public void onNext(@NonNull Drawable lottieDrawable) {
                    getImageView(QuicklySendStickerView.this).setImageDrawable(lottieDrawable);
                    if (lottieDrawable instanceof RLottieDrawable) {
                        ((RLottieDrawable) lottieDrawable).start();
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

            });
        } else {
            // The target is stored in imageTarget so releaseImage can clear it later.
            requestManager.load(MediaKeys.toModel(stickerBean.getOriginKey())).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageTarget = new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    getImageView(QuicklySendStickerView.this).setImageDrawable(drawable);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // 原图加载失败时显示缩略图
                    requestManager.load(MediaKeys.toModel(stickerBean.getThumbnailKey())).diskCacheStrategy(DiskCacheStrategy.ALL).into(getImageView(QuicklySendStickerView.this));
                }


            });
        }

        // The emoji is set whatever path the image takes and doesn't wait for the image.
        emojiText.setText(stickerBean.getEmoji());
    }


    /**
     * Only one listener is kept; a later call replaces it, and null makes both buttons do nothing.
     */
    public void setmOnQuicklySendListener(OnQuicklySendListener listener) {
        this.listener = listener;
    }

}
