package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Holds several children in one place and shows one of them at a time, fading the new one in.
 */
public class AnimatingToggle extends FrameLayout {

    private View current;

    public AnimatingToggle(Context context) {
        super(context);
    }

    public AnimatingToggle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                current = child;
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /** Shows the given child and hides the others; nothing happens when it already shows. */
    public void display(@Nullable View view) {
        if (view == null || view == current) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != view) {
                child.setVisibility(View.GONE);
            }
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(150);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
        current = view;
    }
}
