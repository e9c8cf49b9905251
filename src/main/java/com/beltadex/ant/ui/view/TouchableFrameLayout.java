package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The home screen's container for the open conversation. It slides in over the chat list; the
 * TouchDispatcher moves it and decides which touches reach it.
 */
public class TouchableFrameLayout extends FrameLayout {

    public TouchableFrameLayout(Context context) {
        super(context);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
