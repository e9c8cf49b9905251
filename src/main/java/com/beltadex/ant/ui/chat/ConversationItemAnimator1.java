/*
 * Animates RecyclerView item updates by sliding each view along its Y translation from its
 * pre-layout top to its new top, or from one item height below when an appearing item has no
 * earlier position, and by fading out items that are removed outright. Each animate call starts
 * its ObjectAnimator at once and records it in pendingAnimations. The listener's finish() clears
 * the view's offset or alpha, reports the item finished, drops the entry and calls
 * checkAllEnded(), which reports the whole pass finished once the list is empty. endAnimation()
 * and endAnimations() cancel tracked animators, and endingAnimations makes animate calls arriving
 * during the sweep finish at once.
 */
package com.beltadex.ant.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.log.LogUtil;

import java.util.ArrayList;

public class ConversationItemAnimator1 extends RecyclerView.ItemAnimator {

    /**
     * Tracks one animated item. holder is the view being moved or faded, animator stays null until
     * the animator is started, and oldHolder is set only by animateChange().
     */
    public class AnimationInfo {
        public RecyclerView.ViewHolder holder;
        public Animator   animator;
        public RecyclerView.ViewHolder oldHolder;
    }

    /**
     * Set by each animate call that goes ahead and cleared only by checkAllEnded() when no entry
     * is left. isRunning() also reports true while entries remain.
     */
    public boolean            animationRunning;
    // true while endAnimations() is finishing the tracked animations
    public boolean            endingAnimations;
    /**
     * Holds one entry per animation in flight. An entry's presence is what lets its listener's
     * finish() act, so once the entry is removed, later callbacks for it do nothing.
     */
    public ArrayList<AnimationInfo> pendingAnimations = new ArrayList<>();

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder holder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        LogUtil.error("testanimator1", "animateAppearance--------------------------------------------------->" + holder);
        if (preLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateAppearance pre->" + preLayoutInfo.left + " - " + preLayoutInfo.top + " - " + preLayoutInfo.right + " - " + preLayoutInfo.bottom);
        }
        if (postLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateAppearance post->" + postLayoutInfo.left + " - " + postLayoutInfo.top + " - " + postLayoutInfo.right + " - " + postLayoutInfo.bottom);
        }
        // While endAnimations() is sweeping, new requests are not animated: the item is reported
        // finished immediately.
        if (endingAnimations) {
            dispatchAnimationFinished(holder);
            return true;
        }
        animationRunning = true;
        int distance;
        Animator animator;
        // With no pre-layout position, the item slides up by its own height: bottom 320 and top
        // 200 give a start offset of 120 px, which reaches 0 after 100 ms. Otherwise it starts at
        // its old place: old top 300 and new top 200 give an offset of 100, so it is drawn at 300
        // first.
        if (preLayoutInfo == null) {
            distance = (postLayoutInfo.bottom - postLayoutInfo.top);
            animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, distance, 0).setDuration(100);
        } else {
            distance = (preLayoutInfo.top - postLayoutInfo.top);
            animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, distance, 0).setDuration(100);
        }
        // An item already in place needs no animation. It is reported finished, and
        // checkAllEnded() may close the pass, which also clears the animationRunning flag set
        // above.
        if (distance == 0) {
            dispatchAnimationFinished(holder);
            checkAllEnded();
            return true;
        }

        // The entry is added before the animator starts, so the listener's contains() check
        // accepts the first callback.
        AnimationInfo animationInfo = new AnimationInfo();
        animationInfo.holder = holder;
        pendingAnimations.add(animationInfo);

        animator.addListener(new AnimatorListenerAdapter() {
            // Runs on both cancel and end. The contains() guard means only the first call resets
            // the offset and reports the item, because a cancelled animator also reports its end.
            public final void finish() {
                if (!pendingAnimations.contains(animationInfo)) {
                    return;
                }
                // Translation is reset to 0 so the view is not left offset if the animation was
                // cut short.
                holder.itemView.setTranslationY(0);
                dispatchAnimationFinished(holder);
                pendingAnimations.remove(animationInfo);
                checkAllEnded();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                finish();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // RecyclerView is told the item started only when the animator actually begins,
                // which pairs with the finish dispatched in finish().
                dispatchAnimationStarted(holder);
            }
        });
        if (endingAnimations) {
            return false;
        }
        animationInfo.animator = animator;
        animator.start();
        return true;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        LogUtil.error("testanimator1", "animateChange--------------------------------------------------->" + oldHolder + " - " + newHolder);
        if (preLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateChange pre->" + preLayoutInfo.left + " - " + preLayoutInfo.top + " - " + preLayoutInfo.right + " - " + preLayoutInfo.bottom);
        }
        if (postLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateChange post->" + postLayoutInfo.left + " - " + postLayoutInfo.top + " - " + postLayoutInfo.right + " - " + postLayoutInfo.bottom);
        }
        // Only a holder reused for its own change and moved vertically is animated; a different
        // old and new holder, or an unmoved one, finishes straight away. For example, top 40
        // before and 140 after give an offset of -100 px, which slides down to 0.
        if (!endingAnimations && oldHolder == newHolder && (preLayoutInfo.top != postLayoutInfo.top)) {
            LogUtil.error("testanimator2", "animateChange prepare ->" + oldHolder + " - " + newHolder);
            animationRunning = true;
            AnimationInfo animationInfo = new AnimationInfo();
            animationInfo.holder = newHolder;
            animationInfo.oldHolder = oldHolder;
            pendingAnimations.add(animationInfo);

            int distance = (preLayoutInfo.top - postLayoutInfo.top);
            Animator animator = ObjectAnimator.ofFloat(newHolder.itemView, View.TRANSLATION_Y, distance, 0).setDuration(100);

            animator.addListener(new AnimatorListenerAdapter() {
                public final void finish() {
                    if (!pendingAnimations.contains(animationInfo)) {
                        return;
                    }
                    newHolder.itemView.setTranslationY(0);
                    LogUtil.error("testanimator2", "animateChange end ->" + oldHolder + " - " + newHolder);
                    dispatchAnimationFinished(newHolder);
                    pendingAnimations.remove(animationInfo);
                    checkAllEnded();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finish();
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    dispatchAnimationStarted(newHolder);
                }
            });
            if (endingAnimations) {
                return false;
            }
            animationInfo.animator = animator;
            animator.start();
        } else {
            // When two holders are involved, both must be reported finished, or RecyclerView would
            // keep waiting on the old one.
            if (oldHolder != newHolder) {
                dispatchAnimationFinished(oldHolder);
            }
            dispatchAnimationFinished(newHolder);
            checkAllEnded();
        }
        return true;
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
        LogUtil.error("testanimator1", "animateDisappearance--------------------------------------------------->" + holder);
        if (preLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateDisappearance pre->" + preLayoutInfo.left + " - " + preLayoutInfo.top + " - " + preLayoutInfo.right + " - " + preLayoutInfo.bottom);
        }
        if (postLayoutInfo != null) {
            LogUtil.error("testanimator1", "animateDisappearance post->" + postLayoutInfo.left + " - " + postLayoutInfo.top + " - " + postLayoutInfo.right + " - " + postLayoutInfo.bottom);
        }
        if (endingAnimations) {
            dispatchAnimationFinished(holder);
            return true;
        }
        animationRunning = true;

        AnimationInfo animationInfo = new AnimationInfo();
        animationInfo.holder = holder;
        pendingAnimations.add(animationInfo);

        // No post-layout info means the item is being removed, so it fades from alpha 1 to 0 in 50
        // ms. With post-layout info, it slides from its old top like a moved item: old top 500 and
        // new top 700 give -200 px.
        if (postLayoutInfo == null) {
            Animator animator = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1, 0).setDuration(50);
            animator.addListener(new AnimatorListenerAdapter() {
                public final void finish() {
                    if (!pendingAnimations.contains(animationInfo)) {
                        return;
                    }
                    // Alpha is restored to 1 after the fade so the view is visible again when it
                    // is reused.
                    holder.itemView.setAlpha(1.0f);
                    LogUtil.error("testanimator2", "animateDisappearance end delete->" + holder);
                    dispatchAnimationFinished(holder);
                    pendingAnimations.remove(animationInfo);
                    checkAllEnded();
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finish();
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    dispatchAnimationStarted(holder);
                }
            });
            if (endingAnimations) {
                return false;
            }
            animationInfo.animator = animator;
            animator.start();
        } else {
            int distance = (preLayoutInfo.top - postLayoutInfo.top);
            // An unmoved disappearing item removes its already-added entry before finishing, so
            // checkAllEnded() can see the list empty.
            if (distance == 0) {
                pendingAnimations.remove(animationInfo);
                dispatchAnimationFinished(holder);
                checkAllEnded();
                return true;
            }
            Animator animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, distance, 0).setDuration(100);
            animator.addListener(new AnimatorListenerAdapter() {
                public final void finish() {
                    if (!pendingAnimations.contains(animationInfo)) {
                        return;
                    }
                    holder.itemView.setTranslationY(0);
                    LogUtil.error("testanimator2", "animateDisappearance end move->" + holder);
                    dispatchAnimationFinished(holder);
                    pendingAnimations.remove(animationInfo);
                    checkAllEnded();
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finish();
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                }
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    dispatchAnimationStarted(holder);
                }
            });
            if (endingAnimations) {
                return false;
            }
            animationInfo.animator = animator;
            animator.start();
        }
        return true;
    }

    /**
     * Persisting items slide from their old top like known appearing items. Unmoved ones finish at
     * once, and the pass-wide finish is left to checkAllEnded().
     */
    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        LogUtil.error("testanimator1", "animatePersistence--------------------------------------------------->" + holder);
        return animateAppearance(holder, preLayoutInfo, postLayoutInfo);
    }

    /**
     * Called after each item finishes and from runPendingAnimations(). Once no entry remains, it
     * clears animationRunning and reports the whole pass done to RecyclerView.
     */
    public final void checkAllEnded() {
        LogUtil.error("testanimator2", "checkAllEnded--------------------------------------------------->" + pendingAnimations.size());
        if (pendingAnimations.isEmpty()) {
            animationRunning = false;
            dispatchAnimationsFinished();
        }
    }

    /**
     * Stops only the latest entry for the given holder, found by scanning from the end. A started
     * animator is cancelled and its listener does the cleanup. An entry with no animator is
     * cleaned up here: both holders are reported finished, offset and alpha are reset, and the
     * entry is removed.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        LogUtil.error("testanimator1", "endAnimation--------------------------------------------------->" + item);
        for (int i = pendingAnimations.size() - 1; i >= 0; i--) {
            AnimationInfo animationInfo = pendingAnimations.get(i);
            if (animationInfo.holder == item) {
                if (animationInfo.animator == null) {
                    if (animationInfo.oldHolder != null) {
                        dispatchAnimationFinished(animationInfo.oldHolder);
                    }
                    dispatchAnimationFinished(animationInfo.holder);
                    animationInfo.holder.itemView.setTranslationY(0);
                    animationInfo.holder.itemView.setAlpha(1);
                    pendingAnimations.remove(animationInfo);
                    checkAllEnded();
                } else {
                    animationInfo.animator.cancel();
                }
                break;
            }
        }
    }

    /**
     * endingAnimations is raised for the whole sweep so that an animate call made during it
     * completes at once instead of adding new entries. The list is walked backward because each
     * step removes the entry at i, either directly or through the cancelled animator's finish(),
     * and only already-visited later indices shift.
     */
    @Override
    public void endAnimations() {
        endingAnimations = true;
        LogUtil.error("testanimator1", "endAnimations--------------------------------------------------->" + pendingAnimations.size());
        for (int i = pendingAnimations.size() - 1; i >= 0; i--) {
            AnimationInfo animationInfo = pendingAnimations.get(i);
            if (animationInfo.animator == null) {
                if (animationInfo.oldHolder != null) {
                    dispatchAnimationFinished(animationInfo.oldHolder);
                }
                dispatchAnimationFinished(animationInfo.holder);
                animationInfo.holder.itemView.setTranslationY(0);
                animationInfo.holder.itemView.setAlpha(1);
                pendingAnimations.remove(animationInfo);
                checkAllEnded();
            } else {
                animationInfo.animator.cancel();
            }
        }
        // The flag is lowered after the sweep, so later animate calls animate normally again.
        endingAnimations = false;
        LogUtil.error("testanimator1", "endAnimations 1- ->" + pendingAnimations.size());
    }

    @Override
    public boolean isRunning() {
        // Entries still pending count as running even if the flag was cleared.
        return animationRunning || !pendingAnimations.isEmpty();
    }

    /**
     * Animators are started inside the animate calls themselves, so this only closes the pass when
     * nothing was started or everything has already finished.
     */
    @Override
    public void runPendingAnimations() {
        checkAllEnded();
    }
}
