/*
 * Vertical list of sticker pack rows: setData replaces all children with one MyPackView per pack,
 * and tapping a row reports its pack through PackClickListener.
 */
package com.beltadex.ant.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.sticker.bean.PackBean;

import java.util.List;

public class MyDefaultPacksView extends LinearLayout {
    public Context context;
    public List<PackBean> packs;

    public PackClickListener packClickListener;

    public MyDefaultPacksView(@NonNull Context context) {
        this(context, null);
    }

    public MyDefaultPacksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyDefaultPacksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    private void onPackClick(PackBean packBean, View view) {
        // The listener field is read at tap time, so it may be set before or after setData; with
        // none set, taps are dropped.
        if (packClickListener != null) {
            packClickListener.onPackSelected(packBean);
        }
    }

    public void setData(List<PackBean> packs) {
        this.packs = packs;
        // Old rows are removed before the new ones are built; an empty list leaves the view empty,
        // and a null list throws in the loop.
        removeAllViews();
        for (final PackBean packBean : packs){
            MyPackView myPackView = new MyPackView(context);
            myPackView.setData(packBean);
            addView(myPackView);
            myPackView.setOnClickListener(v -> onPackClick(packBean, v));
        }
    }

    public void setPackClickListener(PackClickListener packClickListener) {
        this.packClickListener = packClickListener;
    }

    public interface  PackClickListener{
        void onPackSelected(PackBean packBean);
    }
}
