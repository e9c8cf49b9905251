/*
 * Animates the rows of a chat RecyclerView. animateAdd, animateChange and animateRemove queue
 * holders and record offsets, and runPendingAnimations then starts one ObjectAnimator per queued
 * holder. When rows were added, every queued view moves by totalOffset, the summed height of the
 * added rows, so new rows rise from below; otherwise removed rows fade out and changed rows slide
 * back to zero translation. Each animator is kept in runningAnimators until its listener resets
 * the view, dispatches the per-item finish and drops it, and once the list is empty
 * dispatchFinishedWhenDone calls resetState. endAnimation, endAnimations and finishAllAnimations
 * cut a run short by cancelling animators and settling whatever is still queued.
 */
package com.beltadex.ant.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.beltadex.ant.ui.chat.data_handler.ConversationDataHandler;

import java.util.ArrayList;
import java.util.List;

public class ConversationItemAnimator extends SimpleItemAnimator {
  /**
   * Queues filled by the animate* calls, drained by runPendingAnimations, finishAllAnimations or
   * endAnimation.
   */
  public ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
  public ArrayList<ConversationItemAnimator.ChangeInfo> pendingChanges = new ArrayList<>();
  public ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();

  public AnimatorSet animatorSet;
  /**
   * Every started animator is added here and removed by its own listener; access is guarded by
   * this list's monitor.
   */
  public ArrayList<Animator> runningAnimators = new ArrayList<>();
  /**
   * Created lazily by resetAnimation and shared by all instances.
   */
  public static TimeInterpolator sharedInterpolator;
  /**
   * Smallest offset seen since the last resetState; apart from being zeroed it only feeds a log
   * line.
   */
  public float minTranslation;
  /**
   * Sum of the heights of rows queued by animateAdd since the last resetState, e.g. rows of 120
   * and 80 give 200.
   */
  public float totalOffset;
  /**
   * Set by each animate* call and cleared by resetState; isRunning reports it.
   */
  public boolean running;
  public DoneListener doneListener;

  @Override
  public void runPendingAnimations() {
    // Logs the time since the data handler's cache timestamp and the three queue sizes.
    Log.i("testanim2", "start-> - " + (SystemClock.elapsedRealtime() - ConversationDataHandler.cacheTimestamp) + " - " + pendingAdditions.size() + " - " + pendingChanges.size() + " - " + pendingRemovals.size());
    if (pendingAdditions.isEmpty()) {
      // Changes are animated here only when a removal is queued too; with neither, the else branch
      // settles them without animation.
      if (!this.pendingRemovals.isEmpty()) {

        // Nothing added: fade out removed items and slide changed items back into place
        animatorSet = new AnimatorSet();
        final ArrayList<ObjectAnimator> animations = new ArrayList<>();
        for (int i = 0; i < pendingRemovals.size(); i++) {
          final RecyclerView.ViewHolder holder = pendingRemovals.get(i);
          dispatchRemoveStarting(holder);
          float startYa =  1f;
          // Fades the removed row from fully opaque to invisible over 50 ms.
          ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, startYa, 0f).setDuration(50);
          animator.addListener(new AnimatorListenerAdapter() {

            // Guards finishRemove so it runs once even if the cancel issued from endAnimation
            // re-enters this listener.
            boolean finished;

            void finishRemove() {
              if (finished) return;
              finished = true;
              // endAnimation cancels every listed animator targeting this view, this one included
              // because it is removed from runningAnimators only afterwards.
              endAnimation(holder);

              dispatchRemoveFinished(holder);
              synchronized (runningAnimators) {
                runningAnimators.remove(animator);
              }

              dispatchFinishedWhenDone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
              super.onAnimationCancel(animation);
              finishRemove();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              finishRemove();
            }
          });
          synchronized (runningAnimators) {
            runningAnimators.add(animator);
          }
          animator.start();
        }

        for (int i = 0; i < pendingChanges.size(); i++) {
          final ConversationItemAnimator.ChangeInfo change = pendingChanges.get(i);
          dispatchChangeStarting(change.oldHolder, true);
          dispatchChangeStarting(change.newHolder, false);

          // Starts from the offset animateChange set, e.g. -200, and slides to 0 over 100 ms.
          float startYs = change.newHolder.itemView.getTranslationY();
          float endYs = 0f;
          ObjectAnimator animator = ObjectAnimator.ofFloat(change.newHolder.itemView, View.TRANSLATION_Y, startYs, endYs).setDuration(100);
          animator.addListener(new AnimatorListenerAdapter() {

            boolean finished;

            void finishChange() {
              if (finished) return;
              finished = true;
              endAnimation(change.oldHolder);
              endAnimation(change.newHolder);

              dispatchChangeFinished(change.oldHolder, true);
              dispatchChangeFinished(change.newHolder, false);

              synchronized (runningAnimators) {
                runningAnimators.remove(animator);
              }
              dispatchFinishedWhenDone();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              finishChange();
            }


            @Override
            public void onAnimationCancel(Animator animation) {
              super.onAnimationCancel(animation);
              finishChange();
            }
          });

          synchronized (runningAnimators) {
            runningAnimators.add(animator);
          }
          animator.start();
        }

        // The listeners hold their own holders, so clearing the queues does not stop the running
        // animators.
        pendingRemovals.clear();
        pendingChanges.clear();

      } else {
        // Settles any queued changes at zero translation, dispatches their finish and resets the
        // run, provided running is set.
        finishAllAnimations(true, true);
      }


      // Stops here so the add path below never sees an empty addition queue.
      return;
    }


