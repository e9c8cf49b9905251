/*
 * Declares the abstract binding for a two-step verification screen. It keeps the title TextView
 * and ImmersiveTitleBar handed over by a subclass, holds three bindable values, and leaves their
 * setters to the subclass.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class OpenTwoStepVerifyViewBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImmersiveTitleBar titleBar;

    @Bindable
    public String mCode;
    @Bindable
    public String mHint;
    @Bindable
    public Boolean mExpanded;

    /**
     * _localFieldCount is passed straight to ViewDataBinding, and both views are stored exactly as
     * given.
     */
    public OpenTwoStepVerifyViewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView, ImmersiveTitleBar titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.titleBar = titleBar;
    }
    public abstract void setHint(@Nullable String Hint);
    public abstract void setCode(@Nullable String Code);
    public abstract void setExpanded(@Nullable Boolean Expanded);
}
