/*
 * A composer send button that swaps between a normal child layout and a record view and routes
 * touches according to an integer mode. switchSenderMode stores the mode, sets which views are
 * visible, runs a short scale or slide animation and swaps the icon drawable. dispatchTouchEvent
 * and onTouchEvent then read that mode to decide whether touches reach the children and which
 * OperationListener callback a press fires. setRecordState grows the whole view by scaleRatio
 * while recording, and when stopping it slides the view back to zero translation, shrinks it, and
 * returns mode 4 or 1 to mode 1. Without a listener, onTouchEvent does nothing, so in modes 2, 4
 * and 5 touches are swallowed.
 */
package com.beltadex.ant.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;

import skin.SkinManager;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;

public class ChatSender extends RelativeLayout {

    /**
     * normalView is shown only in mode 3; recordView is shown in modes 1, 2 and 5, and mode 4
     * leaves both visibilities as they were.
     */
    public View      normalView, recordView;
    public ImageView iconView;
    /**
     * Used in this class only to derive totalSize.
     */
    public int padding;
    /**
     * Starts at 1, so calling switchSenderMode(1) on a fresh instance returns early without
     * applying the mode-1 visibility, animation or icon.
     */
    public int mode = 1;
    /**
     * Set on ACTION_DOWN in modes 2, 4 and 5 and cleared on ACTION_CANCEL or ACTION_OUTSIDE; a
     * click callback fires on ACTION_UP only while it is true.
     */
    public boolean pressed;

    /**
     * totalSize is the button plus padding on both sides, for example size 48 and padding 8 give
     * 64.
     */
    public int maxSize, size, totalSize;
    /**
     * Ratio of the enlarged recording size to the normal size, for example 72 / 48 = 1.5.
     */
    public float scaleRatio;

    /**
     * Holds the last value passed to setRecordState; nothing in this class reads it.
     */
    public boolean recording;

    public ChatSender(@NonNull Context context) {
        this(context, null);
    }

