// Stand-in for the MagicIndicator tab library (not served): a row of tab views that follows a ViewPager; called members only.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/** Makes the indicator follow the pager's current page. */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
