/*
 * A chat bubble view that shows a grid of image and video tiles inside a vertical LinearLayout,
 * with an optional caption below it, a text badge in its top-left corner and an "expired" overlay
 * across it. Callers fix the tile area's pixel size through setContentSize. onMeasure then sizes
 * the container to exactly that area and adds the sender, forward, quote, caption and footer
 * heights. onLayoutContent places the container first, then either the caption below it or the
 * footer in its bottom-right corner, then the overlay and badge on top. Taps on the container are
 * sent to the tile child under both the press-start and current touch points, and the badge,
 * caption and overlay are created on first use and afterwards only toggled between VISIBLE and
 * GONE.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.ui.view.RingProgressView;

import com.beltadex.ant.util.DensityUtil2;

/**
 * 视频，图片消息
 */
public class MultipleImageVideoItemView extends BaseBubbleView  {

    public static final String TAG = MultipleImageVideoItemView.class.getSimpleName();

    public TextView expiredView;
    public TextView badgeView;
    public ConversationTextView contentTextView;

    public LinearLayout imageContainer;
    /**
     * Pixel sizes set once in initView from dp values; outerPadding comes from 0dp, so every
     * margin it adds around the container resolves to 0px.
     */
    public int outerPadding;
    public int innerPadding;
    public int textPadding;

    /**
     * Exact pixel size of the tile container, changed only through setContentSize; onMeasure uses
     * it instead of the width the parent offers.
     */
    public int contentWidth2;
    public int contentHeight;
    /**
     * Badge width is the measured text width plus textPadding on each side, recomputed in
     * updateBadgeText; the height stays at 17dp.
     */
    public int badgeWidth;
    public int badgeHeight;
    /**
     * Only the fade-out animator is kept, so a later setBadge with text can cancel it before it
     * hides the badge; the fade-in is never stored.
     */
    private Animator badgeAnimator;

    public Context context;

    public MultipleImageVideoItemView(Context context) {
        this(context, null, 0, 0);
    }

