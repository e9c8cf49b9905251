/*
 * Holds the views of a map location screen for a subclass to fill: an image, the map view and two
 * nested bindings for included layouts, each set once in the constructor and final afterwards.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.amap.api.maps.MapView;

public abstract class AmapLocationViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView locateImage;

  @NonNull
  public final LayoutMapViewInfoBinding mapViewInfoLayout;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final NavigateClientSelectionLayoutBinding navigateClientSelectionLayout;

  public AmapLocationViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView locateImage, LayoutMapViewInfoBinding mapViewInfoLayout, MapView mapView,
      NavigateClientSelectionLayoutBinding navigateClientSelectionLayout) {
    // The local field count goes to the base class; the subclass passes 2, one field for each
    // nested binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.locateImage = locateImage;
    this.mapViewInfoLayout = mapViewInfoLayout;
    this.mapView = mapView;
    this.navigateClientSelectionLayout = navigateClientSelectionLayout;
  }
}
