/*
 * Base bubble view for a message that is being transferred, managing three overlay children: a
 * cancel icon, a pending icon and a ring progress view. Each child is created on first use, added
 * to this view and brought to the front, then shown or hidden with a 100 ms scale-and-fade
 * animation. Each child has its own AnimatorSet field, and every show or hide stops that child's
 * running set before starting a new one. Clicks on the two icons go to the operation listener, as
 * onPause and onDownload. updateProgress may run before showProgress: it creates the ring hidden
 * and records the percent, so a later showProgress reveals a ring that already holds its value.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.RingProgressView;

import com.beltadex.ant.theme.ThemeColors;

import app.ant.core.ui.conversation.bubble.TransmissionBubbleOperationListener;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class BaseTransmissionItemView extends BaseBubbleView {

    public final int defaultWidth = 100;
    public boolean expired;
    public ImageView cancelIcon;
    public ImageView pendingIcon;
    public RingProgressView progressView;
    /**
     * One animator set per child, kept so the next show or hide on the same child can stop the one
     * still running.
     */
    public AnimatorSet cancelIconAnimator;
    public AnimatorSet progressAnimator;
    public TransmissionBubbleOperationListener operationListener;
    public AnimatorSet pendingIconAnimator;

    public BaseTransmissionItemView(Context context) {
        this(context, null);
    }

    public BaseTransmissionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTransmissionItemView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public BaseTransmissionItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Clicks are dropped while no listener is set.
     */
    private void onCancelClick(View v) {
        if (operationListener != null) {
            operationListener.onPause();
        }
    }

    private void onPendingClick(View v) {
        if (operationListener != null) {
            operationListener.onDownload();
        }
    }

    public void hideCancelIcon(boolean animate) {
        // Returns when the icon was never created or is already GONE or INVISIBLE, so repeated
        // hides after the first one completes do nothing.
        if (cancelIcon == null || cancelIcon.getVisibility() != VISIBLE) return;
        if (animate) {
            if (cancelIconAnimator != null) {
                // Cancelling fires the old set's listener, if it has one, before this field is
                // replaced.
                cancelIconAnimator.cancel();
            }

            cancelIconAnimator = new AnimatorSet();
            // Start values are given explicitly as 1, so the shrink starts from full size even
            // when an earlier show was cut off partway.
            cancelIconAnimator.playTogether(
                    ObjectAnimator.ofFloat(cancelIcon, View.SCALE_Y, 1F, 0),
                    ObjectAnimator.ofFloat(cancelIcon, View.SCALE_X, 1F, 0),
                    ObjectAnimator.ofFloat(cancelIcon, View.ALPHA, 1F, 0)
            );
            cancelIconAnimator.setDuration(100);
            cancelIconAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishHide();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishHide();
                }

                // Runs on both cancel and end; the steps can safely repeat. Scale and alpha go
                // back to 1 so a later non-animated show, which only sets VISIBLE, displays the
                // icon at full size.
                private void finishHide() {
                    cancelIcon.setVisibility(GONE);
                    cancelIcon.setScaleX(1F);
                    cancelIcon.setScaleY(1F);
                    cancelIcon.setAlpha(1F);
                }
            });
            cancelIconAnimator.start();
        } else {
            // Without animation only visibility changes, because scale and alpha are left at 1 by
            // every completed or cancelled hide.
            cancelIcon.setVisibility(GONE);
        }
    }

    public void hidePendingIcon(boolean animate) {
        // Same early return as hideCancelIcon: nothing happens when the icon does not exist or is
        // not VISIBLE.
        if (pendingIcon == null || pendingIcon.getVisibility() != VISIBLE) return;
        if (animate) {
            if (pendingIconAnimator != null) {
                pendingIconAnimator.cancel();
            }

            pendingIconAnimator = new AnimatorSet();
            pendingIconAnimator.playTogether(
                    ObjectAnimator.ofFloat(pendingIcon, View.SCALE_Y, 1F, 0),
                    ObjectAnimator.ofFloat(pendingIcon, View.SCALE_X, 1F, 0),
                    ObjectAnimator.ofFloat(pendingIcon, View.ALPHA, 1F, 0)
            );
            pendingIconAnimator.setDuration(100);
            pendingIconAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishHide();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishHide();
                }

                // Restores full scale and alpha after hiding, so showPendingIcon(false) can simply
                // set VISIBLE.
                private void finishHide() {
                    pendingIcon.setVisibility(GONE);
                    pendingIcon.setScaleX(1F);
                    pendingIcon.setScaleY(1F);
                    pendingIcon.setAlpha(1F);
                }
            });
            pendingIconAnimator.start();
        } else {
            pendingIcon.setVisibility(GONE);
        }
    }

    public void hideProgress(boolean animate) {
        // When the ring exists but is already hidden, for example after updateProgress created it
        // GONE, stop() is still called before returning.
        if (progressView == null || progressView.getVisibility() != VISIBLE) {
            if(progressView != null){
                progressView.stop();
            }
            return;
        }
        if (animate) {
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }

            progressAnimator = new AnimatorSet();
            progressAnimator.playTogether(
                    ObjectAnimator.ofFloat(progressView, View.SCALE_Y, 1F, 0),
                    ObjectAnimator.ofFloat(progressView, View.SCALE_X, 1F, 0),
                    ObjectAnimator.ofFloat(progressView, View.ALPHA, 1F, 0)
            );
            progressAnimator.setDuration(100);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishHide();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishHide();
                }

                // Besides hiding and restoring scale and alpha, stops the ring, so an animated
                // hide and a plain hide leave it in the same state.
                private void finishHide() {
                    progressView.setVisibility(GONE);
                    progressView.stop();
                    progressView.setScaleX(1F);
                    progressView.setScaleY(1F);
                    progressView.setAlpha(1F);
                }
            });
            progressAnimator.start();
        } else {
            progressView.setVisibility(GONE);
            progressView.stop();
        }
    }

    /**
     * Builds the ring from the overridable colour, stroke and padding getters. Passing the same
     * colour as both start and end gives a single-colour ring.
     */
    public final void createProgressView() {
        progressView = new RingProgressView(getContext());
        int ringColor = getProgressColor();
        progressView.setFgColorEnd(ringColor);
        progressView.setFgColorStart(ringColor);
        progressView.setStrokeWidth(getProgressStrokeWidth());
        // Zero-by-zero layout params; the real size is not set here.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        int progressPadding = getProgressPadding();
        progressView.setPadding(progressPadding,progressPadding,progressPadding,progressPadding);
        addView(progressView);
        // Brought to the front so the ring draws above the bubble's other children.
        bringChildToFront(progressView);
    }

    public void resetProgress() {
        if (progressView != null)
            progressView.setPercent(0);
    }

    public void showCancelIcon(boolean animate) {
        // Returns only when the icon is already VISIBLE and no animator is running. While a hide
        // is still running the icon is still VISIBLE, so the code goes on and reverses it.
        if (cancelIcon != null && cancelIcon.getVisibility() == VISIBLE
                && (cancelIconAnimator == null || !cancelIconAnimator.isRunning())) return;

        if (cancelIcon == null) {
            cancelIcon = new ImageView(getContext());
            cancelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            cancelIcon.setImageDrawable(getCancelDrawable());
            // Clicks go to onCancelClick, which calls the listener's onPause.
            cancelIcon.setOnClickListener(this::onCancelClick);
            cancelIcon.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            addView(cancelIcon);
            bringChildToFront(cancelIcon);
            // Called after the icon is brought forward so the progress ring stays drawn above the
            // cancel icon.
            bringChildToFront(progressView);
        } else {
            if (cancelIconAnimator != null) {
                // Same ordering as in showPendingIcon: end() lets a running hide finish and set
                // GONE, and only then is VISIBLE applied.
                cancelIconAnimator.end();
            }
            cancelIcon.setVisibility(VISIBLE);
        }

        if (animate) {
            // The grow animation has no listener. If it is later ended early, its animators jump
            // to their final values of 1.
            cancelIconAnimator = new AnimatorSet();
            cancelIconAnimator.playTogether(
                    ObjectAnimator.ofFloat(cancelIcon, View.SCALE_Y, 0, 1F),
                    ObjectAnimator.ofFloat(cancelIcon, View.SCALE_X, 0, 1F),
                    ObjectAnimator.ofFloat(cancelIcon, View.ALPHA, 0, 1F)
            );
            cancelIconAnimator.setDuration(100);
            cancelIconAnimator.start();
        }
    }

    public void showPendingIcon(boolean animate) {
        // Returns only when the icon is VISIBLE and settled; a running hide or show is taken over
        // instead of being ignored.
        if (pendingIcon != null && pendingIcon.getVisibility() == VISIBLE
                && (pendingIconAnimator == null || !pendingIconAnimator.isRunning())) return;

        if (pendingIcon == null) {
            pendingIcon = new ImageView(getContext());
            pendingIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            pendingIcon.setImageDrawable(getPendingDrawable());
            // Clicks go to onPendingClick, which calls the listener's onDownload.
            pendingIcon.setOnClickListener(this::onPendingClick);
            pendingIcon.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            addView(pendingIcon);
            bringChildToFront(pendingIcon);
        } else {
            // Ending a running hide runs its finishHide, which sets GONE, and a running show ends
            // at full size. VISIBLE must be set after that call, or the icon would end up hidden.
            if (pendingIconAnimator != null) {
                pendingIconAnimator.end();
            }
            pendingIcon.setVisibility(VISIBLE);
        }

        if (animate) {
            pendingIconAnimator = new AnimatorSet();
            pendingIconAnimator.playTogether(
                    ObjectAnimator.ofFloat(pendingIcon, View.SCALE_Y, 0, 1F),
                    ObjectAnimator.ofFloat(pendingIcon, View.SCALE_X, 0, 1F),
                    ObjectAnimator.ofFloat(pendingIcon, View.ALPHA, 0, 1F)
            );
            pendingIconAnimator.setDuration(100);
            pendingIconAnimator.start();
        }
    }


    public void showProgress(boolean animate) {
        // Returns only when the ring is already VISIBLE and not animating.
        if (progressView != null && progressView.getVisibility() == VISIBLE
                && (progressAnimator == null || !progressAnimator.isRunning())) return;

        if (progressView == null) {
            createProgressView();
        } else {
            if (progressAnimator != null) {
                // Uses cancel() instead of end(). A running hide's listener still runs, setting
                // GONE and stopping the ring, before the VISIBLE below.
                progressAnimator.cancel();
            }
            progressView.setVisibility(VISIBLE);
        }

        if (animate) {
            progressAnimator = new AnimatorSet();
            progressAnimator.playTogether(
                    ObjectAnimator.ofFloat(progressView, View.SCALE_Y, 0, 1F),
                    ObjectAnimator.ofFloat(progressView, View.SCALE_X, 0, 1F),
                    ObjectAnimator.ofFloat(progressView, View.ALPHA, 0, 1F)
            );
            progressAnimator.setDuration(100);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishShow();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finishShow();
                }

                // Runs on both end and cancel, so the ring is restored to full size and started
                // even when the grow animation is interrupted.
                private void finishShow() {
                    LogUtil.debug("testprogressView","end show progress ->:");
                    progressView.setScaleX(1F);
                    progressView.setScaleY(1F);
                    progressView.setAlpha(1F);
                    // The ring is started only after its grow animation finishes; the non-animated
                    // branch starts it at once.
                    progressView.start();
                }
            });
            progressAnimator.start();
        } else {
            progressView.start();
        }
    }

    public void updateProgress(float percent) {
        // The ring is created hidden, so a percent can be stored before any showProgress call.
        if (progressView == null) {
            createProgressView();
            progressView.setVisibility(GONE);
        }
        progressView.setPercent(percent);
        if(cancelIcon!= null && cancelIcon.getVisibility() == VISIBLE){
            // The icon drawable is swapped only while the cancel icon is visible. For example,
            // 0.97 selects icon_x_round and 0.5 selects icon_x.
            if(percent >= 0.96f){
                cancelIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.icon_x_round));
            } else {
                cancelIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.icon_x));
            }
        }
    }


    /**
     * Overridable source for the cancel icon's first drawable. updateProgress still sets its own
     * two drawables directly.
     */
    public Drawable getCancelDrawable(){
        return ThemeColors.getInstance().getDrawable(R.mipmap.icon_x);
    }

    public Drawable getPendingDrawable(){
        return ContextCompat.getDrawable(getContext(), R.mipmap.icon_gray_poder_ffr);
    }

    public int getProgressColor(){
        return ThemeColors.getInstance().getColor(R.color.blue_63B0FF);
    }

    public int getProgressPadding(){
        return DensityUtil2.dp2px(2f);
    }
    public int getProgressStrokeWidth(){
        return DensityUtil2.dp2px(2f);
    }

    public void onReset() {

    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Replaces any previous listener. Passing null makes both icon clicks do nothing.
     */
    public void setTransmissionBubbleOpeartionListener(TransmissionBubbleOperationListener operationListener) {
        this.operationListener = operationListener;
    }

}
