/*
 * Moves one sheet child through HIDDEN, PREPARING, PEEKED and back to HIDDEN using a single
 * ValueAnimator on a translation measured upward from the bottom edge. Each animation step goes
 * through setTranslation, which moves the view and reports the value. When an animation ends, it
 * applies the target, reports translation end, sets the end state and, on dismissal, removes the
 * sheet and notifies its listeners. Starting a new animation drops the previous one without
 * running its end steps.
 */
package com.beltadex.ant.widget.bottomsheet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that shows one sheet view rising from its bottom edge: first to the peek height, and
 * dismissed back down. Listeners hear the sheet's state, its translation (how far it stands above
 * the bottom edge) and its dismissal. While the translation is held, the sheet stays where it is.
 */
public class BottomSheetLayout extends FrameLayout {

    public enum State {
        HIDDEN, PREPARING, PEEKED, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    public interface OnSheetDismissedListener {
        void onDismissed(BottomSheetLayout bottomSheetLayout);
    }

    public interface OnLayoutTranslationListener {
        void onLayoutTranslation(float translation);

        void onLayoutTranslationEnd();
    }

    private static final long DURATION = 250;

    private final List<OnSheetStateChangeListener> stateListeners = new ArrayList<>();
    private final List<OnSheetDismissedListener> dismissedListeners = new ArrayList<>();
    private final List<OnLayoutTranslationListener> translationListeners = new ArrayList<>();

    private State state = State.HIDDEN;
    private View sheetView;
    private int peekSheetTranslation;
    /**
     * How far the sheet stands above the bottom edge, in pixels: 0 is fully hidden, and the
     * sheet's height is fully shown.
     */
    private float translation;
    /**
     * While set, neither animation steps nor the final target are applied, but states still change
     * and the end and dismissal listeners still run.
     */
    private boolean holdTranslation;
    private ValueAnimator animator;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPeekSheetTranslation(int peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void setHoldTranslation(boolean holdTranslation) {
        this.holdTranslation = holdTranslation;
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        dismissedListeners.add(listener);
    }

    public void addOnLayoutTranslationListener(OnLayoutTranslationListener listener) {
        translationListeners.add(listener);
    }

    public State getState() {
        return state;
    }

    /** Shows the view as the sheet, rising to the peek height. */
    public void showSheet(View view) {
        if (sheetView != null && sheetView != view) {
            removeView(sheetView);
        }
        sheetView = view;
        // A view that is already attached is not added again, so showing the current sheet a
        // second time only replays the rise.
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setState(State.PREPARING);
        setTranslation(0f);
        animateTo(peekSheetTranslation, State.PEEKED, false);
    }

    /** Lowers the sheet out of sight and tells the dismissed listeners. */
    public void dismissSheet() {
        // A sheet that is still rising can be dismissed from wherever it currently stands.
        if (sheetView == null || state == State.HIDDEN) {
            return;
        }
        animateTo(0f, State.HIDDEN, true);
    }

    private void animateTo(float target, State endState, boolean dismiss) {
        if (animator != null) {
            // Listeners are removed before cancel because cancel runs onAnimationEnd, which would
            // otherwise set the old end state or remove the sheet.
            animator.removeAllListeners();
            animator.cancel();
        }
        // Starts from the current translation, so an interrupted rise or fall continues from where
        // it stopped.
        animator = ValueAnimator.ofFloat(translation, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> setTranslation((float) animation.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                setTranslation(target);
                for (OnLayoutTranslationListener listener : translationListeners) {
                    listener.onLayoutTranslationEnd();
                }
                setState(endState);
                if (dismiss && sheetView != null) {
                    removeView(sheetView);
                    sheetView = null;
                    // Iterates over a copy, so a dismissal listener can add listeners without
                    // breaking the loop.
                    for (OnSheetDismissedListener listener : new ArrayList<>(dismissedListeners)) {
                        listener.onDismissed(BottomSheetLayout.this);
                    }
                }
            }
        });
        animator.start();
    }

    private void setTranslation(float value) {
        if (holdTranslation) {
            return;
        }
        translation = value;
        if (sheetView != null) {
            // Before the sheet is laid out, its height is 0, so the layout's own height is used
            // instead.
            int height = sheetView.getHeight() > 0 ? sheetView.getHeight() : getHeight();
            // Pushes the sheet down by its height minus the translation; for example, height 400
            // and translation 300 leave it 100 px below its resting place. Translations above the
            // height clamp to 0.
            sheetView.setTranslationY(Math.max(0f, height - value));
        }
        for (OnLayoutTranslationListener listener : translationListeners) {
            listener.onLayoutTranslation(value);
        }
    }

    private void setState(State newState) {
        // Repeated states are ignored, so listeners hear each change only once.
        if (state == newState) {
            return;
        }
        state = newState;
        for (OnSheetStateChangeListener listener : stateListeners) {
            listener.onSheetStateChanged(newState);
        }
    }
}
