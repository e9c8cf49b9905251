/*
 * Declares the views of the report screen layout and the four bindable text values (title,
 * content, subtitle, summary) that fill it. The constructor only stores the view references it is
 * given; the concrete subclass decides which view each array slot goes to and how the text values
 * reach the views. Callers change the texts through the abstract setters so the subclass can mark
 * them dirty and schedule a rebind.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class ReportViewBinding extends ViewDataBinding {

    @NonNull
    public final TextView backButton;
    @NonNull
    public final View topDivider;
    @NonNull
    public final EditText contentInput;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView counterView;
    @NonNull
    public final View bottomDivider;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final View sectionDivider;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView hintView;
    @NonNull
    public final RecyclerView attachmentList;
    @NonNull
    public final View footerDivider;
    @NonNull
    public final ImmersiveTitleBar titleBar;
    @Bindable
    public String title;
    @Bindable
    public String content;
    @Bindable
    public String subtitle;
    @Bindable
    public String summary;

    /**
     * `_localFieldCount` is the number of observable slots the subclass will register. The
     * subclass passes 0 because every input is a plain string.
     */
    public ReportViewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView backButton, View topDivider, EditText contentInput, TextView subtitleView, TextView counterView, View bottomDivider, TextView titleView, View sectionDivider, ImageView iconView, TextView hintView, RecyclerView attachmentList, View footerDivider, ImmersiveTitleBar titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.topDivider = topDivider;
        this.contentInput = contentInput;
        this.subtitleView = subtitleView;
        this.counterView = counterView;
        this.bottomDivider = bottomDivider;
        this.titleView = titleView;
        this.sectionDivider = sectionDivider;
        this.iconView = iconView;
        this.hintView = hintView;
        this.attachmentList = attachmentList;
        this.footerDivider = footerDivider;
        this.titleBar = titleBar;
    }

    /**
     * Implementations record which value changed so that only the matching view is refreshed.
     */
    public abstract void setTitle(@Nullable String title);

    public abstract void setSubtitle(@Nullable String subtitle);

    public abstract void setSummary(@Nullable String summary);
}
