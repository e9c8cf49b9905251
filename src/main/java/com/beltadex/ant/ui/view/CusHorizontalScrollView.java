/*
 * A HorizontalScrollView that lets its parent intercept the touch stream again once a drag reaches
 * either edge, and on release or cancel. isAtStart and isAtEnd compare the scroll offset with the
 * content edges, and onTouchEvent clears the parent's disallow-intercept flag in those cases
 * before doing its normal scrolling.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CusHorizontalScrollView extends HorizontalScrollView {

    public CusHorizontalScrollView(final Context context) {
        super(context);
    }

    public CusHorizontalScrollView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public CusHorizontalScrollView(final Context pContext, final AttributeSet pAttrs, final int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }


    /**
     * 判断是否滑倒了最左边
     */
    public final boolean isAtStart(){
        // A scroll offset of zero means the left edge of the content is showing.
        return getScrollX() == 0;
    }

    /**
     * 判断是否滑到了最右边
     */
    public final boolean isAtEnd(){
        // Needs at least one child; with none, getChildAt(-1) returns null. Right padding is
        // included in the scrollable end.
        return getChildAt(getChildCount() - 1).getRight() + getPaddingRight() == (getScrollX() + getWidth());
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with content whose right edge is at 1000, no padding and a width of
                // 400, isAtEnd is true when the scroll offset is 600.
                if (isAtStart() || isAtEnd()){
                    Log.e("CusHorizontalScrollView","滑到"+(isAtStart() ? "左边" : "右边"));
                    // Clearing the flag allows the parent to intercept later move events, for
                    // example so that a pager can take over the swipe.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event still goes to the default handling, so scrolling works as usual even after
        // the parent is allowed to intercept.
        return super.onTouchEvent(ev);
    }
}