    // Items were added: slide everything up by the total height of the added items
    animatorSet = new AnimatorSet();
    final ArrayList<ObjectAnimator> animations = new ArrayList<>();
    final ArrayList<View> changeViews = new ArrayList<>();
    for (int i = 0; i < pendingRemovals.size(); i++) {
      final RecyclerView.ViewHolder holder = pendingRemovals.get(i);
      dispatchRemoveStarting(holder);
      Log.i("testanim", "remove->" + holder + " - " + minTranslation);
      float startYa = 0f;

      // Removed rows slide up by the added height in 20 ms, e.g. totalOffset 200 moves them from 0
      // to -200.
      ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, startYa, -totalOffset
      ).setDuration(20);
      animator.addListener(new AnimatorListenerAdapter() {

        boolean finished;

        void finishRemove() {
          if (finished) return;
          finished = true;
          endAnimation(holder);

          dispatchRemoveFinished(holder);
          synchronized (runningAnimators) {
            runningAnimators.remove(animator);
          }

          dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
          finishRemove();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          finishRemove();
        }
      });

      synchronized (runningAnimators) {
        runningAnimators.add(animator);
      }
      animator.start();
    }

    for (int i = 0; i < pendingChanges.size(); i++) {
      final ConversationItemAnimator.ChangeInfo change = pendingChanges.get(i);
      dispatchChangeStarting(change.oldHolder, true);
      dispatchChangeStarting(change.newHolder, false);

      // Replaces the offset animateChange set, so changed rows move with the added ones, e.g. from
      // 200 to 0.
      change.newHolder.itemView.setTranslationY(totalOffset);

      float startYs = change.newHolder.itemView.getTranslationY();
      float endYs = 0f;
      ObjectAnimator animator = ObjectAnimator.ofFloat(change.newHolder.itemView, View.TRANSLATION_Y, startYs, endYs).setDuration(80);
      animator.addListener(new AnimatorListenerAdapter() {

        boolean finished;

        void finishChange() {
          if (finished) return;
          finished = true;
          endAnimation(change.oldHolder);
          endAnimation(change.newHolder);

          dispatchChangeFinished(change.oldHolder, true);
          dispatchChangeFinished(change.newHolder, false);

          synchronized (runningAnimators) {
            runningAnimators.remove(animator);
          }
          dispatchFinishedWhenDone();

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          finishChange();
        }


        @Override
        public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
          finishChange();
        }
      });

      synchronized (runningAnimators) {
        runningAnimators.add(animator);
      }
      animator.start();
    }

    for (int i = 0; i < pendingAdditions.size(); i++) {
      final RecyclerView.ViewHolder holder = pendingAdditions.get(i);
      dispatchAddStarting(holder);
      // Replaces the own-height offset set in animateAdd with the summed height: rows of 120 and
      // 80 both start at 200 and reach 0 together.
      holder.itemView.setTranslationY(totalOffset);
      Log.i("testanim", "add->" + holder + " - " + holder.itemView.getTranslationY());

      float startYs = holder.itemView.getTranslationY();
      float endYs = 0f;
      ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, startYs, endYs).setDuration(80);
      animator.addListener(new AnimatorListenerAdapter() {

        boolean finished;

        void finishAdd() {
          if (finished) return;
          finished = true;
          Log.i("testitemanimplay", "end add->" + holder);
          endAnimation(holder);

          dispatchAddFinished(holder);
          synchronized (runningAnimators) {
            runningAnimators.remove(animator);
          }
          dispatchFinishedWhenDone();

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          finishAdd();
        }


        @Override
        public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
          finishAdd();
        }
      });
      synchronized (runningAnimators) {
        runningAnimators.add(animator);
      }
      animator.start();
    }


    // Cleared only after every animator has started, so the started animators own these holders
    // from now on.
    pendingRemovals.clear();
    pendingChanges.clear();
    pendingAdditions.clear();

  }


  /**
   * Settles queued holders without animation: alpha 1, translation 0, changed views visible, then
   * resetState. Per-item finish callbacks are dispatched only when isRemove is true.
   */
  public final void finishAllAnimations(boolean isRemove, boolean isAdd) {
    synchronized (this) {
      Log.i("testanim2", "end all anim-> - " + (SystemClock.elapsedRealtime() - ConversationDataHandler.cacheTimestamp) + " - " + running);
      // Does nothing when no animate* call has set running since the last resetState.
      if (!isRunning()) {
        return;
      }
      for (int i = 0; i < pendingRemovals.size(); i++) {
        RecyclerView.ViewHolder holder = pendingRemovals.get(i);
        holder.itemView.setAlpha(1f);
        holder.itemView.setTranslationY(0f);
        if(isRemove) {

          dispatchRemoveFinished(holder);
        }

      }
      for (int i = 0; i < pendingChanges.size(); i++) {
        ConversationItemAnimator.ChangeInfo changeInfo = pendingChanges.get(i);

        changeInfo.oldHolder.itemView.setAlpha(1f);
        changeInfo.oldHolder.itemView.setTranslationY(0f);
        changeInfo.oldHolder.itemView.setVisibility(android.view.View.VISIBLE);

        changeInfo.newHolder.itemView.setAlpha(1f);
        changeInfo.newHolder.itemView.setTranslationY(0f);
        changeInfo.newHolder.itemView.setVisibility(android.view.View.VISIBLE);

        if(isRemove) {

          dispatchChangeFinished(changeInfo.oldHolder, true);
          dispatchChangeFinished(changeInfo.newHolder, false);
        }
      }
      for (int i = 0; i < pendingAdditions.size(); i++) {
        RecyclerView.ViewHolder holder = pendingAdditions.get(i);
        holder.itemView.setTranslationY(0f);
        holder.itemView.setAlpha(1f);
        if(isRemove) {

          dispatchAddFinished(holder);
        }

      }


      // Queues are emptied before resetState so its finish dispatch sees no leftover entries.
      pendingRemovals.clear();
      pendingChanges.clear();
      pendingAdditions.clear();
        resetState();

    }
  }

  /**
   * Stops one holder: cancels its animators, restores alpha, translation and visibility, and
   * dispatches finishes for any of its still-queued entries.
   */
  @Override
  public void endAnimation(RecyclerView.ViewHolder item) {
    Log.i("testitemanimplay", "end one anim->" + item);
    // As in endAnimations: cancelling the item's running animator runs its listener, which
    // dispatches its finish; a still-pending entry of the item is dropped and its finish dispatched.
    synchronized (runningAnimators) {
      // Cancelling runs the listener, which removes from runningAnimators, so the loop walks a
      // copy; the lock is reentrant on the same thread.
      for (Animator animator : new ArrayList<>(runningAnimators)) {
        if (((ObjectAnimator) animator).getTarget() == item.itemView) animator.cancel();
      }
    }
    item.itemView.setAlpha(1f);
    item.itemView.setTranslationY(0f);

    item.itemView.setVisibility(android.view.View.VISIBLE);
    // A holder is dropped from its queue before its finish is dispatched, so a second call
    // dispatches nothing.
    if (pendingRemovals.remove(item)) dispatchRemoveFinished(item);
    if (pendingAdditions.remove(item)) dispatchAddFinished(item);
    for (ConversationItemAnimator.ChangeInfo change : new ArrayList<>(pendingChanges)) {
      // Removing the ChangeInfo first keeps the recursive calls below from finding it again, so
      // recursion stops after one level even when old and new holder are the same.
      if ((change.oldHolder == item || change.newHolder == item) && pendingChanges.remove(change)) {
        endAnimation(change.oldHolder);
        endAnimation(change.newHolder);
        dispatchChangeFinished(change.oldHolder, true);
        dispatchChangeFinished(change.newHolder, false);
      }
    }
  }

  /**
   * Stops the whole run at once, e.g. when the RecyclerView detaches or a new layout needs it.
   */
  @Override
  public void endAnimations() {
    Log.i("testitemanimplay", "end all anim->");

    synchronized (runningAnimators) {
      // Each cancel dispatches that animator's finish and removes it, so after this loop only
      // queued holders remain.
      for (Animator animator : new ArrayList<>(runningAnimators)) {
        animator.cancel();
      }
    }

    // true: holders still pending are reset and their per-item finish callbacks dispatched.
    finishAllAnimations(true, true);
  }

  /**
   * Puts the view's property animator on the default ValueAnimator interpolator, then ends
   * anything in progress for the holder so its alpha and translation start from 1 and 0.
   */
  public final void resetAnimation(RecyclerView.ViewHolder holder) {
    if (sharedInterpolator == null) {
      sharedInterpolator = new ValueAnimator().getInterpolator();
    }
    holder.itemView.animate()
            .setInterpolator(sharedInterpolator);

    // animateAdd, animateRemove and animateChange call this before setting offsets, so the reset
    // never erases an offset they set.
    endAnimation(holder);
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  /**
   * Ends the run: zeroes the offsets, tells doneListener while running is still true, then clears
   * running and notifies RecyclerView that all animations finished.
   */
  public final void resetState() {
    minTranslation = 0f;
    totalOffset = 0f;
    if(doneListener != null) {
      doneListener.onDone();
    }
    running = false;

    dispatchAnimationsFinished();
  }

  // Finishes the whole run once the last running animator has ended
  public void dispatchFinishedWhenDone() {
    // Called from each listener after it removes its animator, so the last one to finish triggers
    // resetState.
    if (!runningAnimators.isEmpty()) {

      return ;
    }
    resetState();
    Log.i("testanim2", "end add remove anim-> - " + (SystemClock.elapsedRealtime() - ConversationDataHandler.cacheTimestamp));
  }

  /**
   * Callback that resetState runs once per finished run.
   */
  public interface DoneListener {
    void onDone();
  }

  /**
   * Lets RecyclerView keep the same holder for every change, which sends animateChange into its
   * old == new branch.
   */
  @Override
  public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder holder) {
    return true;
  }

  @Override
  public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
    // With payloads it reuses the holder; without, the superclass decides, and RecyclerView's base
    // delegates to the one-argument overload above.
    return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
  }

  /**
   * Pairs the old and new holder of one change with its layout coordinates; here the coordinates
   * are only read by toString.
   */
  public static class ChangeInfo {
    public RecyclerView.ViewHolder oldHolder;
    public RecyclerView.ViewHolder newHolder;
    public int fromX, fromY, toX, toY;

    public ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
      this.oldHolder = oldHolder;
      this.newHolder = newHolder;
    }

    public ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                      int fromX, int fromY, int toX, int toY) {
      this(oldHolder, newHolder);
      this.fromX = fromX;
      this.fromY = fromY;
      this.toX = toX;
      this.toY = toY;
    }

    @Override
    public String toString() {
      return "ChangeInfo{" +
              "oldHolder=" + oldHolder +
              ", newHolder=" + newHolder +
              ", fromX=" + fromX +
              ", fromY=" + fromY +
              ", toX=" + toX +
              ", toY=" + toY +
              '}';
    }
  }

  /**
   * Queues an added row below its final place and adds its height to totalOffset; returning true
   * makes RecyclerView call runPendingAnimations.
   */
  @Override
  public boolean animateAdd(RecyclerView.ViewHolder holder) {
    running = true;
    Log.i("testanim2", "add animateAdd->" + holder + " - " + (SystemClock.elapsedRealtime() - ConversationDataHandler.cacheTimestamp));
    resetAnimation(holder);
    // Provisional offset of the row's own height; runPendingAnimations overwrites it with
    // totalOffset.
    holder.itemView.setTranslationY(holder.itemView.getHeight());
    // E.g. a row of height 120 pulls minTranslation down to at most -120.
    minTranslation = Math.min(minTranslation, -holder.itemView.getHeight());
    totalOffset += holder.itemView.getHeight();


    pendingAdditions.add(holder);

    return true;
  }

  /**
   * Queues a change with the new view shifted back to where the old one was, so
   * runPendingAnimations can slide it to 0.
   */
  @Override
  public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                               int fromX, int fromY, int toX, int toY) {

    Log.i("testanim2", "animateChange 1->" + oldHolder + " | " + newHolder+ " - " + fromY + " - " + toY);
    running = true;

    // Same holder, as canReuseUpdatedViewHolder allows: only the vertical layout shift is undone.
    if (oldHolder == newHolder) {
      resetAnimation(oldHolder);
      resetAnimation(newHolder);
      // After the reset translation is 0, so fromY 300 and toY 500 give 200 and the view starts at
      // -200, back at its old spot.
      int toTranslation = (int) (toY - fromY - oldHolder.itemView.getTranslationY());

      newHolder.itemView.setTranslationY(-toTranslation);

      pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
      running = true;
      return true;
    }
    // Read before resetAnimation, which zeroes the translation.
    final float translation = oldHolder.itemView.getTranslationY();
    resetAnimation(oldHolder);
    final float newY = (toY - fromY);
    int toTranslation = (int) (newY - translation);
    if (newHolder != null ) {
      // The old view is hidden while the new one takes its place.
      oldHolder.itemView.setAlpha(0f);
    }
    // Restores the old view's pre-reset offset.
    oldHolder.itemView.setTranslationY(translation);
    if (newHolder != null) {
      resetAnimation(newHolder);
      // E.g. fromY 100, toY 160 and an old offset of 10 give toTranslation 50, so the new view
      // starts at -50.
      newHolder.itemView.setTranslationY(-toTranslation);
    }

    // Tracks the largest upward layout shift among changes, e.g. newY -60 pulls minTranslation to
    // -60 or below.
    minTranslation = Math.min(minTranslation, newY);

    pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));


    return true;

  }

  /**
   * Moves are never animated: the finish is dispatched at once and false tells RecyclerView there
   * is nothing to run.
   */
  @Override
  public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
    dispatchMoveFinished(holder);
    return false;
  }

  /**
   * Queues the row unchanged; runPendingAnimations picks fade or slide depending on whether rows
   * were added.
   */
  @Override
  public boolean animateRemove(RecyclerView.ViewHolder holder) {
    Log.i("testanim2", "animateRemove 1->" + holder);
    running = true;

    resetAnimation(holder);
    pendingRemovals.add(holder);
    return true;
  }

}
