/*
 * Builds one bottom-bar tab in code. A vertical column holding a 24 dp icon and an 11 sp title
 * fills the frame, and a red badge 16 dp high sits over it near the top. The pager indicator calls
 * onSelected and onDeselected, which set the view's selected state, and the title's color state
 * list switches colour with it. setBadgeNum shows or hides the badge.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * One tab of the home screen's bottom bar: an icon over a title, with a red badge counting new
 * items. The icon and title follow the tab's selected state.
 */
public class HomeTabView extends FrameLayout implements IPagerTitleView {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;

    public HomeTabView(Context context, String title, int iconRes, View.OnClickListener listener) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        iconView.setImageResource(iconRes);
        int iconSize = dp(24);
        column.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        column.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setTextColor(0xFFFFFFFF);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBackgroundResource(R.drawable.circle_red);
        badgeView.setMinWidth(dp(16));
        badgeView.setPadding(dp(3), 0, dp(3), 0);
        badgeView.setVisibility(View.GONE);
        // The badge is centred horizontally and then shifted 14 dp right by the left margin,
        // toward the icon's right side.
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgeParams.leftMargin = dp(14);
        badgeParams.topMargin = dp(2);
        addView(badgeView, badgeParams);

        setOnClickListener(listener);
        updateTheme();
    }

    /** 0 or less hides the badge; above 99 it reads "99+". */
    public void setBadgeNum(int count) {
        if (count <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            // For example, 7 shows "7" and 150 shows "99+", which keeps the badge narrow.
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void updateTheme() {
        // A color state list, so the title colour follows setSelected without any further calls.
        titleView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.home_tab_text));
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // A ViewGroup passes its selected state down to its children, so the title's color state
        // list picks it up.
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, rounded; 16 dp at density 2.75 is 44 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
