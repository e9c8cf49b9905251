/*
 * Lays out one outgoing chat message row: a bubble aligned to the right edge, an optional
 * send-status icon just left of the bubble, and a left icon that slides in and out. setBubbleV
 * attaches the bubble's layout view and marks the bubble as outgoing. setMessageSendState creates
 * the status icon on first need and picks its drawable. onMeasure sizes the bubble and icon and
 * derives the row height, and onLayout then positions both from the row's bottom-right corner
 * using the same corner-radius gap.
 */
package com.beltadex.ant.ui.chat.conversation_items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beltadex.ant.R;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import app.ui.chat.bubble.ChatBubbleView;
import com.beltadex.ant.util.DensityUtil2;

public class OutgoingMessageItemLayout extends BaseConversationItemLayout {
    /**
     * Side length in pixels (40dp) of the status icon's square, used for both its exact measure
     * spec and its layout box.
     */
    public int statusIconSize;
    public ChatBubbleView bubbleView;
    public ImageView statusImageView;
    /**
     * Kept in a field so showLeftIcon can cancel a hide that is still running.
     */
    private ObjectAnimator leftIconHideAnimator;

    public OutgoingMessageItemLayout(Context context) {
        super(context);
        initSize(context);
    }

    public OutgoingMessageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize(context);
    }

    public OutgoingMessageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize(context);
    }

    private void initSize(Context context) {
        this.statusIconSize = DensityUtil2.dp2px(40);
    }

    @Override
    public void hideLeftIcon() {
        // Slides the icon from 0 to hiddenOffset over 100 ms; both listener callbacks set GONE, so
        // the icon ends up hidden whether the slide finishes or is cancelled.
        leftIconHideAnimator = ObjectAnimator.ofFloat(leftIcon, View.TRANSLATION_X, 0, hiddenOffset).setDuration(100);
        leftIconHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                leftIcon.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                leftIcon.setVisibility(GONE);
            }
        });
        leftIconHideAnimator.start();
    }

    @Override
    public void showLeftIcon() {
        // Cancelling first matters: the cancel callback sets the icon GONE right away, and the
        // VISIBLE on the next line then overrides it; in the reverse order the icon would vanish.
        if (leftIconHideAnimator != null) leftIconHideAnimator.cancel();
        leftIcon.setVisibility(VISIBLE);
        ObjectAnimator leftIconShowAnimator = ObjectAnimator.ofFloat(leftIcon, View.TRANSLATION_X, hiddenOffset, 0).setDuration(100);
        leftIconShowAnimator.start();
    }

    public final void showStatusIcon() {
        // The icon is built and added on the first call only; later calls just make the existing
        // view visible again.
        if (statusImageView == null) {
            statusImageView = new ImageView(getContext());
            statusImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The 20dp start and top padding and 4dp bottom padding shrink the drawn image inside
            // the 40dp box, pushing it toward the bubble's bottom-right side.
            statusImageView.setPadding(DensityUtil2.dp2px(20), DensityUtil2.dp2px(20), smallSpacing, DensityUtil2.dp2px(4));
            addView(statusImageView);
            statusImageView.setOnClickListener(view -> onStatusIconClick(view));
        } else statusImageView.setVisibility(VISIBLE);
    }

    private void onStatusIconClick(View view){
        if(clickListener!=null){
            clickListener.onSendStatusClick();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren();
        if(statusImageView!=null&&statusImageView.getVisibility()==VISIBLE) {
            statusImageView.measure(MeasureSpec.makeMeasureSpec(statusIconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(statusIconSize, MeasureSpec.EXACTLY));
        }
        if(bubbleView!=null){
            bubbleView.getLayout().measure(MeasureSpec.makeMeasureSpec(bubbleMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(replyAreaWidth, MeasureSpec.UNSPECIFIED));
            // Example: dividerWidth 2, replyAreaWidth 40, bubble height 100, differentFromBefore
            // true, cornerRadius 8 gives 4 + 100 + 8 = 112; the width is not recomputed here, and
            // with no bubble the previous height is kept.
            measuredHeight = dividerWidth * 2 + Math.max(replyAreaWidth, bubbleView.getLayout().getMeasuredHeight()) + (differentFromBefore ? cornerRadius : 0);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        pendingMeasure = false;
        LogUtil.error("testbubblesize","onmeasure out->"+this + " - "+measuredWidth+" - "+measuredHeight);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bubbleView != null) {
            // Right edge of the bubble: the row's right minus the right offset and small spacing.
            int r = right - getRightOffset() - smallSpacing;
            // The bubble's bottom sits half a divider above the row bottom, and above the
            // corner-radius gap when differentFromBefore is set.
            int b = getMeasuredHeight() - dividerWidth/2 - (differentFromBefore ? cornerRadius : 0);
            bubbleView.getLayout().layout(r - bubbleView.getLayout().getMeasuredWidth(), b - bubbleView.getLayout().getMeasuredHeight(), r, b);
            if (statusImageView != null&&statusImageView.getVisibility()==VISIBLE) {
                // The icon's right edge meets the bubble's left edge, but its bottom lines up with
                // the row bottom rather than the bubble's, so it sits dividerWidth/2 lower.
                int statusR = r - bubbleView.getLayout().getMeasuredWidth();
                int statusB = getMeasuredHeight() - (differentFromBefore ? cornerRadius : 0);
                statusImageView.layout(statusR - statusIconSize, statusB - statusIconSize, statusR, statusB);
            }
        }
    }

    /**
     * The view must be non-null; until this is called, onMeasure and onLayout skip the bubble
     * entirely.
     */
    public void setBubbleV(ChatBubbleView view) {
        this.bubbleView = view;
        bubbleView.setOutgoing(true);
        addView(bubbleView.getLayout());
    }

    /**
     * States 1 and 2 show the sending drawable, 3 shows failed, 0 hides an existing icon, and any
     * other value leaves the icon as it was.
     */
    public void setMessageSendState(int sendState) {
        switch (sendState) {
            case 1:
            case 2:
                showStatusIcon();
                statusImageView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.message_status_sending));
                break;
            case 3:
                showStatusIcon();
                statusImageView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.message_status_failed));
                break;
            case 0:
                if(statusImageView!=null)
                    statusImageView.setVisibility(GONE);
                break;
        }
    }
}
