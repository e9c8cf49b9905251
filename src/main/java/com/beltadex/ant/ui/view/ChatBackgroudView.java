/*
 * A plain FrameLayout with the two standard view constructors, so it can be created in code or
 * from a layout file.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The background behind a conversation's messages. */
public class ChatBackgroudView extends FrameLayout {

    public ChatBackgroudView(Context context) {
        super(context);
    }

    public ChatBackgroudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
