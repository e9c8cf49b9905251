/*
 * Declares the binding base for a map location layout: two icons and two included layouts, each
 * held as its own child binding. It declares no bindable variables, so everything shown comes from
 * the children and from code that reaches these fields.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public abstract class GmapLocationViewBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView locationIcon;

  @NonNull
  public final ImageView zoomIcon;

  /**
   * Child bindings for the included layouts; the generated subclass passes invalidation, lifecycle
   * owner and pending bindings on to them.
   */
  @NonNull
  public final LayoutMapViewInfoBinding mapViewInfo;

  @NonNull
  public final NavigateClientSelectionLayoutBinding navigateSelection;

  public GmapLocationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView locationIcon, ImageView zoomIcon, LayoutMapViewInfoBinding mapViewInfo,
      NavigateClientSelectionLayoutBinding navigateSelection) {
    // _localFieldCount is 2 in the generated subclass, one observed slot for each child binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.locationIcon = locationIcon;
    this.zoomIcon = zoomIcon;
    this.mapViewInfo = mapViewInfo;
    this.navigateSelection = navigateSelection;
  }
}
