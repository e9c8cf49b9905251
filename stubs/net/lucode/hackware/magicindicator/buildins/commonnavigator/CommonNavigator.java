// Stand-in for the MagicIndicator tab library (not served): a row of tab views that follows a ViewPager; called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** Lays the adapter's tab views out in a row; in adjust mode they share the width equally. */
public class CommonNavigator extends LinearLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(titleParams());
        }
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                addView((View) title, titleParams());
            }
        }
    }

    private LayoutParams titleParams() {
        return adjustMode
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /** Marks the tab of the given page as the current one. */
    public void onPageSelected(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof IPagerTitleView) {
                if (i == position) {
                    ((IPagerTitleView) child).onSelected(i, count);
                } else if (i == selected || selected < 0) {
                    ((IPagerTitleView) child).onDeselected(i, count);
                }
            }
        }
        selected = position;
    }
}
