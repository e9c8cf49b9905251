package com.beltadex.ant.ui.chat.conversation_items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.recipients.Recipient;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.ui.chat.bubble.ChatBubbleView;
import com.beltadex.ant.util.DebugFlags;
import com.beltadex.ant.util.DensityUtil2;

public class IncomingMessageItemLayout extends BaseConversationItemLayout {
    public int avatarSize;
    public int unreadDotSize;
    public AvatarImageView avatarView;//头像

    public ChatBubbleView bubbleView;//消息bubble
    public View recordUnreadView;
    public boolean isGroupMessage;
    public Animator avatarAnimator;
    private Animator leftIconHideAnimator;

    public IncomingMessageItemLayout(Context context) {
        super(context);
        initDimens(context);
    }

    public IncomingMessageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
    }

    public IncomingMessageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context);
    }

    private void initDimens(Context context) {
        avatarSize = DensityUtil2.dp2px(36);
        unreadDotSize = DensityUtil2.dp2px(10);
    }

    public static AvatarImageView getAvatarView(IncomingMessageItemLayout onMeasureTest) {
        return onMeasureTest.avatarView;
    }
    public static ChatBubbleView getBubbleView(IncomingMessageItemLayout onMeasureTest) {
        return onMeasureTest.bubbleView;
    }
    public static View getRecordUnreadView(IncomingMessageItemLayout onMeasureTest) {
        return onMeasureTest.recordUnreadView;
    }

    private void onAvatarClick(View view) {
        if (clickListener != null) {
            clickListener.onAvatarClick();
        }
    }

    /**
     * Returning true consumes the long press, so the plain click does not also fire.
     */
    private boolean onAvatarLongClick(View view) {
        if (clickListener != null) {
            clickListener.onAvatarLongClick();
        }
        return true;
    }

    @Override
    public void hideLeftIcon() {

        if (avatarView != null && avatarView.getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(avatarView, TRANSLATION_X, 0, hiddenOffset)
                    .setDuration(100)
                    .start();
        }

        if (bubbleView != null && bubbleView.getLayout().getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(bubbleView.getLayout(), TRANSLATION_X, 0, hiddenOffset)
                    .setDuration(100)
                    .start();
        }

        if (recordUnreadView != null && recordUnreadView.getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(recordUnreadView, TRANSLATION_X, 0, hiddenOffset)
                    .setDuration(100)
                    .start();
        }

        // Only the left icon's animator has a listener. All four slides last 100 ms, and on end or
        // cancel it hides the icon and snaps every sibling's translation back to 0. Once leftIcon
        // is GONE, onLayout stops adding its width to the bubble's left edge, so a leftover
        // translation would shift the bubble twice.
        leftIconHideAnimator = ObjectAnimator.ofFloat(leftIcon, TRANSLATION_X, 0, hiddenOffset).setDuration(100);
        leftIconHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                resetViews();
            }

            // This runs on cancel as well as on end, so an interrupted hide still leaves the icon
            // GONE and no view translated.
            private void resetViews() {
                leftIcon.setVisibility(GONE);
                if (getAvatarView(IncomingMessageItemLayout.this) != null) {
                    getAvatarView(IncomingMessageItemLayout.this).setTranslationX(0);
                }
                if (getBubbleView(IncomingMessageItemLayout.this) != null) {
                    getBubbleView(IncomingMessageItemLayout.this).getLayout().setTranslationX(0);
                }
                if (getRecordUnreadView(IncomingMessageItemLayout.this) != null) {
                    getRecordUnreadView(IncomingMessageItemLayout.this).setTranslationX(0);
                }
            }
        });
        leftIconHideAnimator.start();
    }

    @Override
    public void showLeftIcon() {
        // The icon is made VISIBLE before it slides in, so it is drawn during the animation.
        if (leftIconHideAnimator != null) leftIconHideAnimator.cancel();
        leftIcon.setVisibility(VISIBLE);

        ObjectAnimator.ofFloat(leftIcon, TRANSLATION_X, hiddenOffset, 0)
                .setDuration(100)
                .start();
        if (avatarView != null && avatarView.getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(avatarView, TRANSLATION_X, hiddenOffset, 0)
                    .setDuration(100)
                    .start();
        }
        if (bubbleView != null && bubbleView.getLayout().getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(bubbleView.getLayout(), TRANSLATION_X, hiddenOffset, 0)
                    .setDuration(100)
                    .start();
        }
        if (recordUnreadView != null && recordUnreadView.getVisibility() == VISIBLE) {
            ObjectAnimator.ofFloat(recordUnreadView, TRANSLATION_X, hiddenOffset, 0)
                    .setDuration(100)
                    .start();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (avatarView != null && avatarView.getVisibility() == VISIBLE) {
            // The avatar's bottom edge uses the same formula as the bubble's bottom below, so both
            // sit on one baseline. Example: height 200, dividerWidth 2, cornerRadius 8,
            // differentFromBefore true gives 200 - 1 - 8 = 191.
            int top = getMeasuredHeight() - dividerWidth / 2 - (differentFromBefore ? cornerRadius : 0);
            int left;
            if (bubbleVisible) {
                left = horizontalMargin + leftIcon.getWidth() + smallSpacing;
            } else {
                left = smallSpacing;
            }
            avatarView.layout(left, top - avatarSize, left + avatarSize, top);
        }

        if (bubbleView != null) {
            int left = smallSpacing;
            if (leftIcon.getVisibility() == VISIBLE) {
                left += horizontalMargin + leftIcon.getWidth();
            }
            // Group rows reserve avatarSize of horizontal room even when this row's avatar is
            // GONE, so consecutive bubbles from one group sender stay aligned whether or not the
            // avatar is shown.
            if (isGroupMessage) {
                left += avatarSize;
            }
            int bottom = getMeasuredHeight() - dividerWidth / 2 - (differentFromBefore ? cornerRadius : 0);
            bubbleView.getLayout().layout(left, bottom - bubbleView.getLayout().getMeasuredHeight(), left + bubbleView.getLayout().getMeasuredWidth(), bottom);

            if (recordUnreadView != null && recordUnreadView.getVisibility() == VISIBLE) {
                left += bubbleView.getLayout().getMeasuredWidth() + smallSpacing;
                // The dot is centred on the row's current height and placed smallSpacing to the
                // right of the bubble.
                int top = getHeight() / 2 - unreadDotSize / 2;
                recordUnreadView.layout(left, top, left + unreadDotSize, top + unreadDotSize);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement runs first. The avatar and dot are then re-measured to fixed
        // squares, so these later calls decide their size.
        measureChildren();
        if (avatarView != null && avatarView.getVisibility() == VISIBLE) {
            avatarView.measure(MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY));
        }
        if (recordUnreadView != null && recordUnreadView.getVisibility() == VISIBLE) {
            recordUnreadView.measure(MeasureSpec.makeMeasureSpec(unreadDotSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(unreadDotSize, MeasureSpec.EXACTLY));
        }
        if (bubbleView != null) {
            // The width is capped at bubbleMaxWidth. The height is UNSPECIFIED, so replyAreaWidth
            // is only a hint and the bubble may grow to any height.
            bubbleView.getLayout().measure(MeasureSpec.makeMeasureSpec(bubbleMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(replyAreaWidth, MeasureSpec.UNSPECIFIED));
            // The row is at least replyAreaWidth tall, plus the divider and, for a new run, the
            // corner radius. Example: bubble 120, replyAreaWidth 80, dividerWidth 2, cornerRadius
            // 8 gives 120 + 2 + 8 = 130. Without a bubble, measuredHeight keeps its previous
            // value.
            measuredHeight = Math.max(replyAreaWidth, bubbleView.getLayout().getMeasuredHeight()) + dividerWidth + (differentFromBefore ? cornerRadius : 0);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        pendingMeasure = false;
        LogUtil.error("testbubblesize", "onmeasure in->" + this + " - " +
                measuredWidth + " - " + measuredHeight + " - " + differentFromBefore + " - " + replyAreaWidth + " - " + DebugFlags.value);
    }

    public void updateAvatarVisibility(boolean visible, boolean needAnim) {
        if (avatarView != null) {
            boolean canAnim;
            if (visible) {
                // It fades in only when it was not already visible. A running fade is cancelled
                // before a new one starts.
                canAnim = needAnim && avatarView.getVisibility() != VISIBLE;
                avatarView.setVisibility(VISIBLE);
                if (canAnim) {
                    if (avatarAnimator != null && avatarAnimator.isStarted()) {
                        avatarAnimator.cancel();
                    }
                    avatarAnimator = ObjectAnimator.ofFloat(avatarView, View.ALPHA, 0.0f, 1.0f).setDuration(150);
                    avatarAnimator.start();
                }
            } else {
                // An avatar that is not VISIBLE is left as it is, so an INVISIBLE one stays
                // INVISIBLE rather than becoming GONE.
                if (avatarView.getVisibility() != VISIBLE) {
                    return;
                }
                canAnim = needAnim && avatarView.getVisibility() == VISIBLE;
                LogUtil.error("testinsert1", "setdata hide avatar->" + canAnim);
                if (canAnim) {
                    if (avatarAnimator != null && avatarAnimator.isStarted()) {
                        avatarAnimator.cancel();
                    }
                    avatarAnimator = ObjectAnimator.ofFloat(avatarView, View.ALPHA, 1.0f, 0.0f).setDuration(100);
                    avatarAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            resetAvatarView();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            resetAvatarView();
                        }

                        // Alpha is restored before hiding so that a later show without animation
                        // starts fully opaque.
                        private void resetAvatarView() {
                            getAvatarView(IncomingMessageItemLayout.this).setAlpha(1);
                            getAvatarView(IncomingMessageItemLayout.this).setVisibility(GONE);
                        }
                    });
                    avatarAnimator.start();
                } else {
                    avatarView.setVisibility(GONE);
                }
            }
        }
    }

    public void setAvatar(Recipient r) {
        if (avatarView != null) {
            avatarView.setAvatar(AvatarCacheFactory.with(getContext().getApplicationContext()), r);
        }
    }

    /**
     * This adds the bubble's layout as a child. A previously set bubble's layout is not removed.
     */
    public void setBubbleV(ChatBubbleView bubbleView) {
        this.bubbleView = bubbleView;
        this.bubbleView.setOutgoing(false);
        addView(this.bubbleView.getLayout());
    }

    public void setGroupMessage(boolean isGroupMessage) {
        this.isGroupMessage = isGroupMessage;
        // The avatar is created once. A later call with false only clears the flag and keeps the
        // view.
        if (isGroupMessage && avatarView == null) {
            avatarView = new AvatarImageView(getContext());
            avatarView.setOnClickListener(this::onAvatarClick);
            avatarView.setOnLongClickListener(this::onAvatarLongClick);
            addView(avatarView);
        }
    }

    public void setRecordUnreadState(boolean visible) {
        if (recordUnreadView != null) {
            recordUnreadView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Until this has run, setRecordUnreadState has no effect.
     */
    public void ensureRecordUnreadView() {
        if (recordUnreadView == null) {
            recordUnreadView = new View(getContext());
            recordUnreadView.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.circle_red));
            addView(recordUnreadView);
        }
    }

}
