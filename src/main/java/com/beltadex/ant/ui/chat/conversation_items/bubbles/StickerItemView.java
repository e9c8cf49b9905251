/*
 * Shows a sticker as a 180dp square image, with an optional quote view above it and the footer
 * drawn over its bottom-right corner. onMeasure sizes the view from the sticker and the quote, and
 * onLayout places them and keeps the footer as the topmost child. setHighlight flashes a
 * translucent grey filter over the sticker that then fades out, or tints the background when a
 * quote is shown. clearHighlight undoes both effects.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

import rlottie.RLottieDrawable;

public class StickerItemView extends BaseBubbleView {

    public ImageView stickerImage;
    /**
     * Edge length of the square sticker, 180dp, used as the exact width and height.
     */
    public int stickerSize;
    /**
     * True from the start of a highlight until clearHighlight runs; this stops a second
     * setHighlight(true) from restarting the fade.
     */
    public boolean highlighted;
    /**
     * Set when an animated highlight is requested while a quote view is visible; the background
     * tint stays until setHighlight(false) clears it.
     */
    public boolean pendingHighlight;

    public StickerItemView(Context context) {
        this(context, null);
    }

    public StickerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StickerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public final void initViews(Context context) {
        // 表情的类型,禁用尾视图,大图
        stickerSize = DensityUtil2.dp2px(180);
        footerFlag = true;
        stickerImage = new ImageView(context);
        addView(stickerImage);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.debug("teststickerview", "onLayout->" + stickerImage.getDrawable() + " - " + this);
        // Moves the footer to the last child position so it is drawn over the sticker image.
        if (indexOfChild(footerView)!= (getChildCount()-1)){
            bringChildToFront(footerView);
        }
        // 布局子试图
        int left = getPaddingStart() + spacing;
        int right = getMeasuredWidth() - getPaddingEnd() - spacing;
        int bottom = getMeasuredHeight() - spacing;
        if (quoteView != null && quoteView.getVisibility() == VISIBLE) {
            // 消息引用视图
            bottom = getMeasuredHeight() - getPaddingBottom() - spacing;
            int qtop = getPaddingTop() + spacing;
            int qbom = qtop + quoteView.getMeasuredHeight();
            quoteView.layout(left, qtop, left + quoteView.getMeasuredWidth(), qbom);
            // 表情从引用视图的底部开始布局
            int top = qbom + spacing;
            stickerImage.layout(left, top, left + stickerImage.getMeasuredWidth(), top + stickerImage.getMeasuredHeight());
            // Here contentBounds covers only the sticker image; without a quote it spans the whole
            // view height.
            contentBounds.set(left, top, left + stickerImage.getMeasuredWidth(), top + stickerImage.getMeasuredHeight());
        }
        else {
            stickerImage.layout(left, spacing, left + stickerImage.getMeasuredWidth(), spacing + stickerImage.getMeasuredHeight());
            contentBounds.set(left, 0, left + stickerImage.getMeasuredWidth(), getMeasuredHeight());
        }
        footerView.layout(right - footerView.getMeasuredWidth(), bottom - footerView.getMeasuredHeight(), right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtil.debug("teststickerview", "onMeasure->" + stickerImage.getDrawable() + " - " + this);
        // Example: an outgoing sticker without a quote is 180dp plus two spacings plus the 14dp
        // padding wide, and 180dp plus two spacings tall; a quote view gets the same 180dp exact
        // width.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(stickerSize, MeasureSpec.EXACTLY);
        measureFooterView(widthMeasureSpec,heightMeasureSpec);
        stickerImage.measure(childWidthMeasureSpec, childWidthMeasureSpec);
        if (quoteView != null && quoteView.getVisibility() == VISIBLE) {
            measureQuoteView(MeasureSpec.makeMeasureSpec(stickerSize, MeasureSpec.EXACTLY), heightMeasureSpec);
            int stickerHeight = stickerImage.getMeasuredHeight();
            int contentHeight = stickerHeight + getParentMeasureHeight();
            setMeasuredDimension(stickerImage.getMeasuredWidth() + spacing * 2 + getPaddingStart() + getPaddingEnd(), contentHeight + spacing * 2);
        }
        else {
            setMeasuredDimension(stickerImage.getMeasuredWidth() + spacing * 2 + getPaddingStart() + getPaddingEnd(), stickerImage.getMeasuredHeight() + spacing * 2);
        }
    }

    @Override
    public void setHighlight(boolean highlight, boolean animation) {
        // Acts only on a new highlight, so a repeated true while highlighted does nothing. With
        // animation false, the quote case also falls through to the sticker flash.
        if (highlight && !highlighted) {
            highlighted = true;
            // Both colors are the same light grey, starting at alpha 178 of 255 and ending fully
            // transparent, so animating between them fades the overlay out.
            int startColor = Color.argb(178, 238, 238, 238);
            int endColor = Color.argb(0, 238, 238, 238);

            int bubbleHightLightColor = getBubbleHightLightColor();
            if (quoteView != null && quoteView.getVisibility() == VISIBLE) {
                // 有引用视图时给背景着色
                getBackground().setColorFilter(bubbleHightLightColor, PorterDuff.Mode.SRC_ATOP);
                if (animation) {
                    pendingHighlight = true;
                    return;
                }
            }
            // Lottie stickers take the filter on their drawable; other images use the ImageView
            // filter.
            if (stickerImage.getDrawable() instanceof RLottieDrawable)
                ((RLottieDrawable)stickerImage.getDrawable()).setColorFilter(new PorterDuffColorFilter(startColor, PorterDuff.Mode.SRC_ATOP));
            else
                stickerImage.setColorFilter(startColor);
            // The flash holds for 800ms, then fades over 500ms with a decelerating curve.
            postDelayed(new Runnable() {
                @SuppressLint("RestrictedApi")
                @Override
                public void run() {
                    removeCallbacks(this);
                    AnimatorSet animatorSet = new AnimatorSet().setDuration(500);
                    ValueAnimator animator = ValueAnimator.ofArgb(startColor, endColor);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            if (stickerImage.getDrawable() instanceof RLottieDrawable)
                                ((RLottieDrawable)stickerImage.getDrawable()).setColorFilter(new PorterDuffColorFilter(value, PorterDuff.Mode.SRC_ATOP));
                            else
                                stickerImage.setColorFilter(value);
                        }
                    });
                    animatorSet.playTogether(animator);
                    // Clearing on both cancel and end resets highlighted even if the fade is
                    // interrupted.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            clearHighlightOf(StickerItemView.this);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            clearHighlightOf(StickerItemView.this);
                        }
                    });
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.start();
                }
            }, 800);
        }
        else if (!highlight && pendingHighlight) {
            // Runs only when a quote-tinted animated highlight is pending; a plain flash clears
            // itself when its animation ends or is cancelled.
            clearHighlight();
            pendingHighlight = false;
        }
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
        // Puts 14dp of padding on the right for outgoing stickers and on the left for incoming
        // ones, and onMeasure adds it to the width.
        int x = DensityUtil2.dp2px(14);
        if (outgoing) {
            setPadding(0, 0, x, 0);
        }
        else {
            setPadding(x, 0, 0, 0);
        }
    }

    public static void clearHighlightOf(StickerItemView sv) {
        sv.clearHighlight();
    }

    /**
     * Removes the sticker filter and the quote background tint, and resets highlighted so a new
     * highlight can start.
     */
    public final void clearHighlight() {
        if (stickerImage.getDrawable() instanceof RLottieDrawable)
            ((RLottieDrawable)stickerImage.getDrawable()).setColorFilter(null);
        else
            stickerImage.setColorFilter(0);
        highlighted = false;
        if (quoteView != null && quoteView.getVisibility() == VISIBLE) { // 恢复引用背景色
            getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
        super.onLayoutContent(changed, left, top, right, bottom);
    }
}
