/*
 * A chat list row container with a swipe-to-reply gesture and a selectable state. Outside code
 * feeds the current horizontal offset into handleDrag, which clamps it to maxDragOffset. The first
 * leftward crossing of replyThreshold arms a reply, pops in the reply icon and vibrates. Moving
 * back past replySnapOffset disarms, and a release while armed calls clickListener.onReply.
 * setBubbleOpen shows or hides the left icon, posts an ImageSelectorEvent and sets bubbleVisible.
 * While bubbleVisible is true, dispatchTouchEvent sends every touch to onTouchEvent, which turns a
 * 600 ms hold into a long-press bubble click and a shorter tap into a normal bubble click.
 */
package com.beltadex.ant.ui.chat.conversation_items;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.beltadex.ant.R;
import com.beltadex.ant.events.ImageSelectorEvent;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import app.core.common.ui.conversation.listener.BubbleActionListener;
import com.beltadex.ant.util.DensityUtil2;
import app.core.main.util.NotificationUtils;

public class BaseConversationItemLayout extends ViewGroup {
    /**
     * 左侧图标
     */
    public ImageView               leftIcon;
    /**
     * 右侧图标
     */
    public ImageView               replyIcon;
    // 布局常量
    public int                     cornerRadius;
    public int                     dividerWidth;
    public int                     horizontalMargin;
    public int                     smallSpacing;

    /**
     * Used as both width and height, since the left icon is measured square with EXACTLY specs.
     */
    public int                     leftIconSize;

    public int                     replyIconSize;
    public int                     replyAreaWidth;

    public int                     bubbleMaxWidth;

    // 状态变量
    public boolean                 bubbleVisible      = false;
    /**
     * The offset given to the previous handleDrag call; the sign of the difference from the new
     * offset gives the drag direction.
     */
    public float                   lastTranslationX;
    public Animator.AnimatorListener showIconListener, hideIconListener;
    /**
     * Stays true from the first crossing of replyThreshold until disarmed, so the pop-in animation
     * and vibration run once per arming.
     */
    public boolean                 replyArmed = false;   // 是否已布防
    /**
     * 最大拖动位移，超出部分按此值处理
     */
    public final float             maxDragOffset = -280;
    /**
     * 布放阈值
     */
    public final float             replyThreshold    = -60;
    /**
     * 布防后右移时，越过此位移则撤防
     */
    public final float             replySnapOffset   = -240;
    //保存元素的宽高(用来决定ViewGroup的宽高)
    public int measuredHeight, measuredWidth;
    /**
     * 是否和上一条消息不同
     */
    public boolean  differentFromBefore = false;
    /**
     * 点击事件
     */
    public BubbleActionListener clickListener          = null;

    /**
     * 是否尚未测量，测量后置为false
     */
    public boolean pendingMeasure = true;

    /**
     * 长按已触发，抬起时不再处理点击
     */
    public boolean longPressTriggered = false;

    /**
     * Returns the same 280 as the magnitude of maxDragOffset, the extra width added in
     * measureChildren.
     */
    public int getRightOffset() {
        return 280;
    }

