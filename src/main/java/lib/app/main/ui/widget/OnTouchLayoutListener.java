package lib.app.main.ui.widget;

import android.view.MotionEvent;

/**
 * Sees a layout's touches before its children do. Each method returns true to take the touch.
 */
public interface OnTouchLayoutListener {
    boolean onTouchIntercept(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    boolean dispatchTouchEvent(MotionEvent ev);
}