    public ChatSender(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSender(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatSender(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating through the skin inflater and attaching to this view must happen before the
        // findViewById calls below, which expect these children to exist.
        SkinManager.with(context)
                .getInflater()
                .inflate(R.layout.widget_chat_sender, this, true);

        normalView = findViewById(R.id.layout_bottom_normal);
        recordView = findViewById(R.id.bottom_report_vioce);

        iconView = findViewById(R.id.iv_record_hold);

        padding = context.getResources()
                .getDimensionPixelSize(R.dimen.sender_padding);
        size = context.getResources()
                .getDimensionPixelSize(R.dimen.sender_size);
        maxSize = context.getResources()
                .getDimensionPixelSize(R.dimen.sender_size_max);

        totalSize = size + padding * 2;
        // The float cast avoids integer division; with 72 and 48 the ratio would otherwise come
        // out as 1 and setRecordState would not enlarge anything.
        scaleRatio = maxSize / ((float) size);
    }

    /**
     * Moves the view by translation, not by layout; mode 4 and setRecordState(false) animate this
     * translation back to 0.
     */
    public void setPosition(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * Decides whether an event bypasses the children: in mode 1 the listener decides and a missing
     * listener means no, modes 2, 4 and 5 always bypass, and mode 3 or any other value sends
     * events to the children.
     */
    public final boolean shouldDispatchTouch(MotionEvent event) {
        switch (mode) {
            case 1:
                return operationListener != null && operationListener.shouldHandleTouch(event);
            case 2:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled sender consumes every event without passing it to the children or to
        // onTouchEvent.
        if (!isEnabled()) return true;

        // Events are always reported as consumed. Accepted events go straight to onTouchEvent, so
        // child views only see what onTouchEvent forwards to recordView. Other events take the
        // normal path to the children.
        if (shouldDispatchTouch(event)) {
            onTouchEvent(event);
            return true;
        }

        // The children's result is discarded; the event is reported as consumed either way.
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Grows recordView from half to full scale while the icon fades in, 100 ms, then plays 100 ms
     * animations that hold those final values, so the whole set lasts about 200 ms.
     */
    public final void animateShow() {
        AnimatorSet set = new AnimatorSet().setDuration(100);
        set.play(ObjectAnimator.ofFloat(recordView, SCALE_X, 0.5F, 1))
                .with(ObjectAnimator.ofFloat(recordView, SCALE_Y, 0.5F, 1))
                .with(ObjectAnimator.ofFloat(iconView, ALPHA, 0, 1))
                .before(ObjectAnimator.ofFloat(recordView, SCALE_X, 1, 1))
                .before(ObjectAnimator.ofFloat(recordView, SCALE_Y, 1, 1))
                .before(ObjectAnimator.ofFloat(iconView, ALPHA, 1, 1));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Shrinks recordView from full to half scale over 100 ms and then holds it at half scale for
     * another 100 ms; the icon's alpha stays at 1 throughout.
     */
    public final void animateHide() {
        AnimatorSet set = new AnimatorSet().setDuration(100);
        set.play(ObjectAnimator.ofFloat(recordView, SCALE_X, 1, 0.5F))
                .with(ObjectAnimator.ofFloat(recordView, SCALE_Y, 1, 0.5F))
                .with(ObjectAnimator.ofFloat(iconView, ALPHA, 1, 1))
                .before(ObjectAnimator.ofFloat(recordView, SCALE_X, 0.5F, 0.5F))
                .before(ObjectAnimator.ofFloat(recordView, SCALE_Y, 0.5F, 0.5F))
                .before(ObjectAnimator.ofFloat(iconView, ALPHA, 1, 1));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Switches the sender between its display modes (1 to 5).
     * Does nothing if the sender is already in the given mode.
     */
    public void switchSenderMode(int mode) {
        LogUtil.debug("testSenderMode","switchSenderMode:"+mode);
        // Repeated calls with the current mode return here, so they do not restart animations or
        // the delayed icon swap.
        if (this.mode == mode) return;
        this.mode = mode;
        // A mode outside 1 to 5 is stored but changes no view.
        switch (mode) {
            case 1:
                // Mode 1 clears the selected state of recordView, while modes 2, 4 and 5 set it
                // and mode 3 leaves it unchanged.
                recordView.setSelected(false);
                recordView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                normalView.setVisibility(GONE);
                animateShow();
                // The icon swap waits 100 ms, the length of the grow phase in animateShow.
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.record_audio));
                            }
                        },
                        100);
                onSenderIdle();
                break;
            case 2:
                recordView.setSelected(true);
                recordView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                normalView.setVisibility(GONE);
                animateShow();
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.textfield_keyboard_dark));
                            }
                        },
                        100);
                onSenderIdle();
                break;
            // Mode 4 keeps the current visibilities, slides the sender back to its resting
            // position over 100 ms and changes the icon at once rather than after a delay.
            case 4:
                recordView.setSelected(true);
                AnimatorSet set =
                        new AnimatorSet().setDuration(100);
                set.playTogether(
                        ObjectAnimator.ofFloat(this, TRANSLATION_X, getTranslationX(), 0),
                        ObjectAnimator.ofFloat(this, TRANSLATION_Y, getTranslationY(), 0));
                set.start();
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.textfield_keyboard_dark));
                onSenderActive();
                break;
            // Mode 5 shows the record view at half scale through animateHide and calls neither
            // idle nor active hook.
            case 5:
                recordView.setSelected(true);
                recordView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                normalView.setVisibility(GONE);
                animateHide();
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.textfield_keyboard_dark));
                            }
                        },
                        100);
                break;
            // Mode 3 shows the normal layout with no animation and no icon change.
            case 3:
                recordView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                normalView.setVisibility(VISIBLE);
                onSenderIdle();
                break;
        }
    }

    // No-op hook
    public final void onSenderActive() {
    }

    // No-op hook
    public final void onSenderIdle() {
    }

    /**
     * Only events that reach super.dispatchTouchEvent can be intercepted here; events accepted by
     * shouldDispatchTouch skip this step.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Always returns false, but dispatchTouchEvent ignores that value and reports every event as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, no event is forwarded to recordView and no state changes.
        if (operationListener != null) {
            Rect rect;
            switch (mode) {
                case 4:
                case 5:
                    // recordView receives every event first so it can update its own pressed
                    // appearance; modes 4 and 5 report a tap through onPrimaryClick.
                    recordView.dispatchTouchEvent(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            rect = new Rect();
                            // The visible rectangle is in this view's local coordinates, the same
                            // as the event; with a visible rectangle of 0,0 to 64,64, a release at
                            // (70, 10) fires no click.
                            getLocalVisibleRect(rect);
                            if (pressed && rect.contains((int) event.getX(), (int) event.getY())) {
                                operationListener.onPrimaryClick();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            pressed = false;
                            break;
                    }
                    break;
                // Mode 2 follows the same tap rules as modes 4 and 5 but reports through
                // onSecondaryClick.
                case 2:
                    recordView.dispatchTouchEvent(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressed = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            rect = new Rect();
                            getLocalVisibleRect(rect);
                            if (pressed && rect.contains((int) event.getX(), (int) event.getY())) {
                                operationListener.onSecondaryClick();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            pressed = false;
                            break;
                    }
                    break;
                // In mode 1 the listener receives every accepted event and its return value is
                // ignored.
                case 1:
                    recordView.dispatchTouchEvent(event);
                    operationListener.onTouchEvent(event);
                    // recordView is selected only while the latest event is a move, so DOWN and UP
                    // both clear it.
                    recordView.setSelected(event.getAction() == MotionEvent.ACTION_MOVE);
                    break;
            }
        }
        return false;
    }

    /**
     * Public and also set through setOperationListener; touch handling reads it on every event.
     */
    public OperationListener operationListener;

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Changes scale and translation on this view, not its layout size, so neighbouring views do
     * not move.
     */
    public void setRecordState(boolean state) {
        this.recording = state;
        if (state) {
            onSenderActive();
            // The grow animation always starts from scale 1, so a second call with true restarts
            // from normal size.
            AnimatorSet set = new AnimatorSet().setDuration(100);
            set.playTogether(
                    ObjectAnimator.ofFloat(this, View.SCALE_X, 1, scaleRatio),
                    ObjectAnimator.ofFloat(this, View.SCALE_Y, 1, scaleRatio)
            );
            set.setInterpolator(new OvershootInterpolator());
            // Counter-scaling the icon keeps its on-screen size about the same, for example 1.5
            // times 1/1.5 equals 1.
            iconView.setScaleX(1 / scaleRatio);
            iconView.setScaleY(1 / scaleRatio);
            set.start();
        } else {
            // Stopping first slides back to translation 0 over 100 ms and then shrinks the view
            // and icon to scale 1 over 100 ms; playSequentially below enforces that order.
            AnimatorSet set1 =
                    new AnimatorSet().setDuration(100);
            set1.playTogether(
                    ObjectAnimator.ofFloat(this, TRANSLATION_X, getTranslationX(), 0),
                    ObjectAnimator.ofFloat(this, TRANSLATION_Y, getTranslationY(), 0));

            AnimatorSet set2 =
                    new AnimatorSet().setDuration(100);
            set2.playTogether(
                    ObjectAnimator.ofFloat(this, SCALE_X, scaleRatio, 1),
                    ObjectAnimator.ofFloat(this, SCALE_Y, scaleRatio, 1),
                    ObjectAnimator.ofFloat(iconView, View.SCALE_X, iconView.getScaleX(), 1),
                    ObjectAnimator.ofFloat(iconView, View.SCALE_Y, iconView.getScaleY(), 1));
            set2.setInterpolator(new OvershootInterpolator());

            AnimatorSet final_set = new AnimatorSet();
            final_set.playSequentially(set1, set2);

            final_set.addListener(
                    new AnimatorListenerAdapter() {
                        // Only modes 4 and 1 are returned to mode 1, and for mode 1 the early
                        // return in switchSenderMode leaves only the idle hook; modes 2, 3 and 5
                        // stay as they are.
                        public final void resetAfterAnimation() {

                            if (mode == 4 || mode == 1) switchSenderMode(1);
                            onSenderIdle();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            setScaleX(1);
                            setScaleY(1);
                            iconView.setScaleX(1);
                            iconView.setScaleY(1);
                            resetAfterAnimation();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            resetAfterAnimation();
                        }
                    });
            final_set.start();
        }
    }

    /**
     * shouldHandleTouch is asked only in mode 1, onPrimaryClick fires on a release in modes 4 and
     * 5, onSecondaryClick fires in mode 2, and onTouchEvent receives each accepted event in mode
     * 1.
     */
    public interface OperationListener {
        boolean shouldHandleTouch(MotionEvent event);

        void onPrimaryClick();

        void onSecondaryClick();

        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * The composer's state: 1 nothing to send (the sender records voice, mode 1), 2 something to
     * send (a tap sends, mode 5).
     */
    public void setSendState(int state) {
        // Any value other than 2, not only 1, selects mode 1.
        switchSenderMode(state == 2 ? 5 : 1);
    }

    /** Puts the sender in the display mode (1 to 5). */
    public void setSendMode(int mode) {
        switchSenderMode(mode);
    }

    /**
     * Behaves exactly like setSendMode.
     */
    public void setState(int mode) {
        switchSenderMode(mode);
    }
}
