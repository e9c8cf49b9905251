/*
 * Slides every child of a RecyclerView up from below and then tells a listener whether the slide
 * ran to its end. playAddAnimation measures the row at position 0 and animates every child's
 * translationY from that height down to zero over 200 ms. A new call first cancels any slide still
 * running, which shares the single animator field with cancel().
 */
package app.shared.core.ui.chat.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plays the animation of new messages arriving at the bottom of a conversation: the list's
 * children slide up from below by the height of the newest row.
 */
public class AnimationHelper {

    public interface AnimationEndListener {
        void onAnimationEnd(boolean cancelled);
    }

    private final RecyclerView recyclerView;
    private ValueAnimator animator;

    public AnimationHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void playAddAnimation(AnimationEndListener listener) {
        cancel();
        View newest = recyclerView.getLayoutManager() == null ? null : recyclerView.getLayoutManager().findViewByPosition(0);
        // No layout manager, no view at position 0 (not laid out or scrolled away), or a zero
        // height leaves nothing to slide, so the listener hears an uncancelled end at once.
        if (newest == null || newest.getHeight() == 0) {
            listener.onAnimationEnd(false);
            return;
        }
        // A newest row 120 px high starts every child 120 px lower and eases them all to 0.
        final float distance = newest.getHeight();
        animator = ValueAnimator.ofFloat(distance, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setTranslationY(value);
            }
        });
        // onAnimationEnd also runs after a cancel, so the rows are reset to 0 either way, and the
        // flag tells the listener whether the slide was cut short.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    recyclerView.getChildAt(i).setTranslationY(0f);
                }
                // Cleared so that a later cancel() has nothing to stop once this slide is over.
                animator = null;
                listener.onAnimationEnd(cancelled);
            }
        });
        animator.start();
    }

    /** Stops a running animation; its listener hears that it was cancelled. */
    public void cancel() {
        if (animator != null) animator.cancel();
    }
}
