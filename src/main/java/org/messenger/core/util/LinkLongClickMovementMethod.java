package org.messenger.core.util;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Touch handling for message text with links: a tap on a link follows it, a touch held past the
 * long-press time anywhere in the text is a long press, reported to the subclass.
 */
public abstract class LinkLongClickMovementMethod extends LinkMovementMethod {

    private final int longPressTimeout;
    private long downTime;

    public LinkLongClickMovementMethod(Context context) {
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public abstract void onLongPress();

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - downTime >= longPressTimeout) {
            onLongPress();
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
