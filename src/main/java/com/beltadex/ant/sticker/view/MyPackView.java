/*
 * One sticker pack row showing a thumbnail, the pack name and its sticker count. setData first
 * releases the previous load, then shows either an animated sticker from StickerManager or a
 * static thumbnail through AvatarCacheFactory. The row registers on the event bus when built and
 * listens for panel-close and play-state events. A matching close event unregisters it and
 * releases the running load and any Lottie animation.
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

import com.beltadex.ant.R;
import com.beltadex.ant.events.CloseStickerPanelEvent;
import com.beltadex.ant.events.SwitchStickerPlayStateEvent;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.util.event.EventBusUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.module.common.media.model.ThumbnailModel;
import com.beltadex.ant.sticker.data.StickerManager;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.subscribers.DisposableSubscriber;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import rlottie.RLottieDrawable;

public class MyPackView extends FrameLayout {
    public Context context;

    public ImageView thumbnailView;
    public TextView nameView;
    public TextView amountView;

    /**
     * Subscription of the current animated load, kept so releaseResources can cancel it when the
     * row is rebound or closed.
     */
    public DisposableSubscriber<Drawable> loadDisposable;

    public MyPackView(@NonNull Context context) {
        this(context, null);
    }

    public MyPackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPackView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Cancels the load only while it is still active, then recycles the shown drawable if it is an
     * RLottieDrawable; other drawables are left as they are.
     */
    public final void releaseResources() {
        if (this.loadDisposable != null && !this.loadDisposable.isDisposed()) {
            this.loadDisposable.dispose();
        }

        if (thumbnailView.getDrawable() instanceof RLottieDrawable) {
            ((RLottieDrawable)thumbnailView.getDrawable()).recycle();
        }
    }

    public final void init(Context context) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.layout_sticker_pack_item, this);
        thumbnailView = v.findViewById(R.id.iv_thumbnail);
        nameView = v.findViewById(R.id.tv_pack_name);
        amountView =v.findViewById(R.id.tv_pack_amount);
        // The item layout has name and author labels that this row does not use, so they are
        // hidden.
        v.findViewById(R.id.tv_name).setVisibility(View.GONE);
        v.findViewById(R.id.tv_author).setVisibility(View.GONE);
        EventBusUtils.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseStickerPanel(CloseStickerPanelEvent closeStickerPanelEvent) {
        // A null event, or one for page group 0 or 3, closes this row; events for other groups
        // leave it registered.
        if (closeStickerPanelEvent != null) {
            if (closeStickerPanelEvent.pageGroup != 0 && closeStickerPanelEvent.pageGroup != 3) {
                return;
            }
        }

        EventBusUtils.unregister(this);
        releaseResources();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchStickerPlayState(SwitchStickerPlayStateEvent switchStickerPlayStateEvent) {
        // Only animated thumbnails react, starting or stopping according to the event's play flag.
        if (thumbnailView.getDrawable() instanceof RLottieDrawable) {
            if (switchStickerPlayStateEvent.play) {
                ((RLottieDrawable)thumbnailView.getDrawable()).start();
            } else {
                ((RLottieDrawable)thumbnailView.getDrawable()).stop();
            }
        }
    }

    public void setData(PackBean packBean) {
        releaseResources();

        // Type 1 packs with an animated key load through StickerManager with the "35_35" argument;
        // every other pack, including type 1 without that key, uses the static thumbnail key with
        // full disk caching.
        if (packBean.getType() == 1 && !TextUtils.isEmpty(packBean.getShowAnimatedKey())) {
            StickerManager.getInstance().loadSticker(getContext(), packBean, "35_35")
                    .subscribe(loadDisposable = new ResultObserver<Drawable>() {
                        @Override
                        public void onNext(Drawable data) {
                            thumbnailView.setImageDrawable(data);
                            if (data instanceof RLottieDrawable) {
                                ((RLottieDrawable)data).start();
                            }
                        }
            });
        } else {
            AvatarCacheFactory.with(context).load(ThumbnailModel.fromKey(packBean.getShowThumbnailKey()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnailView);
        }

        nameView.setText(packBean.getShowName());
        // The count is inserted as text into the multi_amoumt format string.
        amountView.setText(String.format(context.getString(R.string.multi_amoumt), String.valueOf(packBean.getAmount())));
    }
}
