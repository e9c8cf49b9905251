package com.beltadex.ant.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small helpers for views that lay themselves out in code.
 */
public class ViewUtil {

    /** Aligns the text to the start of the line in the context's layout direction. */
    public static void applyTextStyle(TextView textView, Context context) {
        boolean rtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        textView.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    public static void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /** The view with that id inside parent, as the type the caller expects. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /** The view with that id in the activity, as the type the caller expects. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(android.app.Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
