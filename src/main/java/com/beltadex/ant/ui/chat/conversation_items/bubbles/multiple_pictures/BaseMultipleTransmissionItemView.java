/*
 * A ViewGroup that lazily creates three status children over a transmission item and toggles them.
 * The children are a retry icon whose tap asks the listener to download, a cancel icon whose tap
 * asks it to pause, and a RingProgressView. Each show/hide pair can run a 100 ms scale-and-fade
 * AnimatorSet. The hide listeners reset scale and alpha to 1 and set GONE, whether the animation
 * ends or is cancelled, so a later show starts from a clean state. Children are added with
 * zero-size LayoutParams, and onLayout hands the padded content bounds to layoutChildren, which
 * does nothing here.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.RingProgressView;

import com.beltadex.ant.theme.ThemeColors;

import app.ant.core.ui.conversation.bubble.TransmissionBubbleOperationListener;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class BaseMultipleTransmissionItemView extends ViewGroup {

    /**
     * Null until the first showPendingView call, which creates it and adds it as a child.
     */
    public ImageView pendingView;
    /**
     * Each animator field holds the latest show or hide set for its child, and most show/hide
     * methods cancel the old set before replacing it.
     */
    public AnimatorSet    pendingAnimator;
    public ImageView            cancelView;
    public AnimatorSet    cancelAnimator;

    public RingProgressView progressView;
    public AnimatorSet      progressAnimator;
    /**
     * True from the start of an animated ring hide until its listener runs on end or cancel.
     * showProgressView reads it to detect a hide that is still running.
     */
    private boolean progressHiding = false;
    /**
     * Same role as progressHiding, for the cancel icon.
     */
    private boolean cancelHiding = false;
    public TransmissionBubbleOperationListener operationListener;
    public boolean    expired    =false;
    public boolean    outgoing    =false;
    public final int progressMax = 100;

    /**
     * The click handlers check this for null, so with no listener the icons still show but taps do
     * nothing.
     */
    public void setTransmissionBubbleOpeartionListener(TransmissionBubbleOperationListener transmissionBubbleOpeartionListener) {
        this.operationListener = transmissionBubbleOpeartionListener;
    }

    private void onCancelClicked(View v) {
        if (operationListener!=null){
            operationListener.onPause();
        }
    }

    private void onPendingClicked(View v){
        if (operationListener!=null){
            operationListener.onDownload();
        }
    }

    /**
     * All constructors chain to the four-argument one, which only calls super. No children exist
     * until a show method or setProgress creates them.
     */
    public BaseMultipleTransmissionItemView(Context context) {
        this(context,null);
    }

    public BaseMultipleTransmissionItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseMultipleTransmissionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public BaseMultipleTransmissionItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read once, when showPendingView first creates the pending icon, so overriding it affects
     * only icons created afterwards.
     */
    public Drawable getPendingDrawable(){
        return ContextCompat.getDrawable(getContext(),R.drawable.ic_send_sucai_retry);
    }

    public Drawable getCancelDrawable(){
        // Used as the cancel icon's first image. setProgress later swaps it between expired and
        // finished drawables.
        return ThemeColors.getInstance().getDrawable(R.drawable.ic_preview_expired);
    }

    /**
     * This getter and the two below are read only inside initProgressView, so they shape the ring
     * at creation and not after.
     */
    public int getProgressColor(){
        return ThemeColors.getInstance().getColor(R.color.signal_primary);
    }

    public int getProgressStrokeWidth(){
        return DensityUtil2.dpToPx(2f);
    }
    public int getProgressPadding(){
        return DensityUtil2.dpToPx(2f);
    }

    /**
     * 获取父view高度
     */
    public int getParentMeasureHeight() {
        // Returns only the vertical padding, with no child sizes. For example, top padding 4 and
        // bottom padding 6 give 10.
        return this.getPaddingTop() + this.getPaddingBottom();
    }

    /**
     * 显示进度条圆环
     * @param animate 是否有动画
     */
    public void showProgressView(boolean animate){
        // While a hide runs, the ring is still VISIBLE, so the check below would return early and
        // the hide would then make it GONE. Cancelling first makes the hide listener set it GONE,
        // so this show goes ahead.
        if (progressHiding&&progressAnimator!=null){
            progressAnimator.cancel();
        }
        // Already visible means nothing to do. Repeated calls neither restart the animation nor
        // restart the ring.
        if (progressView!=null&&progressView.getVisibility()==View.VISIBLE){
            return;
        }
        if (progressView==null){
            // A freshly added child is visible by default, so no visibility change is needed on
            // this path.
            initProgressView();
        }else{
            progressView.setVisibility(View.VISIBLE);
        }
        if (animate){
            // Cancelling the earlier set fires its listener before the set is replaced.
            if (progressAnimator!=null){
                progressAnimator.cancel();
            }
            progressAnimator = new AnimatorSet();
            // Grows from scale 0 and fully transparent to full size and opacity over 100 ms.
            progressAnimator.playTogether(ObjectAnimator
                            .ofFloat(progressView,SCALE_Y,0f,1f),
                    ObjectAnimator.ofFloat(progressView,SCALE_X,0f,1f),
                    ObjectAnimator.ofFloat(progressView,ALPHA,0f,1f));
            progressAnimator.setDuration(100);
            progressAnimator.addListener( new AnimatorListenerAdapter() {

                // Runs on both cancel and end, so an interrupted show still leaves the ring at
                // full scale and opacity and started. Animator.cancel fires cancel and then end,
                // so this can run twice.
                private void finishShow() {
                    LogUtil.debug("testprogressView","end show progress ->:");
                    progressView.setScaleX(1f);
                    progressView.setScaleY(1f);
                    progressView.setAlpha(1f);
                    progressView.start();
                }

                @Override
                public void onAnimationCancel( Animator animation) {
                    super.onAnimationCancel(animation);
                    finishShow();
                }

                @Override
                public void onAnimationEnd( Animator animation) {
                    super.onAnimationEnd(animation);
                    finishShow();
                }
            });
            progressAnimator.start();
        }else{
            // Without animation the ring starts at once, with no scale or alpha change.
            progressView.start();
        }
    }

    /**
     * 隐藏进度条圆环
     * @param animate 是否有动画
     */
    public void hideProgressView(boolean animate){
        // Only a visible ring is animated away. An existing but hidden ring is just stopped in the
        // else branch.
        if (progressView!=null&&progressView.getVisibility()==View.VISIBLE){
            if (animate) {
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                }
                progressAnimator = new AnimatorSet();
                progressAnimator.playTogether(ObjectAnimator
                        .ofFloat(progressView, SCALE_Y, 1f, 0), ObjectAnimator.ofFloat(progressView, SCALE_X, 1f, 0), ObjectAnimator.ofFloat(progressView, ALPHA, 1f, 0));
                progressAnimator.setDuration(100);
                progressAnimator.addListener(new AnimatorListenerAdapter() {

                    // Restores scale and alpha to 1 after hiding, so a later non-animated show
                    // does not display a shrunken or transparent ring.
                    private void resetProgressView() {
                        progressHiding = false;
                        progressView.setVisibility(View.GONE);
                        progressView.stop();
                        progressView.setScaleX(1f);
                        progressView.setScaleY(1f);
                        progressView.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel( Animator animation) {
                        super.onAnimationCancel(animation);
                        resetProgressView();
                    }

                    @Override
                    public void onAnimationEnd( Animator animation) {
                        super.onAnimationEnd(animation);
                        resetProgressView();
                    }
                });
                // Set before start so that a showProgressView arriving mid-animation can see the
                // hide in flight and cancel it.
                progressHiding = true;
                progressAnimator.start();
            } else {
                progressView.setVisibility(View.GONE);
                progressView.stop();
            }
        }else if (progressView!=null){
            // A ring that exists but is not visible is still stopped.
            progressView.stop();
        }
    }

    /**
     * Lets progress be recorded before the ring is ever shown: a missing ring is created and kept
     * hidden until showProgressView.
     */
    public void setProgress(float progress){
        if (progressView==null){
            initProgressView();
            // initProgressView adds the ring visible, so it is hidden here.
            progressView.setVisibility(View.GONE);
        }
        progressView.setPercent(progress);
        //当进度超过一定百分比时修改cancel的取消资源
        if (cancelView!=null&&cancelView.getVisibility()== View.VISIBLE){
            // Only while the cancel icon is visible. For example, 0.96 or more selects the
            // finished drawable and 0.5 selects the expired one.
            if (progress>=0.96f){
                cancelView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_preview_finished));
            }else{
                cancelView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_preview_expired));
            }
        }
    }

    /**
     * Only zeroes the ring's value and leaves its visibility as is. It does nothing when no ring
     * exists yet.
     */
    public void resetProgress(){
        if (progressView!=null)
            progressView.setPercent(0);
    }

    /**
     * Uses the same colour for the gradient start and end, which gives a single-colour ring. The
     * zero LayoutParams leave it sizeless until layoutChildren places it. bringChildToFront draws
     * it above the other children.
     */
    public final void initProgressView() {
        progressView = new RingProgressView(getContext());
        int progressColor = getProgressColor();
        progressView.setFgColorEnd(progressColor);
        progressView.setFgColorStart(progressColor);
        progressView.setStrokeWidth(getProgressStrokeWidth());
        progressView.setLayoutParams(new LayoutParams(0,0));
        int progressPadding = getProgressPadding();
        progressView.setPadding(progressPadding,progressPadding,progressPadding,progressPadding);
        addView(progressView);
        bringChildToFront(progressView);
    }


    /**
     * 显示取消图标
     * @param animate 是否有动画
     */
    public void showCancelView(boolean animate){
        // Same in-flight-hide handling as showProgressView. Cancelling triggers resetCancelView,
        // which makes the icon GONE so the visibility check passes.
        if (cancelHiding&&cancelAnimator!=null){
            cancelAnimator.cancel();
        }
        if (cancelView!=null&& cancelView.getVisibility()==View.VISIBLE){
            return;
        }
        if (cancelView==null){
            cancelView = new ImageView(getContext());
            cancelView.setScaleType(ImageView.ScaleType.FIT_XY);
            cancelView.setImageDrawable(getCancelDrawable());
            // The tap handler is attached once, at creation.
            cancelView.setOnClickListener(v -> onCancelClicked(v));
            cancelView.setLayoutParams(new LayoutParams(0,0));
            addView(cancelView);
            bringChildToFront(cancelView);
            // Adding the cancel icon puts it last in drawing order, so the ring is brought forward
            // again to keep it drawn above the icon.
            bringChildToFront(progressView);
        }else{
            cancelView.setVisibility(View.VISIBLE);
        }
        if (animate){
            if (cancelAnimator!=null){
                cancelAnimator.cancel();
            }
            cancelAnimator = new AnimatorSet();
            cancelAnimator.playTogether(ObjectAnimator
                            .ofFloat(cancelView,SCALE_Y,0f,1f),
                    ObjectAnimator.ofFloat(cancelView,SCALE_X,0f,1f),
                    ObjectAnimator.ofFloat(cancelView,ALPHA,0f,1f));
            // Same 100 ms grow-and-fade-in as the ring. This set has no listener, so nothing runs
            // when it finishes.
            cancelAnimator.setDuration(100);
            cancelAnimator.start();
        }
    }


    /**
     * 显示pending view
     * @param animate 是否有动画
     */
    public void showPendingView(boolean animate){
        if (pendingView!=null&& pendingView.getVisibility()==View.VISIBLE){
            return;
        }
        if (pendingView ==null){
            pendingView = new ImageView(getContext());
            pendingView.setScaleType(ImageView.ScaleType.FIT_XY);
            pendingView.setImageDrawable(getPendingDrawable());
            pendingView.setOnClickListener(v -> onPendingClicked(v));
            pendingView.setLayoutParams(new LayoutParams(0,0));
            addView(pendingView);
            bringChildToFront(pendingView);
        }else{
            // The order matters here. Cancelling a running hide fires resetPendingView, which sets
            // GONE, so VISIBLE must be set after the cancel to win.
            if (pendingAnimator!=null){
                pendingAnimator.cancel();
            }
            pendingView.setVisibility(View.VISIBLE);
        }
        if (animate){
            pendingAnimator = new AnimatorSet();
            pendingAnimator.playTogether(ObjectAnimator
                            .ofFloat(pendingView,SCALE_Y,0f,1f),
                    ObjectAnimator.ofFloat(pendingView,SCALE_X,0f,1f),
                    ObjectAnimator.ofFloat(pendingView,ALPHA,0f,1f));
            pendingAnimator.setDuration(100);
            pendingAnimator.start();
        }
    }



    /**
     * Mirrors hideProgressView for the cancel icon, minus the ring stop. A hidden or missing icon
     * is left alone.
     */
    public void hideCancelView(boolean animate){
        if (cancelView!=null&& cancelView.getVisibility()==View.VISIBLE){
            if (animate){
                if (cancelAnimator!=null){
                    cancelAnimator.cancel();
                }
                cancelAnimator = new AnimatorSet();
                cancelAnimator.playTogether(ObjectAnimator
                                .ofFloat(cancelView,SCALE_Y,1f,0), ObjectAnimator.ofFloat(cancelView,SCALE_X,1f,0), ObjectAnimator.ofFloat(cancelView,ALPHA,1f,0));
                cancelAnimator.setDuration(100);
                cancelAnimator.addListener(new AnimatorListenerAdapter() {

                    // Clears cancelHiding and restores scale and alpha, so the next show starts at
                    // full size and opacity.
                    private void resetCancelView() {
                        cancelHiding = false;
                        cancelView.setVisibility(View.GONE);
                        cancelView.setScaleX(1f);
                        cancelView.setScaleY(1f);
                        cancelView.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel( Animator animation) {
                        super.onAnimationCancel(animation);
                        resetCancelView();
                    }

                    @Override
                    public void onAnimationEnd( Animator animation) {
                        super.onAnimationEnd(animation);
                        resetCancelView();
                    }
                });
                // Set before start so showCancelView can detect and cancel this hide.
                cancelHiding = true;
                cancelAnimator.start();
            }else{
                cancelView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 隐藏pending view
     */
    public void hidePendingView(boolean animate){
        // Acts only when the pending icon exists and is visible. Otherwise the call is a no-op.
        if (pendingView!=null&& pendingView.getVisibility()==View.VISIBLE){
            if (animate){
                if (pendingAnimator!=null){
                    pendingAnimator.cancel();
                }
                pendingAnimator = new AnimatorSet();
                pendingAnimator.playTogether(ObjectAnimator
                                .ofFloat(pendingView,SCALE_Y,1f,0), ObjectAnimator.ofFloat(pendingView,SCALE_X,1f,0), ObjectAnimator.ofFloat(pendingView,ALPHA,1f,0));
                pendingAnimator.setDuration(100);
                pendingAnimator.addListener(new AnimatorListenerAdapter() {

                    // Restores scale and alpha after hiding for the same reason as the ring reset.
                    private void resetPendingView() {
                        pendingView.setVisibility(View.GONE);
                        pendingView.setScaleX(1f);
                        pendingView.setScaleY(1f);
                        pendingView.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel( Animator animation) {
                        super.onAnimationCancel(animation);
                        resetPendingView();
                    }

                    @Override
                    public void onAnimationEnd( Animator animation) {
                        super.onAnimationEnd(animation);
                        resetPendingView();
                    }
                });
                pendingAnimator.start();
            }else{
                pendingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the given parent-relative bounds and passes this view's content box in its own
        // coordinates. For example, measured 200x120 with padding 8 on every side gives (8, 8,
        // 192, 112).
        this.layoutChildren(changed, this.getPaddingLeft(), this.getPaddingTop(), this.getMeasuredWidth() - this.getPaddingRight(), this.getMeasuredHeight() - this.getPaddingBottom());
    }

    /**
     * Receives the content box from onLayout. Since this body is empty, the children get no bounds
     * unless it is overridden.
     */
    public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {

    }

    public int getBubbleHightLightColor(){
        // Picks the outgoing or incoming mask colour from the outgoing flag, re-read on each call.
        return outgoing?ThemeColors.getInstance().getColor(R.color.transmission_bubble_outgoing_select_mask_color):ThemeColors.getInstance().getColor(R.color.transmission_bubble_incoming_select_mask_color);
    }

    /**
     * Only stores the flag. It neither requests a redraw nor changes any child.
     */
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Read by getBubbleHightLightColor each time it is called, so changing it affects the next
     * colour lookup.
     */
    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }
}
