/*
 * Touch hook for the input layout. On each ACTION_DOWN seen during interception, it collapses the
 * composer panel and hides the keyboard. Every method returns false, so no event is consumed or
 * intercepted here.
 */
package com.beltadex.ant.ui.chat;

import android.view.MotionEvent;

import shared.client.core.ui.widget.TouchLayoutListener;

public class EditorTouchListener implements TouchLayoutListener {
    ConversationLayoutListener layoutListener;

    public EditorTouchListener(ConversationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            layoutListener.fragment.getTextComposer().collapsePanel();
            layoutListener.fragment.getTextComposer().hideKeyboard();
        }
        return false;
    }
}
