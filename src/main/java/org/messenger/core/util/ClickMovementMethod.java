package org.messenger.core.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Touch handling for message text: a link under a tap is followed; otherwise a short touch is a
 * single tap and a held one a long press, reported to the subclass.
 */
public abstract class ClickMovementMethod extends LinkMovementMethod {

    private long downTime;

    public abstract void onSingleTap();

    public abstract void onLongPress();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
        }
        boolean handledByLink = super.onTouchEvent(widget, buffer, event);
        if (event.getAction() == MotionEvent.ACTION_UP && !handledByLink) {
            if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                onLongPress();
            } else {
                onSingleTap();
            }
            return true;
        }
        return handledByLink || event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
