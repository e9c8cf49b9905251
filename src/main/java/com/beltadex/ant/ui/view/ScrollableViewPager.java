package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off. The scroll mode is a set of flags:
 * {@link #NO_SWIPE} keeps a finger from changing the page, {@link #NO_SMOOTH_SCROLL} makes every
 * page change jump instead of slide. The home screen uses both (3): its tabs change pages.
 */
public class ScrollableViewPager extends ViewPager {

    public static final int NO_SWIPE = 1;
    public static final int NO_SMOOTH_SCROLL = 2;

    private int scrollMode;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (scrollMode & NO_SWIPE) == 0 && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (scrollMode & NO_SWIPE) == 0 && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, (scrollMode & NO_SMOOTH_SCROLL) == 0);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll && (scrollMode & NO_SMOOTH_SCROLL) == 0);
    }
}
