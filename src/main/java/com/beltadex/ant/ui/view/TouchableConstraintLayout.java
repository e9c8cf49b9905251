package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import lib.app.main.ui.widget.OnTouchLayoutListener;

/**
 * A ConstraintLayout that shows its touches to a listener first: the listener may take a touch
 * before the children see it, handle it itself, or consume it at dispatch.
 */
public class TouchableConstraintLayout extends ConstraintLayout {

    private OnTouchLayoutListener listener;

    public TouchableConstraintLayout(Context context) {
        super(context);
    }

    public TouchableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchLayoutListener(OnTouchLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && listener.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null && listener.onTouchIntercept(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && listener.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
