/*
 * Declares the views of a log list screen plus two bindable flags, refreshing and loading, which
 * subclasses set through the abstract setters; the constructor only stores the six view
 * references.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class AppLogListViewBinding extends ViewDataBinding {
  @NonNull
  public final View emptyView;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final RecyclerView logRecyclerView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImmersiveTitleBar titleBar;

  @NonNull
  public final ImageView backButton;

  /**
   * As primitive booleans, both flags start as false until something assigns them.
   */
  @Bindable
  public boolean mRefreshing;

  @Bindable
  public boolean mLoading;

  public AppLogListViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View emptyView, ImageView shareButton, RecyclerView logRecyclerView, TextView hintText,
      ImmersiveTitleBar titleBar, ImageView backButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.shareButton = shareButton;
    this.logRecyclerView = logRecyclerView;
    this.hintText = hintText;
    this.titleBar = titleBar;
    this.backButton = backButton;
  }

  /**
   * Each subclass decides how a new value is stored and which views it updates.
   */
  public abstract void setRefreshing(boolean refreshing);

  public abstract void setLoading(boolean loading);

  /**
   * Reads the field directly, so it returns false until something assigns mLoading.
   */
  public boolean getLoading() {
    return mLoading;
  }
}
