/*
 * A centred row of dots showing how many password digits have been entered. The dot count is 4
 * when the password option is 2 and 6 otherwise. It is read at construction and can be switched
 * later through setDotView, which rebuilds the row. updateDots marks the first num dots as
 * selected.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.theme.ThemeColors;

import app.core.main.ui.lock.ActivityTimeTracker;
import app.base.core.util.DensityUtil;

public class PswDotsView extends LinearLayout {
    public Context context;

    public int dotCount = 6;

    public PswDotsView(Context context) {
        this(context, null);
    }

    public PswDotsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PswDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setDotNum(ActivityTimeTracker.getPasswordOption());
        initDots();      
    }

    // Option 2 uses a four digit password, any other a six digit one
    private void setDotNum(int option) {
        if (option == 2) {
            dotCount = 4;
        } else {
            dotCount = 6;
        }
    }

    /**
     * Each dot is 13dp square with 12dp side margins. Dots are appended, so callers must clear
     * existing children first, as setDotView does.
     */
    public final void initDots() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < dotCount; i++) {
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 13), DensityUtil.dp2px(context, 13)));
            view.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.psw_dot_background));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.setMargins(DensityUtil.dp2px(context, 12), 0, DensityUtil.dp2px(context, 12), 0);
            view.setLayoutParams(lp);
            addView(view);
        }
    }

    /**
     * A num of 0 or less clears all dots, and a num above dotCount selects all of them. The method
     * expects exactly dotCount children to exist.
     */
    public void updateDots(int num) {
        for (int i = 0; i < dotCount; i++) {
            final View view = getChildAt(i);
            if ( i < num) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    public int getDotNum() {
        return dotCount;
    }

    /**
     * Maps back from the count: 4 dots gives option 2, and any other count gives 1.
     */
    public int getDotPswOption() {
        if (dotCount == 4) {
            return 2;
        }
        return 1;
    }

    public void setDotView(int option) {
        // Skips the rebuild when the requested option already matches the current dot count.
        if (option == getDotPswOption()) {
            return;
        }
        setDotNum(option);
        removeAllViews();
        initDots();
    }
}