    public BaseConversationItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BaseConversationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseConversationItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that builds the
     * view. ACTION_DOWN posts message 0 with the raw touch coordinates in arg1 and arg2.
     */
    public Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /**
             * 长按标志位
             */
            longPressTriggered = true;
            // The flag is set even when no click is delivered, so the matching ACTION_UP is still
            // swallowed.
            if (null != clickListener && bubbleVisible) {
                clickListener.onBubbleClick(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Called from every constructor; converts all sizes from dp to pixels and adds the two icon
     * children.
     */
    public final void initViews(Context context) {
        // 初始化各个子View
        cornerRadius = DensityUtil2.dp2px(3.0f);
        dividerWidth = DensityUtil2.dp2px(1.0f);
        horizontalMargin = DensityUtil2.dp2px(16.0f);
        smallSpacing = DensityUtil2.dp2px(4.0f); // 4dp 分割线与右边图标空白
        leftIconSize = DensityUtil2.dp2px(20.0f);
        replyIconSize = DensityUtil2.dp2px(24.0f); // 回复图标尺寸
        replyAreaWidth = DensityUtil2.dp2px(38.0f);
        bubbleMaxWidth = DensityUtil2.dp2px(290.0f);

        // Field initializers run before the constructor body, so this value is not reset to 0 by
        // the declaration further down. For example, at density 2, 20 dp + 16 dp gives -72 px.
        hiddenOffset = -(leftIconSize + horizontalMargin);

        // 设置默认背景
        setBackground(ThemeColors.getInstance().getDrawable(R.drawable.im_chat_villages));

        leftIcon = new ImageView(context);
        leftIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.img_select_bubble_1));
        leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts GONE, so it is neither measured nor laid out until setBubbleOpen shows it.
        leftIcon.setVisibility(View.GONE);
        addView(leftIcon);

        // Reply Icon
        replyIcon = new ImageView(context);
        replyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        replyIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.btn_back_camera_n));
        // Starts GONE; the show animation's start callback makes it VISIBLE. Hiding later leaves
        // it INVISIBLE, not GONE, so it keeps being measured and laid out.
        replyIcon.setVisibility(View.GONE);
        addView(replyIcon);

        //设置先测量布局
        pendingMeasure = true;
    }

    /**
     * 重写分发方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**
         * 展开时拦截点事件
         */
        if (bubbleVisible) {
            // Children never see touches while the row is open; returning true claims the whole
            // gesture for this view.
            onTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored: the width is computed in measureChildren and the
        // height is whatever measuredHeight holds.
        measureChildren();
        setMeasuredDimension(measuredWidth, measuredHeight);
        pendingMeasure = false;
    }

    public void measureChildren() {
        if (leftIcon.getVisibility() == View.VISIBLE) {
            leftIcon.measure(MeasureSpec.makeMeasureSpec(leftIconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(leftIconSize, MeasureSpec.EXACTLY));
        }
        if (replyIcon.getVisibility() == View.VISIBLE) {
            replyIcon.measure(MeasureSpec.makeMeasureSpec(replyIconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(replyIconSize, MeasureSpec.EXACTLY));
        }
        // Zero means not yet read; after the first measure pass the cached value is reused.
        if (screenWidth == 0) {
            // 仅在第一次测量时获取屏幕宽度
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        //宽度为屏幕宽度加上最大拖动距离
        measuredWidth = (int) (screenWidth + Math.abs(maxDragOffset));
    }

    /**
     * 获取屏幕宽度
     */
    public int screenWidth = 0;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Passes the right edge r so the reply icon can be aligned to it.
        layoutChildren(r);
    }

    /**
     * 初始化，设定各个元素的位置主方法
     */
    public final void layoutChildren(int right) {
        if (leftIcon.getVisibility() == View.VISIBLE) {
            int leftIconLeft = horizontalMargin;
            // Centres the icon vertically; with a height of 100 and an icon of 40, the top is 50 -
            // 20 = 30.
            int leftIconTop = getHeight() / 2 - leftIconSize / 2;
            leftIcon.layout(leftIconLeft, leftIconTop, leftIconLeft + leftIconSize, leftIconTop + leftIconSize);
        }

        if (replyIcon.getVisibility() == View.VISIBLE) {
            // The reply icon's right edge sits horizontalMargin in from the given right edge.
            int iconRight = right - horizontalMargin;
            int iconTop = getHeight() / 2 - replyIconSize / 2;
            replyIcon.layout(iconRight - replyIconSize, iconTop, iconRight, iconTop + replyIconSize);
        }
    }

    /**
     * Built lazily once and then shared by every show animation.
     */
    public final void initShowListener() {
        if (null == showIconListener) {
            showIconListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The icon becomes visible at the start so the 0→1 scale is seen.
                    replyIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled show leaves the icon at full size, not partly scaled.
                    replyIcon.setScaleX(1);
                    replyIcon.setScaleY(1);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }
    }

    public final void initHideListener() {
        if (null == hideIconListener) {
            hideIconListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE keeps its layout slot, so the next show only has to scale it.
                    replyIcon.setVisibility(View.INVISIBLE); // 隐藏布防图标
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    replyIcon.setVisibility(View.INVISIBLE); // 隐藏布防图标
                    replyIcon.setScaleX(0);
                    replyIcon.setScaleY(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }
    }

    /**
     * Scales the reply icon from 1 to 0 over 100 ms. It also runs on every release, even when the
     * icon was never shown.
     */
    public final void hideReplyIcon() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(replyIcon, View.SCALE_Y, 1.0f, 0.0f).setDuration(100), ObjectAnimator.ofFloat(replyIcon, View.SCALE_X, 1.0f, 0.0f).setDuration(100));
        initHideListener();
        animatorSet.addListener(hideIconListener);
        animatorSet.start();
    }

    /**
     * delta is the total offset, with negative values meaning left. For example, with a previous
     * offset of -50, delta -70 gives a diff of -20 (leftward); -70 < -60 arms the reply and -70 is
     * returned. A delta of -300 returns -280.
     */
    public float handleDrag(float delta, boolean isDragging) {
        // 越过了最大边界被处理成永远为最大的
        float result;
        float diff = delta - lastTranslationX;
        lastTranslationX = delta;
        if (delta < maxDragOffset) {
            result = maxDragOffset;
        } else {
            result = delta;
        }
        // A zero diff falls into the non-leftward branch. A call with isDragging false is
        // therefore only handled as a release when delta is not below the previous offset.
        if (diff < 0) { // 左移时布防
            if (delta < replyThreshold) { // 越过布防阈值时（注意此时包含了超出最大边界的情况）
                if (!replyArmed) {
                    replyArmed = true;
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(ObjectAnimator.ofFloat(replyIcon, View.SCALE_Y, 0.0f, 1.0f).setDuration(100), ObjectAnimator.ofFloat(replyIcon, View.SCALE_X, 0.0f, 1.0f).setDuration(100));
                    initShowListener();
                    animatorSet.addListener(showIconListener);
                    animatorSet.setInterpolator(new OvershootInterpolator());
                    animatorSet.start();

                    Vibrator vibrator = NotificationUtils.getVibrator(getContext());
                    // A 15 ms pulse marks the moment of arming.
                    vibrator.vibrate(15);
                }
            }
        } else { // 右移时撤防和隐藏（如果已布防）
            if (isDragging && replyArmed) {
                // While armed, moving right from -260 to -250 keeps the reply armed. Reaching -200
                // passes -240 and disarms it.
                if (delta < replySnapOffset) { // 仍未越过撤防位移
                    // 不做反应，即结果保持目标状态，视觉上悬停
                } else { // 越过撤防位移
                    replyArmed = false;
                    hideReplyIcon(); // 视觉上复位
                }
            }
            // End of the gesture: fire the reply if still armed, then always reset the icon.
            if (!isDragging) { // 处理结束后
                // 松手时已布防则触发回复
                if (replyArmed) {
                    replyArmed = false;
                    LogUtil.error("itemtest", "doreply->" + delta);
                    if (null != clickListener) {
                        clickListener.onReply();
                    }
                }
                // 收尾，隐藏布防时的icon
                hideReplyIcon();
            }
        }
        return result;
    }

    public void setBubbleLayoutClickListener(BubbleActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * Set to a negative pixel value in initViews.
     */
    public int hiddenOffset = 0;

    /**
     * 设置气泡开关状态，触发动画
     */
    public void setBubbleOpen(boolean shouldOpen, boolean animated) {
        boolean isOpen = this.bubbleVisible;
        // Only an actual change of state goes through the show or hide path when animated.
        if (animated && shouldOpen != isOpen) {
            if (shouldOpen) {
                showLeftIcon();
            } else {
                hideLeftIcon();
            }
        } else {
            // The direct path also clears any leftover horizontal translation on the icon.
            leftIcon.setVisibility(shouldOpen ? View.VISIBLE : View.GONE);
            leftIcon.setTranslationX(0);
        }

        /**
         * 通知绑定者
         */
        EventBusUtils.post(new ImageSelectorEvent(shouldOpen));

        // Updated after the event is posted. The event is posted on every call, even when the
        // state does not change.
        bubbleVisible = shouldOpen;
    }

    /**
     * Used by the animated path of setBubbleOpen; it only switches visibility.
     */
    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    public void setDifferentFromBefore(boolean differentFromBefore) {
        this.differentFromBefore = differentFromBefore;
    }

    /**
     * Used by the animated path of setBubbleOpen; it only switches visibility.
     */
    public void showLeftIcon() {
        leftIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Schedules the long-press message 600 ms ahead; an UP or CANCEL before then removes it.
        if (action == MotionEvent.ACTION_DOWN) {
            // 延迟发送长按消息
            longPressHandler.sendMessageDelayed(longPressHandler.obtainMessage(0, (int) event.getRawX(), (int) event.getRawY()), 600);
        } else if (action == MotionEvent.ACTION_UP) {
            // The long press has already delivered a bubble click, so this UP only resets the
            // flag.
            if (longPressTriggered) {
                longPressTriggered = false;
                return true;
            }
            // A release before 600 ms removes the pending long press and is treated as a tap.
            longPressHandler.removeMessages(0);
            longPressTriggered = false;
            if (null != clickListener && bubbleVisible) {
                clickListener.onBubbleClick((int) event.getRawX(), (int) event.getRawY());
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            // An interrupted gesture drops the pending long press without any click.
            longPressHandler.removeMessages(0);
            longPressTriggered = false;
        }
        // Always consumes the event so the same gesture keeps delivering MOVE and UP here.
        return true;
    }
}
