/*
 * Displays a sticker message. updateFooter loads the sticker's original image into stickerView,
 * falls back to its thumbnail when that load fails, and binds the footer and its click handlers.
 * applyBubbleTint lays a translucent grey filter on the sticker when the two given records share a
 * timestamp, holds it for 800 ms and then fades it out. A click on the footer container goes first
 * to the inherited options handling, and otherwise posts the sticker's pack id on the event bus.
 */
package com.beltadex.ant.chat.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.beltadex.ant.R;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import org.messenger.core.media.ImageLoader;
import org.messenger.core.network.image.ImageUrl;

/**
 * The item is its own click listener for the footer container. Subclasses must assign stickerView
 * before updateFooter or applyBubbleTint runs.
 */
public abstract class ConversationStickerItem extends ConversationItem implements View.OnClickListener  {
    public static final String TAG = ConversationStickerItem.class.getSimpleName();

    public TextView  textView;
    public ImageView stickerView;
    /**
     * Set by updateFooter from the current record. The image callbacks compare against it to spot
     * a rebind, and onClick reads its pack id.
     */
    public StickerRecord sticker;

    public ConversationStickerItem(Context context, boolean isGroupThread) {
        super(context, isGroupThread);

        // The footer text colour is set once here; updateFooter does not change it.
        footer.setTextColor(Color.WHITE);
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void updateFooter() {
        bubble.setBackgroundColor(getResources().getColor(R.color.chat_bubble_bg_left));
        // The cast requires a ContactShareRecord that carries a sticker; the original and
        // thumbnail URLs are both read from it.
        sticker = ((ContactShareRecord) messageRecord).getSticker();

        {
            // This snapshot records which sticker the request belongs to. Items are rebound, so
            // sticker may point to another record by the time the callback fires; the identity
            // checks drop stale results so an old image never replaces the current one.
            final StickerRecord boundSticker = sticker;
            ImageLoader.with(getContext())
                    .load(ImageUrl.of(sticker.getOriginUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (sticker != boundSticker) {
                        return;
                    }
                    stickerView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // After a failed load for the current binding, a second request loads the
                    // thumbnail straight into stickerView. That second request has no fallback of
                    // its own.
                    super.onLoadFailed(errorDrawable);
                    if (sticker != boundSticker) {
                        return;
                    }

                    ImageLoader.with(getContext())
                            .load(ImageUrl.of(boundSticker.getThumbnailUrl()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(stickerView);
                }

                // Left empty, so a cleared request leaves the current drawable on stickerView.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            }); // 如果大图下载失败，使用小图
        }


        footer.setMessageRecord(messageRecord, locale);

        // Only the footer container gets the click and long-click handlers here, and clicks pass
        // through the inherited wrapper first.
        footerContainer.setOnClickListener(wrapClickListener(this));
        footerContainer.setOnLongClickListener(longClickListener);
        // The relay text is hidden on every bind of a sticker item.
        relayText.setVisibility(View.GONE);
    }

    @Override
    public void applyBubbleTint(@NonNull MessageRecord containTimestampRecord, @Nullable MessageRecord timestampBaseRecord) {
        // Only a record whose timestamp equals the base record's is highlighted; a null base
        // record means no highlight.
        if (timestampBaseRecord == null || timestampBaseRecord.getTimestamp() != containTimestampRecord.getTimestamp()) {
            return;
        }

        EventBusUtils.post(new EventMessage(1038));

        // Alpha 178 out of 255 is about 70% opacity. The end colour keeps the same RGB with alpha
        // 0, so the ARGB animation only fades opacity.
        final int activeColor = Color.argb(178 /* 70% */, 238, 238, 238);
        final int trsansparentColor = Color.argb(0, 238, 238, 238);
        stickerView.setColorFilter(activeColor);

        // The full tint is held for 800 ms, then animated to transparent over 500 ms with a
        // decelerating curve.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears this runnable from the view's message queue before the fade starts.
                removeCallbacks(this);

                ValueAnimator animation = ValueAnimator.ofArgb(activeColor, trsansparentColor).setDuration(500);
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofArgb yields packed ARGB ints, so each frame's value can be passed
                        // straight to setColorFilter.
                        int value = (int) animation.getAnimatedValue();
                        stickerView.setColorFilter(value);
                    }
                });
                animation.addListener(new AnimatorListenerAdapter() {
                    // Setting colour 0 on both end and cancel means an interrupted fade does not
                    // leave the sticker tinted.
                    public void resetFilter() {
                        stickerView.setColorFilter(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        resetFilter();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        resetFilter();
                    }
                });

                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {
        // handleOptionsClick gets the first chance. Only when it returns false is the pack id
        // posted with event code 1083; sticker comes from the last updateFooter, so a bind must
        // happen before any click.
        if (!handleOptionsClick(this.messageRecord)) {
            EventBusUtils.post(new EventMessage(1083, Long.valueOf(sticker.getPackId())));
        }
    }
}
