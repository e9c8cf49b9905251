/*
 * Holds a list layout's header TextView and RecyclerView, plus the header text as a @Bindable
 * value that a subclass sets through setHeaderText.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GlobalSearchMoreListBinding extends ViewDataBinding {

    @NonNull
    public final TextView headerView;

    @NonNull
    public final RecyclerView listView;

    /**
     * The last value passed to setHeaderText; null is allowed.
     */
    @Bindable
    public String mHeaderText;

    public GlobalSearchMoreListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView headerView
        , RecyclerView listView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerView = headerView;
        this.listView = listView;
    }

    public abstract void setHeaderText(@Nullable String HeaderText);
}
