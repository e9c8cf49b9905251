package w;

import android.view.MotionEvent;
import android.view.View;

/**
 * The page stack of a screen that shows its pages as views over each other (the share screen):
 * the current page slides in over the one below it, and slides out again on back or on a swipe
 * from the left edge. The screen tells it the current page ({@link #setCurrentPage}), starts the slide-in once
 * the page's view is laid out ({@link #slideIn}), and hands it touches ({@link #onTouchEvent}) and back
 * ({@link #slideOut}); a page that has slid out is told so and the screen removes it.
 */
public class PageManager {

    /** How far from the left edge a swipe back may start, in dp. */
    private static final int EDGE_DP = 24;
    private static final long SLIDE_MS = 200;

    private Page current;
    private boolean dragging;
    private float downX;

    /** The page now on top. */
    public void setCurrentPage(Page page) {
        current = page;
    }

    /** Slides the current page in from the right (its view has been laid out). */
    public void slideIn() {
        if (current == null) return;
        View view = current.getView();
        view.setTranslationX(view.getWidth());
        view.animate().translationX(0).setDuration(SLIDE_MS).start();
    }

    /** Slides the current page out to the right; once it is out, the page is told it is closed. */
    public void slideOut() {
        if (current == null || current.getPreviousPage() == null) return;
        Page closing = current;
        View view = closing.getView();
        view.animate().translationX(view.getWidth()).setDuration(SLIDE_MS)
            .withEndAction(closing::onPageClosed).start();
    }

    /**
     * A swipe from the left edge drags the current page (when there is one below it); let go past
     * a third of its width it slides out, else back. True while the touch is taken for that.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (current == null || current.getPreviousPage() == null) return false;
        View view = current.getView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() < EDGE_DP * view.getResources().getDisplayMetrics().density;
                downX = event.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                view.setTranslationX(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && view.getTranslationX() > view.getWidth() / 3f) {
                    slideOut();
                } else {
                    view.animate().translationX(0).setDuration(SLIDE_MS).start();
                }
                return true;
            default:
                return dragging;
        }
    }

    /** A page of the stack. */
    public interface Page {
        View getView();

        /** The page below this one; null for the first page. */
        Page getPreviousPage();

        /** The page has slid out. */
        void onPageClosed();
    }
}
