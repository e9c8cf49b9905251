/*
 * Abstract binding for a map point-of-interest list row. It holds a title and a subtitle TextView
 * with their bindable strings, and the generated subclass implements the two setters and the title
 * visibility rule.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class MapPOIListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @Bindable
  public String mTitle;

  @Bindable
  public String mSubtitle;

  public MapPOIListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, TextView subtitleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setSubtitle(@Nullable String subtitle);
}
