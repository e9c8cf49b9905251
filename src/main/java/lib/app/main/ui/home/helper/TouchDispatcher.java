package lib.app.main.ui.home.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

import com.beltadex.ant.ui.view.TouchableFrameLayout;

import java.util.ArrayList;
import java.util.List;

import shared.client.core.ui.touch.TouchRegion;

/**
 * Slides the open conversation (its container) in over the chat list and out again, with a dim
 * overlay between them, and holds the screen regions the conversation reports (its editor,
 * panels). While a slide runs, touches are held back so they don't reach half-moved views.
 */
public class TouchDispatcher {

    /** Told when a slide has finished; true when the conversation is now shown. */
    public interface Callback {
        void onFinished(boolean open);
    }

    private static final long DURATION = 250;

    private final TouchableFrameLayout container;
    private final View overlay;
    private final List<TouchRegion> touchRegions = new ArrayList<>();
    private final List<TouchRegion> disabledRegions = new ArrayList<>();
    private boolean animating;

    public TouchDispatcher(TouchableFrameLayout container, View overlay) {
        this.container = container;
        this.overlay = overlay;
    }

    /** Places the container just off the right edge, visible, ready to slide in. */
    public void prepareOpen() {
        container.animate().cancel();
        container.setTranslationX(width());
        container.setVisibility(View.VISIBLE);
        if (overlay != null) {
            overlay.setAlpha(0f);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    public void openAnimated(Callback callback) {
        container.animate().cancel();
        if (container.getVisibility() != View.VISIBLE) {
            prepareOpen();
        }
        slide(0f, 1f, true, callback);
    }

    public void closeAnimated(Callback callback) {
        slide(width(), 0f, false, callback);
    }

    public void closeImmediately() {
        container.animate().cancel();
        animating = false;
        hide();
    }

    /** True when the touch is taken here: while a slide runs. */
    public boolean handleTouchEvent(MotionEvent ev) {
        return animating;
    }

    public void addTouchRect(TouchRegion region) {
        if (!touchRegions.contains(region)) {
            touchRegions.add(region);
        }
    }

    public void updateTouchRect(TouchRegion region) {
        touchRegions.remove(region);
        touchRegions.add(region);
    }

    public void setDisabledRects(List<TouchRegion> regions) {
        disabledRegions.clear();
        if (regions != null) {
            disabledRegions.addAll(regions);
        }
    }

    private void slide(float translationX, float overlayAlpha, boolean open, Callback callback) {
        animating = true;
        if (overlay != null) {
            overlay.animate().alpha(overlayAlpha).setDuration(DURATION).start();
        }
        container.animate().translationX(translationX).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        finish();
                    }

                    private void finish() {
                        if (done) return;
                        done = true;
                        container.animate().setListener(null);
                        animating = false;
                        if (!open) {
                            hide();
                        }
                        if (callback != null) {
                            callback.onFinished(open);
                        }
                    }
                }).start();
    }

    private void hide() {
        container.setVisibility(View.GONE);
        container.setTranslationX(0f);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    private float width() {
        int width = container.getWidth();
        if (width == 0 && container.getRootView() != null) {
            width = container.getRootView().getWidth();
        }
        return width;
    }
}
