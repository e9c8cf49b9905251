/*
 * Declares the binding base for the search page: ten views, from the root touch layout down to the
 * pager and search input, plus two bindable values. Only setContentVisible is declared abstract
 * here; GlobalSearchPageBindingImpl adds setKeyword and decides how each value affects the views.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.ScrollableViewPager;
import com.beltadex.ant.ui.view.TouchableConstraintLayout;
import com.beltadex.ant.widget.ClearEditTextView;

public abstract class GlobalSearchPageBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ScrollableViewPager pager;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TouchableConstraintLayout touchLayout;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final View divider;

  @NonNull
  public final ClearEditTextView searchInput;

  @NonNull
  public final ImmersiveTitleBar titleBar;

  /**
   * Nullable; GlobalSearchPageBindingImpl unboxes null as false, so an unset value hides the views
   * it controls.
   */
  @Bindable
  public Boolean mContentVisible;

  /**
   * GlobalSearchPageBindingImpl's setKeyword assigns this without marking it dirty or rebinding,
   * so changing it does not by itself update any view.
   */
  @Bindable
  public String mKeyword;

  public GlobalSearchPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar loadingBar, ImageView backIcon, TextView titleText, ScrollableViewPager pager,
      FrameLayout container, TouchableConstraintLayout touchLayout, TextView cancelText,
      View divider, ClearEditTextView searchInput, ImmersiveTitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingBar = loadingBar;
    this.backIcon = backIcon;
    this.titleText = titleText;
    this.pager = pager;
    this.container = container;
    this.touchLayout = touchLayout;
    this.cancelText = cancelText;
    this.divider = divider;
    this.searchInput = searchInput;
    this.titleBar = titleBar;
  }

  /**
   * Implementations are expected to record the value and schedule a rebind, as
   * GlobalSearchPageBindingImpl does.
   */
  public abstract void setContentVisible(@Nullable Boolean contentVisible);
}
