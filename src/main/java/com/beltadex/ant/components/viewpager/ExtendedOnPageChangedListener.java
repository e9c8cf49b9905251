package com.beltadex.ant.components.viewpager;

import androidx.viewpager.widget.ViewPager;

/** A page listener that also hears which page was left when another is selected. */
public abstract class ExtendedOnPageChangedListener implements ViewPager.OnPageChangeListener {

    private Integer currentPage = null;

    @Override
    public void onPageSelected(int position) {
        if (currentPage != null) {
            onPageUnselected(currentPage);
        }
        currentPage = position;
    }

    public abstract void onPageUnselected(int position);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