    public MultipleImageVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public MultipleImageVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor delegates here, so initView runs exactly once per instance.
     */
    public MultipleImageVideoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        footerFlag = true;
        textPadding = DensityUtil2.dpToPx(4.0F);
        badgeHeight = DensityUtil2.dpToPx(17.0F);
        outerPadding = DensityUtil2.dpToPx(0.0F);
        innerPadding = DensityUtil2.dpToPx(3.0F);
        imageContainer = new LinearLayout(context);
        // setOnClickListener below turns clickable back on, as View.setOnClickListener does for a
        // view that is not clickable.
        imageContainer.setClickable(false);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        addView(imageContainer);
        bringChildToFront(imageContainer);
        // Tiles handle no clicks directly; the container finds the target by hit-testing each
        // tile's children against the touch points that getStartDownX/getStartDownY and
        // getCurX/getCurY return.
        imageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expected tree is container, then row LinearLayouts, then tiles or one more
                // nested LinearLayout of tiles; any deeper nesting is never searched.
                for (int i = imageContainer.getChildCount() - 1; i >= 0; i--) {
                    View childView = imageContainer.getChildAt(i);
                    if (childView instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout) childView;
                        for (int j = linearLayout.getChildCount() - 1; j >= 0; j--) {
                            View childView1 = linearLayout.getChildAt(j);
                            if (childView1 instanceof ImageVideoView) {
                                ImageVideoView childView2 = (ImageVideoView) childView1;
                                // Children are walked from last to first, so the one drawn on top
                                // is tested first.
                                for (int m = childView2.getChildCount() - 1; m >= 0; m--) {
                                    Rect rect = new Rect();
                                    View childView3 = childView2.getChildAt(m);
                                    // Gone children, progress rings and the child tagged "playBtn"
                                    // are skipped, so a tap on the play button falls through to
                                    // the child beneath it.
                                    if (childView3 == null || childView3.getVisibility() == View.GONE ||
                                            childView3 instanceof RingProgressView || (childView3 instanceof ImageView && "playBtn".equals(childView3.getTag()))) {
                                        continue;
                                    }
                                    childView3.getGlobalVisibleRect(rect);
                                    // Both points must fall inside: a press at (100,100) dragged
                                    // to (300,100) does not click a child spanning x 0 to 200, so
                                    // a drag off the tile is no click.
                                    if (rect.contains(getStartDownX(), getStartDownY()) && rect.contains(getCurX(), getCurY())) {
                                        childView3.performClick();
                                        // break leaves only this tile's child loop; the remaining
                                        // tiles are still scanned.
                                        break;
                                    }
                                }
                            } else if (childView1 instanceof LinearLayout) {
                                // Same hit test as above, applied one level deeper to tiles inside
                                // a nested row.
                                LinearLayout linearLayout2 = (LinearLayout) childView1;
                                for (int k = linearLayout2.getChildCount() - 1; k >= 0; k--) {
                                    View childView6 = linearLayout2.getChildAt(k);
                                    if (childView6 instanceof ImageVideoView) {
                                        ImageVideoView childView7 = (ImageVideoView) childView6;
                                        for (int n = childView7.getChildCount() - 1; n >= 0; n--) {
                                            Rect rect = new Rect();
                                            View childView8 = childView7.getChildAt(n);
                                            if (childView8 == null || childView8.getVisibility() == View.GONE ||
                                                    childView8 instanceof RingProgressView || (childView8 instanceof ImageView && "playBtn".equals(childView8.getTag()))) {
                                                continue;
                                            }
                                            childView8.getGlobalVisibleRect(rect);
                                            if (rect.contains(getStartDownX(), getStartDownY()) && rect.contains(getCurX(), getCurY())) {
                                                childView8.performClick();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * requestLayout runs only when the size actually changes, so rebinding with the same size
     * causes no extra layout pass.
     */
    public void setContentSize(int width, int height) {
        boolean isChanged = contentWidth2 != width || contentHeight != height;
        contentWidth2 = width;
        contentHeight = height;
        if (isChanged) {
            requestLayout();
        }
    }


    /**
     * Empty or null text hides the badge and any other text shows it; animate selects a 50ms alpha
     * fade over an instant change.
     */
    public void setBadge(CharSequence text, boolean animate) {
        if (!TextUtils.isEmpty(text)) {
            // Listeners are removed before cancelling, so the fade-out's cancel callback cannot
            // hide the badge that is about to be shown.
            if (badgeAnimator != null) {
                badgeAnimator.removeAllListeners();
                badgeAnimator.cancel();
                badgeAnimator = null;
            }
            // An interrupted fade-out can leave the alpha partly faded, so it is reset to 1 and
            // the text is swapped with no fade-in.
            if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
                badgeView.setAlpha(1f);
                updateBadgeText(text);
                return;
            }
            if (badgeView == null) {
                badgeView = new TextView(getContext());
                badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                badgeView.setTextColor(Color.WHITE);
                badgeView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.multiple_image_badge_background));
                badgeView.setGravity(Gravity.CENTER);
                // Width 0 is only a placeholder; onMeasure gives the badge badgeWidth exactly.
                badgeView.setLayoutParams(new ViewGroup.LayoutParams(0, badgeHeight));
                addView(badgeView);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
            updateBadgeText(text);
            if (animate) {
                ObjectAnimator.ofFloat(badgeView, TextView.ALPHA, 0, 1).setDuration(50).start();
            } else {
                badgeView.setAlpha(1f);
            }
        } else if (badgeView != null) {
            // An already hidden badge needs no fade-out.
            if (badgeView.getVisibility() == View.GONE) {
                return;
            }
            if (animate) {
                Animator animator = ObjectAnimator.ofFloat(badgeView, TextView.ALPHA, 1, 0).setDuration(50);
                animator.addListener(new AnimatorListenerAdapter() {
                    // Ending and cancelling both run this, so the badge is hidden and cleared
                    // even if the fade is interrupted, unless new text removed this listener.
                    public final void hideBadge() {
                        badgeView.setVisibility(View.GONE);
                        badgeView.setText(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        hideBadge();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideBadge();
                    }
                });
                // Stored so the next call with non-empty text can cancel this fade before it hides
                // the badge.
                badgeAnimator = animator;
                animator.start();
            } else {
                badgeView.setVisibility(View.GONE);
                badgeView.setText(null);
            }
        }
    }

    /**
     * Width is the text measured with the badge's own paint plus twice textPadding: text 20px wide
     * with textPadding 12px (4dp at 3x density) gives 44. It needs badgeView to exist, which
     * setBadge ensures before calling it.
     */
    public final void updateBadgeText(CharSequence text) {
        int newWidth = (int) (badgeView.getPaint().measureText(text.toString()) + textPadding * 2);
        badgeView.setText(text);
        // Layout is requested only when the width changes, because onMeasure reads badgeWidth.
        if (newWidth != badgeWidth) {
            badgeWidth = newWidth;
            badgeView.requestLayout();
        }
    }

    @Override
    public void setChildrenState(boolean isPlaying, boolean isParamsDispear) {
        for (int i = imageContainer.getChildCount() - 1; i >= 0; i--) {
            View childView = imageContainer.getChildAt(i);
            if (childView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) childView;
                for (int j = linearLayout.getChildCount() - 1; j >= 0; j--) {
                    View childView1 = linearLayout.getChildAt(j);

                    if (childView1 instanceof ImageVideoView) {
                        ImageVideoView childView2 = (ImageVideoView) childView1;
                        childView2.highlight(isPlaying, isParamsDispear);
                    } else if (childView1 instanceof LinearLayout) {
                        LinearLayout linearLayout2 = (LinearLayout) childView1;
                        for (int k = linearLayout2.getChildCount() - 1; k >= 0; k--) {
                            View childView3 = linearLayout2.getChildAt(k);
                            if (childView3 instanceof ImageVideoView) {
                                ImageVideoView childView4 = (ImageVideoView) childView3;
                                childView4.highlight(isPlaying, isParamsDispear);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = contentWidth2;
        int contentHeight = this.contentHeight;

        // Text gets the content width minus innerPadding on both sides: contentWidth 600 with
        // innerPadding 9px (3dp at 3x) gives 582.
        int maxTextWidth = contentWidth - (innerPadding * 2);
        int textWidthSpec = MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.AT_MOST);

        measureSenderView(textWidthSpec, heightMeasureSpec);
        measureForwardView(textWidthSpec, heightMeasureSpec);
        // The quote view gets exactly the text width, while sender and forward views may be
        // narrower.
        measureQuoteView(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        measureFooterView(widthMeasureSpec, heightMeasureSpec);

        int totalHeight = getParentMeasureHeight();
        // A total equal to the vertical padding means nothing sits above the images, so only
        // outerPadding is added; otherwise spacing separates them, matching the offset in
        // onLayoutContent.
        totalHeight = (totalHeight == (getPaddingTop() + getPaddingBottom()) ? outerPadding : spacing) + totalHeight;

        int promptVerticalSpace = 0;

        imageContainer.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));

        if (contentTextView != null && contentTextView.getVisibility() == View.VISIBLE) {
            int textWidth = maxTextWidth;
            int textWidthSpec2 = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST);
            contentTextView.measure(textWidthSpec2, heightMeasureSpec);

            // The caption adds spacing above and below it plus its own height, on top of the tile
            // area.
            promptVerticalSpace += spacing * 2;
            promptVerticalSpace += contentTextView.getMeasuredHeight();
            totalHeight += promptVerticalSpace + contentHeight;

            // the footer moves below the text when it does not fit after the last line
            int text_lastLineWidth = (int) contentTextView.getLayout().getLineWidth(contentTextView.getLineCount() - 1)
                    + contentTextView.getPaddingStart() + contentTextView.getPaddingEnd()
                    + footerView.getMeasuredWidth() + smallSpacing;
            if (text_lastLineWidth > maxTextWidth) {
                totalHeight += footerView.getMeasuredHeight() - spacing;
            }
        } else {
            // With no caption the footer sits over the tiles, so only the tile height and a bottom
            // outerPadding are added.
            totalHeight += contentHeight + outerPadding;
        }

        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            badgeView.measure(
                    MeasureSpec.makeMeasureSpec(badgeWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(badgeHeight, MeasureSpec.EXACTLY));
        }

        // The overlay is measured to the container's exact size so it covers the tiles completely.
        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {
            expiredView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getPaddingStart() + getPaddingEnd() + contentWidth + outerPadding * 2, totalHeight);
    }

    /**
     * Empty text hides the caption and passes true to setFooterStyle; otherwise the caption is
     * shown, created with 4dp padding on first use, and false is passed.
     */
    public void setContentText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            footerView.setFooterStyle(outgoing, true);
            if (contentTextView != null) {
                contentTextView.setVisibility(View.GONE);
            }
        } else {
            footerView.setFooterStyle(outgoing, false);
            if (contentTextView == null) {
                contentTextView = new ConversationTextView(getContext());
                setCommonTextInfos(contentTextView);
                int leftPadding = DensityUtil2.dpToPx(4.0F);
                contentTextView.setPadding(leftPadding, leftPadding, leftPadding, leftPadding);
                addView(contentTextView);
            } else {
                contentTextView.setVisibility(View.VISIBLE);
            }
            contentTextView.setText(text);
        }
    }

    /**
     * Expired shows the overlay and gives the container a background drawable; not expired hides
     * the overlay and removes that background.
     */
    public void setExpired(boolean isExpired) {
        if (isExpired) {
            if (expiredView == null) {
                expiredView = new TextView(getContext());
                expiredView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredView.setText(getContext().getString(R.string.MultipleImageVideoItemView_expired));
                expiredView.setGravity(Gravity.CENTER);
                int padding = DensityUtil2.dpToPx(16.0F);
                expiredView.setPadding(padding, 0, padding, 0);
                expiredView.setTextColor(Color.WHITE);
                addView(expiredView);
                // Brought to the end of the child order so it is drawn above the image container.
                bringChildToFront(expiredView);
            } else {
                expiredView.setVisibility(View.VISIBLE);
            }

            imageContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.multiple_image_container_background));
        } else {
            if (expiredView != null) {
                expiredView.setVisibility(View.GONE);
            }

            imageContainer.setBackground(null);
        }
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
    }

    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        super.onLayoutContent(changed, l, t, r, b);

        // t still equal to the top padding means nothing sits above, so only outerPadding is
        // added; otherwise spacing, matching onMeasure.
        t += t == getPaddingTop() ? outerPadding : spacing;

        // The bubble's left edge is kept so the caption is indented by spacing from the bubble,
        // not from the container.
        int bubbleLeft = l;
        l += outerPadding;

        int imageRight = l + imageContainer.getMeasuredWidth();
        int imageBottom = t + imageContainer.getMeasuredHeight();
        imageContainer.layout(l, t, imageRight, imageBottom);

        if (contentTextView != null && contentTextView.getVisibility() == View.VISIBLE) {
            int cl = bubbleLeft + spacing;
            int ct = imageBottom + spacing;
            contentTextView.layout(cl, ct,
                    contentTextView.getMeasuredWidth() + cl,
                    contentTextView.getMeasuredHeight() + ct);
        } else {
            // With no caption the footer is placed inside the tile area, inset by spacing from its
            // bottom-right corner; with a caption it is not placed here.
            int cr = imageRight - spacing;
            int cb = imageBottom - spacing;

            footerView.layout(cr - footerView.getMeasuredWidth(), cb - footerView.getMeasuredHeight(), cr, cb);
        }
        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {
            // The overlay takes the container's exact bounds.
            expiredView.layout(l, t, l + imageContainer.getMeasuredWidth(), t + imageContainer.getMeasuredHeight());
        }
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            // The badge sits spacing in from the container's top-left corner, sized as measured in
            // onMeasure.
            int cl = l + spacing;
            int ct = t + spacing;
            badgeView.layout(cl, ct,
                    cl + badgeView.getMeasuredWidth(),
                    ct + badgeView.getMeasuredHeight());
        }
    }

}
