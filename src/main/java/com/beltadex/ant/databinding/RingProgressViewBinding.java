/*
 * Holds the three views of a ring progress layout and a bindable label string, which a subclass
 * pushes into the label when `setProgressText` is called.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.RingProgressView;

public abstract class RingProgressViewBinding extends ViewDataBinding {

    @NonNull
    public final View background;
    @NonNull
    public final RingProgressView progressRing;
    @NonNull
    public final TextView progressLabel;
    @Bindable
    public String progressText;

    public RingProgressViewBinding(Object _bindingComponent, View _root, int _localFieldCount, View background, RingProgressView progressRing, TextView progressLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.background = background;
        this.progressRing = progressRing;
        this.progressLabel = progressLabel;
    }

    public abstract void setProgressText(@Nullable String progressText);
}
