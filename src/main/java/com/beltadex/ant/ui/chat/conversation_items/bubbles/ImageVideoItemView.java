/*
 * Draws a chat bubble that shows an image or video thumbnail, with an optional caption below it
 * and several overlays: a small overlay label, a play icon, transfer icons and an expired-media
 * notice. It reuses the sender, forward, quote and footer views, padding and spacing inherited
 * from the base transmission view. setMediaSize records the source dimensions and clears the
 * cached fitted size. onMeasure then fits the media into the available width, measures the
 * children against that size and caches the result. onLayoutContent places the image first, then
 * the caption or the footer, and centres the icons over the image. The overlay label, caption,
 * expired notice and play icon are created lazily on first need and afterwards only switched
 * between VISIBLE and GONE.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.widget.RoundImageView;

import com.beltadex.ant.util.DensityUtil2;

public class ImageVideoItemView extends BaseTransmissionItemView {

    /**
     * Rounded image that fills the fitted media box; the overlay, icons and expired notice are all
     * positioned relative to its measured bounds.
     */
    public RoundImageView mediaImage;
    public ImageView videoIcon;
    public TextView overlayText;
    public TextView expiredText;
    public ConversationTextView contentText;

    /**
     * Remembered so that setExpired(false) brings the play icon back only for videos.
     */
    public boolean isVideo;
    /**
     * True while a highlight tint is applied; it blocks a second highlight until clearHighlight
     * resets it.
     */
    public boolean highlighted;
    /**
     * Set when a highlight was applied with immediate=true, which has no fade; the next
     * setHighlighted(false) clears it by hand.
     */
    public boolean highlightPending;

    /**
     * Source dimensions passed to setMediaSize. When both are zero, onMeasure falls back to a
     * square of minMediaSize.
     */
    public int mediaWidth;
    public int mediaHeight;
    public int borderWidth;
    /**
     * Fitted size cached by onMeasure; a zero in either one forces the fit to be recomputed.
     */
    public int layoutWidth;
    public int layoutHeight;
    public int minMediaSize;
    public int videoIconSize;
    /**
     * Overlay label width in pixels, computed by updateOverlayText and used as the label's exact
     * width in onMeasure.
     */
    public int overlayTextWidth;
    public int overlayTextHeight;
    public int sidePadding;
    public int overlayHorizontalPadding;

    public ImageVideoItemView(Context context) {
        this(context, null);
    }

    public ImageVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initViews runs after the base constructor, so each instance adds its image child once.
     */
    public ImageVideoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Converts the dp sizes to pixels once; onMeasure and onLayoutContent then use these pixel
     * values directly.
     */
    public final void initViews(Context context) {
        footerFlag = true;
        overlayHorizontalPadding = DensityUtil2.dpToPx(4.0F);
        overlayTextHeight = DensityUtil2.dpToPx(17.0F);
        minMediaSize = DensityUtil2.dpToPx(150.0F);
        borderWidth = DensityUtil2.dpToPx(1.0F);
        sidePadding = DensityUtil2.dpToPx(3.0F);
        videoIconSize = DensityUtil2.dpToPx(40.0F);
        mediaImage = new RoundImageView(context);
        mediaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaImage.setMode(RoundImageView.MODE_ROUND_RECT);
        mediaImage.setCorner((int)context.getResources().getDimension(R.dimen.bubble_corner_radius));
        mediaImage.setClickable(true);
        // A tap on the image is forwarded to the bubble listener through onMediaClick.
        mediaImage.setOnClickListener(this::onMediaClick);
        addView(mediaImage);
    }

    /**
     * Acts only when going from unhighlighted to highlighted, or when un-highlighting after an
     * immediate highlight; all other calls do nothing.
     */
    @Override
    public void setHighlighted(boolean newHighlighted, boolean immediate) {
        if(newHighlighted && !highlighted) {
            highlighted = true;
            // Both colours share the same light grey RGB, so the fade below changes only the
            // alpha, from 178 down to 0.
            int hightColor = Color.argb(178, 238, 238, 238);
            int startColor = Color.argb(0, 238, 238, 238);
            int bubbleHightEndColor = getBubbleHightLightColor();
            // The expired placeholder background gets the same tint as the image.
            if(expired && mediaImage.getBackground() != null) {
                mediaImage.getBackground().setColorFilter(hightColor, PorterDuff.Mode.SRC_ATOP);
            }
            // The bubble background is tinted only when a quote or caption is visible;
            // clearHighlight checks the same condition when it removes the tint.
            if((quoteView != null && quoteView.getVisibility() == View.VISIBLE) || (contentText != null && contentText.getVisibility() == View.VISIBLE)) {
                getBackground().setColorFilter(bubbleHightEndColor, PorterDuff.Mode.SRC_ATOP);
            }
            // With immediate=true, the bubble tint stays but the image is not tinted and no fade
            // is scheduled; the pending flag lets a later un-highlight remove it.
            if(immediate) {
                highlightPending = true;
                return;
            }
            // The image is tinted at full strength right away, and the fade starts 800 ms later on
            // the application handler.
            mediaImage.setColorFilter(hightColor);
            ApplicationContext.getInstance().postDelayedToHandler(new Runnable() {
                @Override
                public void run() {
                    removeCallbacks(this);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // A 500 ms decelerating fade that applies the animated colour each frame to
                    // the image and, when expired, to its placeholder background.
                    animatorSet.setDuration(500);
                    ValueAnimator valueAnimator = ValueAnimator.ofArgb(hightColor, startColor);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            int color = (int) animator.getAnimatedValue();
                            mediaImage.setColorFilter(color);
                            if(expired && mediaImage.getBackground() != null) {
                                mediaImage.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    });
                    animatorSet.playTogether(valueAnimator);
                    // The fade ends either by finishing or by being cancelled, and both paths
                    // clear every tint and reset the highlighted flag, so the next highlight can
                    // run.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            refreshHighlight(ImageVideoItemView.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            refreshHighlight(ImageVideoItemView.this);
                        }

                    });
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.start();
                }
            }, 800);
        } else if(!newHighlighted && highlightPending){
            clearHighlight();
            highlightPending = false;
        }
    }

    /**
     * Static helper that lets the anonymous animator listener call clearHighlight on the outer
     * view.
     */
    public static void refreshHighlight(ImageVideoItemView itemView) {
        itemView.clearHighlight();
    }

    /**
     * Undoes what setHighlighted applied. Colour 0 is fully transparent, so under SRC_ATOP it
     * leaves the pixels unchanged.
     */
    public final void clearHighlight() {
        highlighted = false;
        mediaImage.setColorFilter(0);
        if(expired && mediaImage.getBackground() != null) {
            mediaImage.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
        if((quoteView != null && quoteView.getVisibility() == View.VISIBLE) || (contentText != null && contentText.getVisibility() == View.VISIBLE)) {
            getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The layout is requested only when a dimension actually changes, so binding the same size
     * again does not trigger a re-layout.
     */
    public void setMediaSize(int mediaWidth, int mediaHeight) {
        boolean dirty = (this.mediaWidth != mediaWidth || this.mediaHeight != mediaHeight);
        this.mediaWidth     = mediaWidth;
        this.mediaHeight    = mediaHeight;
        if(dirty) {
            // Zeroing the cache makes the next onMeasure fit the new dimensions again instead of
            // reusing the old box.
            this.layoutWidth = 0;
            this.layoutHeight = 0;
            requestLayout();
        }
    }

    /**
     * Non-empty text shows or updates the label; empty or null text hides an existing label. Both
     * paths can fade over 50 ms.
     */
    public void showOverlayText(CharSequence s, boolean animate) {
        if(!TextUtils.isEmpty(s)) {
            // If the label is already showing, only its text and width change, with no fade.
            if(overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
                updateOverlayText(s);
                return;
            }
            if(overlayText == null) {
                overlayText = new TextView(getContext());
                overlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                overlayText.setTextColor(Color.WHITE);
                overlayText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.image_overlay_text_background));
                overlayText.setGravity(Gravity.CENTER);
                // The width 0 here is only a placeholder; onMeasure measures the label at exactly
                // overlayTextWidth.
                overlayText.setLayoutParams(new ViewGroup.LayoutParams(0,overlayTextHeight));
                addView(overlayText);
            } else {
                // Alpha is reset because a previous animated hide leaves it at 0.
                overlayText.setAlpha(1f);
                overlayText.setVisibility(View.VISIBLE);
            }
            updateOverlayText(s);
            if(animate) {
                ObjectAnimator.ofFloat(overlayText, View.ALPHA, 0, 1).setDuration(50).start();
            }
        } else if(overlayText != null) {
            // The label is already hidden, so there is nothing to fade.
            if(overlayText.getVisibility() == View.GONE) {
                return;
            }

            if(animate) {
                // Fades to alpha 0, then sets the label to GONE and clears its text. This happens
                // on both end and cancel, so the label never stays visible while transparent.
                ObjectAnimator animator = ObjectAnimator.ofFloat(overlayText, View.ALPHA, 1, 0).setDuration(50);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideOverlay();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        hideOverlay();
                    }

                    public final void hideOverlay() {
                        getOverlayText(ImageVideoItemView.this).setVisibility(View.GONE);
                        getOverlayText(ImageVideoItemView.this).setText(null);
                    }
                });
                animator.start();
            } else {
                overlayText.setVisibility(View.GONE);
                overlayText.setText(null);
            }
        }
    }

    public static TextView getOverlayText(ImageVideoItemView itemView) {
        return itemView.overlayText;
    }

    /**
     * The width is the text's measured width plus 4 dp on each side. For example, 30 px of text at
     * 8 px padding gives 46 px. A re-layout is requested only when that width changes.
     */
    public final void updateOverlayText(CharSequence s) {
        int width = (int)(overlayText.getPaint().measureText(s.toString()) + 2 * overlayHorizontalPadding);
        overlayText.setText(s);
        if(width != overlayTextWidth) {
            overlayTextWidth = width;
            overlayText.requestLayout();
        }
    }

    private void onMediaClick(View v) {
        if(bubbleListener != null) {
            bubbleListener.onMediaClicked();
        }
    }

    /**
     * Reuses the cached fitted box when there is one. Otherwise it fits the media, then measures
     * the header panels, caption, footer and overlays against that box.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mediaWidth,mediaHeight;
        if(layoutWidth == 0 || layoutHeight == 0) {
            // When both source dimensions are unknown, a minMediaSize square is used and nothing
            // is cached, so this branch runs again on every pass.
            if (this.mediaHeight == 0 && this.mediaWidth == 0) {
                mediaWidth  = mediaHeight = minMediaSize;
            } else {
                // Fit the media into the available width, keeping its aspect ratio and a minimum side length
                int maxAllowedContentWidth = computeContentWidth(widthMeasureSpec);
                // The maximum height equals the maximum width, so the box never exceeds a square
                // as wide as the available content width.
                int maxAllowedContentHeight = maxAllowedContentWidth;
                int mediaLayoutWidth = this.mediaWidth;
                int mediaLayoutHeight = this.mediaHeight;
                // Landscape example, with a 300 px minimum and 600 px available: 1200x400 gives a
                // ratio of 3, width 600 and height 200; the height is raised to 300 and the width
                // stays min(600, 900)=600. Portrait example, 400x1600: height 600 and width 150;
                // the width is raised to 300 and the height stays min(600, 1200)=600. The image's
                // FIT_CENTER then letterboxes inside that box.
                double aspectRatio = (double) mediaLayoutWidth / mediaLayoutHeight;
                if (aspectRatio == 1) {
                    mediaLayoutWidth = Math.min(maxAllowedContentWidth, Math.max(minMediaSize, mediaLayoutWidth));
                    mediaLayoutHeight = mediaLayoutWidth;
                } else if (aspectRatio > 1) {
                    mediaLayoutWidth = Math.min(maxAllowedContentWidth, Math.max(minMediaSize, mediaLayoutWidth));
                    mediaLayoutHeight = (int) (mediaLayoutWidth / aspectRatio);
                    if (mediaLayoutHeight < minMediaSize) {
                        mediaLayoutHeight = minMediaSize;
                        mediaLayoutWidth = (int) Math.min(maxAllowedContentWidth, mediaLayoutHeight * aspectRatio);
                    }
                } else {
                    mediaLayoutHeight = Math.min(maxAllowedContentHeight, Math.max(minMediaSize, mediaLayoutHeight));
                    mediaLayoutWidth = (int) (aspectRatio * mediaLayoutHeight);
                    if (mediaLayoutWidth < minMediaSize) {
                        mediaLayoutWidth = minMediaSize;
                        mediaLayoutHeight = (int) Math.min(maxAllowedContentHeight, mediaLayoutWidth / aspectRatio);
                    }
                }
                layoutWidth = mediaWidth = mediaLayoutWidth;
                layoutHeight = mediaHeight = mediaLayoutHeight;
            }
        } else {
            mediaWidth = layoutWidth;
            mediaHeight = layoutHeight;
        }
        // The sender, forward and quote panels are limited to the media width less sidePadding on
        // each side; the quote panel is forced to exactly that width.
        int maxWidth = mediaWidth - 2 * sidePadding;
        int panelHeightSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        measureSenderView(panelHeightSpec, heightMeasureSpec);
        panelHeightSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        measureForwardView(panelHeightSpec, heightMeasureSpec);
        panelHeightSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        measureQuoteView(panelHeightSpec, heightMeasureSpec);
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        int parentHeight = getParentMeasureHeight();
        // If the height from getParentMeasureHeight equals just the top plus bottom padding, the
        // image sits borderWidth below; otherwise it sits spacing below. onLayoutContent applies
        // the same rule.
        int top = parentHeight == (getPaddingTop() + getPaddingBottom()) ? borderWidth : spacing;
        int height = parentHeight + top;
        mediaImage.measure(
                MeasureSpec.makeMeasureSpec(mediaWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mediaHeight, MeasureSpec.EXACTLY));
        if(contentText != null && contentText.getVisibility() == View.VISIBLE) {
            contentText.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            // With a caption, the height grows by the caption, two spacings and the media.
            height += contentText.getMeasuredHeight() + spacing * 2 + mediaHeight;
            // The caption's last line width plus its padding decides whether the footer fits
            // beside it. For example, 400 + 120 + 8 > 500 means the footer needs its own row, and
            // the height grows by that row less one spacing.
            int w = (int) contentText.getLayout().getLineWidth(contentText.getLineCount() - 1) + contentText.getPaddingStart() + contentText.getPaddingEnd();
            if((w + footerView.getMeasuredWidth() + smallSpacing) > maxWidth) {
                height += footerView.getMeasuredHeight() - spacing;
            }
        } else {
            // Without a caption, the footer is laid over the image, so only the media and a border
            // add height.
            height += mediaHeight + borderWidth;
        }

        if(overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
            int overlayTextWidthSpec = MeasureSpec.makeMeasureSpec(overlayTextWidth, MeasureSpec.EXACTLY);
            int overlayTextHeightSpec = MeasureSpec.makeMeasureSpec(overlayTextHeight, MeasureSpec.EXACTLY);
            overlayText.measure(overlayTextWidthSpec, overlayTextHeightSpec);
        }

        // The pending, cancel and progress icons and the play icon are all measured as
        // videoIconSize squares.
        int panelWidthSpec = MeasureSpec.makeMeasureSpec(videoIconSize, MeasureSpec.EXACTLY);
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.measure(panelWidthSpec, panelWidthSpec);
        }
        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.measure(panelWidthSpec, panelWidthSpec);
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.measure(panelWidthSpec, panelWidthSpec);
        }
        if(videoIcon != null && videoIcon.getVisibility() == View.VISIBLE) {
            videoIcon.measure(panelWidthSpec, panelWidthSpec);
        }

        // The expired notice is measured exactly as large as the media box, so it covers the
        // image.
        if(expiredText != null && expiredText.getVisibility() == View.VISIBLE) {
            expiredText.measure(
                    MeasureSpec.makeMeasureSpec(mediaWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mediaHeight, MeasureSpec.EXACTLY));
        }

        // The width is the horizontal padding plus the media plus a border on each side.
        setMeasuredDimension(getPaddingStart() + getPaddingEnd() + mediaWidth + borderWidth * 2, height);
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        super.onLayoutContent(changed, l, t, r, b);
        int top = t;
        // Same rule as in onMeasure: a top edge equal to the top padding gets borderWidth, and any
        // other top edge gets spacing.
        top += top == getPaddingTop() ? borderWidth : spacing;
        int defaultTop = top;
        int defaultLeft = l + borderWidth;
        int right = defaultLeft + mediaImage.getMeasuredWidth();
        int bottom = top + mediaImage.getMeasuredHeight();
        mediaImage.layout(defaultLeft, top, right, bottom);
        if(contentText != null && contentText.getVisibility() == View.VISIBLE) {
            // The caption is placed below the image, shifted right by spacing from l rather than
            // from the image's left edge.
            l += spacing;
            top = bottom + spacing;
            contentText.layout(l, top, l + contentText.getMeasuredWidth(), top + contentText.getMeasuredHeight());

        } else {
            // Without a caption, the footer is pinned to the image's bottom-right corner, inset by
            // spacing on both axes.
            int y = bottom - spacing;
            int x = right - spacing;
            footerView.layout(x - footerView.getMeasuredWidth(), y - footerView.getMeasuredHeight(), x, y);
        }

        // bottom and right are reused here as the top-left corner of the centred icon square. For
        // a 600x300 image and an 80 px icon, the offsets are 260 px from the left and 110 px from
        // the top.
        bottom  = defaultTop + (mediaImage.getMeasuredHeight() - videoIconSize) / 2;
        right   = defaultLeft + (mediaImage.getMeasuredWidth() - videoIconSize) / 2;
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE) {
            pendingIcon.layout(right, bottom, right + videoIconSize, bottom + videoIconSize);
        }
        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE) {
            cancelIcon.layout(right, bottom, right + videoIconSize, bottom + videoIconSize);
        }
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.layout(right, bottom, right + videoIconSize, bottom + videoIconSize);
        }

        if(videoIcon != null && videoIcon.getVisibility() == View.VISIBLE) {
            videoIcon.layout(right, bottom, right + videoIconSize, bottom + videoIconSize);
        }

        if(expiredText != null && expiredText.getVisibility() == View.VISIBLE) {
            expiredText.layout(defaultLeft, defaultTop, defaultLeft + mediaImage.getMeasuredWidth(), defaultTop + mediaImage.getMeasuredHeight());
        }

        // The overlay label sits at the image's top-left corner, inset by spacing.
        if(overlayText != null && overlayText.getVisibility() == VISIBLE) {
            l = defaultLeft + spacing;
            t = defaultTop + spacing;
            overlayText.layout(l, t, l + overlayText.getMeasuredWidth(), t + overlayText.getMeasuredHeight());
        }
    }

    /**
     * setFooterStyle receives true exactly when there is no caption, which is the case where
     * onLayoutContent places the footer over the image.
     */
    public void setContentText(CharSequence s) {
        if(TextUtils.isEmpty(s)) {
            footerView.setFooterStyle(outgoing, true);
            if(contentText != null) {
                contentText.setVisibility(View.GONE);
            }
            return;
        }
        footerView.setFooterStyle(outgoing,false);
        if(contentText == null) {
            // Created on first non-empty caption with the shared text styling and 4 dp padding;
            // later captions reuse it and only make it visible again.
            contentText = new ConversationTextView(getContext());
            setCommonTextInfos(contentText);
            int padding = DensityUtil2.dpToPx(4.0F);
            contentText.setPadding(padding, padding, padding, padding);
            addView(contentText);
        } else {
            contentText.setVisibility(View.VISIBLE);
        }
        contentText.setText(s);
    }

    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        if(expired) {
            if (expiredText == null) {
                expiredText = new TextView(getContext());
                expiredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredText.setText(getContext().getString(R.string.MediaMessageView_media_no_longer_available));
                expiredText.setGravity(Gravity.CENTER);
                int padding = DensityUtil2.dpToPx(16.0F);
                expiredText.setPadding(padding, 0, padding, 0);
                expiredText.setTextColor(Color.WHITE);
                addView(expiredText);
                // Brought to the front so the notice draws over the image.
                bringChildToFront(expiredText);
            } else {
                expiredText.setVisibility(View.VISIBLE);
            }
            // The placeholder background is also what the highlight code tints while the bubble is
            // expired.
            mediaImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.no_longer_available_drawable));

            // The play icon is hidden while the media is expired; setExpired(false) restores it
            // only when isVideo is true.
            if(videoIcon != null) {
                videoIcon.setVisibility(View.GONE);
            }
        } else {
            if(expiredText != null) {
                expiredText.setVisibility(View.GONE);
            }
            mediaImage.setBackground(null);
            if(videoIcon != null && isVideo) {
                videoIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
        if(isVideo) {
            if (videoIcon == null) {
                videoIcon = new ImageView(getContext());
                videoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                videoIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play2));
                addView(videoIcon);
                // Order matters for drawing: the play icon comes forward first, then the cancel,
                // pending and progress icons, so the transfer icons draw above the play icon.
                bringChildToFront(videoIcon);
                bringChildToFront(cancelIcon);
                bringChildToFront(pendingIcon);
                bringChildToFront(progressView);
            } else {
                videoIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if(videoIcon != null) {
                videoIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates to the base class without adding anything.
     */
    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
    }
}
