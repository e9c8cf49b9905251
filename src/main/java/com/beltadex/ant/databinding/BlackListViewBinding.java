/*
 * Declares the typed view fields for a list screen with a letter side bar, a letter hint, an
 * empty-state image and label, a list view, a section label and a title bar, plus a nullable
 * hasItems value. Each final field is set once from the constructor in parameter order, so a
 * subclass must pass the views in that order. The subclass also implements setHasItems to store
 * the value and trigger a rebind.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;

public abstract class BlackListViewBinding extends ViewDataBinding {
    @NonNull
    public final ZzLetterSideBar letterSideBar;
    @NonNull
    public final android.widget.TextView letterHint;
    @NonNull
    public final android.widget.ImageView emptyImage;
    @NonNull
    public final android.widget.TextView emptyLabel;
    @NonNull
    public final android.widget.ListView blackList;
    @NonNull
    public final android.widget.TextView sectionLabel;
    @NonNull
    public final ImmersiveTitleBar titleBar;
    /**
     * This field is boxed and may be null. The implementation reads it through safeUnbox, which
     * treats null as false.
     */
    @Bindable
    public java.lang.Boolean mHasItems;

    public BlackListViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ZzLetterSideBar letterSideBar
        , android.widget.TextView letterHint
        , android.widget.ImageView emptyImage
        , android.widget.TextView emptyLabel
        , android.widget.ListView blackList
        , android.widget.TextView sectionLabel
        , ImmersiveTitleBar titleBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.letterSideBar = letterSideBar;
        this.letterHint = letterHint;
        this.emptyImage = emptyImage;
        this.emptyLabel = emptyLabel;
        this.blackList = blackList;
        this.sectionLabel = sectionLabel;
        this.titleBar = titleBar;
    }
    /**
     * The implementation notifies id 45, the same id setVariable accepts for this value.
     */
    public abstract void setHasItems(@Nullable java.lang.Boolean HasItems);
}
