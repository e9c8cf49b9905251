package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;

/**
 * One half of a two-tab switch (e.g. all calls / missed calls). The selected tab is filled, the
 * other outlined; the owner keeps exactly one selected.
 */
public class SelectTabView extends AppCompatTextView {

    public SelectTabView(Context context) {
        this(context, null);
    }

    public SelectTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.select_tab_background);
        setTextColor(ContextCompat.getColorStateList(context, R.color.select_tab_text));
    }
}
