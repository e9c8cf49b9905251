package shared.client.core.ui.widget;

import android.view.MotionEvent;

/**
 * Gets the touches of a layout before it handles them; returning true consumes the event.
 */
public interface TouchLayoutListener {

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    boolean onInterceptTouchEvent(MotionEvent event);
}
