/*
 * Abstract binding for the map info layout. It holds the icon, subtitle and title views that its
 * generated subclass pulls out of the inflated hierarchy, and it declares no bindable variables or
 * setters.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutMapViewInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  public LayoutMapViewInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView subtitleView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }
}
