package app.core.base.sender;

import android.content.Context;

/**
 * Hears the message sender's events about the people messages go to.
 */
public class SenderEventListener {

    private final Context context;

    public SenderEventListener(Context context) {
        this.context = context.getApplicationContext();
    }
}
