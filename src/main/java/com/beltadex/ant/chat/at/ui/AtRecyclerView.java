package com.beltadex.ant.chat.at.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** The list of group members offered after "@" in the composer; its height is capped. */
public class AtRecyclerView extends RecyclerView {

    private int maxHeight;

    public AtRecyclerView(Context context) {
        super(context);
    }

    public AtRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tallest the list may be, in pixels (0 or less: no cap). */
    public void setMaxHeight(int maxHeight) {
        if (this.maxHeight == maxHeight) return;
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
