/*
 * Abstract binding for a log list row. It exposes the icon, subtitle and title views and the
 * bindable title, subtitle and highlighted values. The title and subtitle setters are left to the
 * generated subclass, which turns each set into a dirty bit and a text update.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LogListItemViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @Bindable
  public boolean mHighlighted;

  @Bindable
  public String mSubtitle;

  @Bindable
  public String mTitle;

  public LogListItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView subtitleView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setSubtitle(@Nullable String subtitle);
}
